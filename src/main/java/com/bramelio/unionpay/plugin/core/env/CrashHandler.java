/*
 * Logs a throwable with its thread's name at error level under the BramelioPlugin tag.
 */
package com.bramelio.unionpay.plugin.core.env;

import android.util.Log;

/**
 * 记录插件内的异常
 */
public class CrashHandler {

    public static void uncaughtException(Thread thread, Throwable e) {
        Log.e("BramelioPlugin", "exception in " + thread.getName(), e);
    }
}
