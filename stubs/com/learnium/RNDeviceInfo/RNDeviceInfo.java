package com.learnium.RNDeviceInfo;

import standin.NoModulesPackage;

/** Stand-in for the react-native-device-info package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNDeviceInfo extends NoModulesPackage {
}
