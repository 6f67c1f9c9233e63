package org.wonday.pdf;

import standin.NoModulesPackage;

/** Stand-in for the react-native-pdf package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RCTPdfView extends NoModulesPackage {
}
