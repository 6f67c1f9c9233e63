package com.th3rdwave.safeareacontext;

import standin.NoModulesPackage;

/** Stand-in for the react-native-safe-area-context package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class SafeAreaContextPackage extends NoModulesPackage {
}
