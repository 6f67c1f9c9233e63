package com.reactnativecommunity.progressview;

import standin.NoModulesPackage;

/** Stand-in for the @react-native-community/progress-view package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNCProgressViewPackage extends NoModulesPackage {
}
