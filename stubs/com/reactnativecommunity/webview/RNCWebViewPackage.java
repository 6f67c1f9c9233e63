package com.reactnativecommunity.webview;

import standin.NoModulesPackage;

/** Stand-in for the react-native-webview package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class RNCWebViewPackage extends NoModulesPackage {
}
