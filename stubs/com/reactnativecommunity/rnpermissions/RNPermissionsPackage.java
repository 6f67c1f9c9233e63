package com.reactnativecommunity.rnpermissions;

import standin.NoModulesPackage;

/** Stand-in for the react-native-permissions package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNPermissionsPackage extends NoModulesPackage {
}
