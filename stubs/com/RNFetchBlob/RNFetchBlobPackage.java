package com.RNFetchBlob;

import standin.NoModulesPackage;

/** Stand-in for the rn-fetch-blob package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNFetchBlobPackage extends NoModulesPackage {
}
