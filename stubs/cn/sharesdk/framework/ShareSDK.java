package cn.sharesdk.framework;

/** Stand-in for ShareSDK's entry point (not served by any registry): the platforms that can share. */
public class ShareSDK {
    private static Platform[] platforms;

    public static synchronized Platform[] getPlatformList() {
        if (platforms == null) {
            platforms = new Platform[]{new Platform("Wechat"), new Platform("WechatMoments")};
        }
        return platforms;
    }
}
