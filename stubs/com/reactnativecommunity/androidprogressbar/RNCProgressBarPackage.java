package com.reactnativecommunity.androidprogressbar;

import standin.NoModulesPackage;

/** Stand-in for the @react-native-community/progress-bar-android package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNCProgressBarPackage extends NoModulesPackage {
}
