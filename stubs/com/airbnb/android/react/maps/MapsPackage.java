package com.airbnb.android.react.maps;

import standin.NoModulesPackage;

/** Stand-in for the react-native-maps package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class MapsPackage extends NoModulesPackage {
}
