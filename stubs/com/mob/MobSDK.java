package com.mob;

import android.content.Context;

/** Stand-in for MobSDK (not served by any registry): keeps the application context it is given. */
public class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
