package com.airbnb.android.react.lottie;

import standin.NoModulesPackage;

/** Stand-in for the lottie-react-native package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class LottiePackage extends NoModulesPackage {
}
