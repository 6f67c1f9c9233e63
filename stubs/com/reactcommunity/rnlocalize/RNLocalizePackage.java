package com.reactcommunity.rnlocalize;

import standin.NoModulesPackage;

/** Stand-in for the react-native-localize package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNLocalizePackage extends NoModulesPackage {
}
