package org.reactnative.maskedview;

import standin.NoModulesPackage;

/** Stand-in for the @react-native-community/masked-view package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNCMaskedViewPackage extends NoModulesPackage {
}
