package com.reactnativecommunity.netinfo;

import standin.NoModulesPackage;

/** Stand-in for the @react-native-community/netinfo package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class NetInfoPackage extends NoModulesPackage {
}
