package com.dratezo.udesk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The module that ReactNativeUdeskPackage registers. Nothing in this tree says what the JS side
 * asks of it, so it has its name and no methods.
 */
public class ReactNativeUdeskModule extends ReactContextBaseJavaModule {

    public ReactNativeUdeskModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactNativeUdesk";
    }
}
