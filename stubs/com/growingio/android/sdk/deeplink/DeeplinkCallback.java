package com.growingio.android.sdk.deeplink;

import java.util.Map;

/** Stand-in for GrowingIO's deep-link callback (GrowingIO's agent is not served by any registry). */
public interface DeeplinkCallback {
    void onReceive(Map<String, String> params, int error, long openAppTimeStamp);
}
