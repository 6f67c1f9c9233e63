package com.swmansion.rnscreens;

import standin.NoModulesPackage;

/** Stand-in for the react-native-screens package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNScreensPackage extends NoModulesPackage {
}
