package cn.qiuxiang.react.amap3d;

import standin.NoModulesPackage;

/** Stand-in for the react-native-amap3d package: its Android part is built from npm sources by Gradle, so it registers no modules here. */
public class AMap3DPackage extends NoModulesPackage {
}
