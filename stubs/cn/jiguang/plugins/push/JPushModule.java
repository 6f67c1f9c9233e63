package cn.jiguang.plugins.push;

import android.app.Application;

/**
 * Stand-in for the JPush React Native plug-in's module (the push service is not served by any
 * registry): there are no push notifications here, so there is no activity lifecycle to follow.
 */
public class JPushModule {
    public static void registerActivityLifecycle(Application application) {
    }
}
