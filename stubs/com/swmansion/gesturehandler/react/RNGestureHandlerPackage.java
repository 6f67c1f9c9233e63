package com.swmansion.gesturehandler.react;

import standin.NoModulesPackage;

/** Stand-in for the react-native-gesture-handler package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNGestureHandlerPackage extends NoModulesPackage {
}
