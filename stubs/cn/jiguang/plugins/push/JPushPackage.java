package cn.jiguang.plugins.push;

import standin.NoModulesPackage;

/** Stand-in for the JPush React Native package: registers no modules here. */
public class JPushPackage extends NoModulesPackage {
}
