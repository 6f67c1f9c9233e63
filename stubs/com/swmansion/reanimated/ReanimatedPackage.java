package com.swmansion.reanimated;

import standin.NoModulesPackage;

/** Stand-in for the react-native-reanimated package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class ReanimatedPackage extends NoModulesPackage {
}
