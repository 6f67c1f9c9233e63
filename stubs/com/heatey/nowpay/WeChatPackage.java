package com.heatey.nowpay;

import standin.NoModulesPackage;

/** Stand-in for the nowpay WeChat package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class WeChatPackage extends NoModulesPackage {
}
