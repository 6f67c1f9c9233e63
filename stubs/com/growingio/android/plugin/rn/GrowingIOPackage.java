package com.growingio.android.plugin.rn;

import standin.NoModulesPackage;

/** Stand-in for GrowingIO's React Native package: registers no modules here. */
public class GrowingIOPackage extends NoModulesPackage {
}
