/*
 * Each setter stores its value and returns this for chaining; GrowingIO here reads only
 * deeplinkCallback.
 */
package com.growingio.android.sdk.collection;

import com.growingio.android.sdk.deeplink.DeeplinkCallback;

/** Stand-in for GrowingIO's start configuration: the settings that MainApplication gives. */
public class Configuration {
    boolean uploadExceptionEnable;
    boolean debugMode;
    boolean testMode;
    boolean mutiprocess;
    String channel;
    DeeplinkCallback deeplinkCallback;

    public Configuration setUploadExceptionEnable(boolean enable) {
        uploadExceptionEnable = enable;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public Configuration setMutiprocess(boolean mutiprocess) {
        this.mutiprocess = mutiprocess;
        return this;
    }

    public Configuration setDeeplinkCallback(DeeplinkCallback callback) {
        deeplinkCallback = callback;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
