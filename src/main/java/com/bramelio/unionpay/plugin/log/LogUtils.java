/*
 * Writes info-level log lines under the BramelioPlugin tag.
 */
package com.bramelio.unionpay.plugin.log;

import android.util.Log;

public class LogUtils {

    public static void i(String msg) {
        Log.i("BramelioPlugin", msg);
    }
}
