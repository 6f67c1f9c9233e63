/*
 * Adds one native module and no views to a React instance. The module's only method forwards to
 * SplashScreen.hide() with whatever activity currently hosts React Native.
 */
package com.dratezo.splashscreen;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the module "SplashScreen", with which the JS side hides the launch screen again.
 */
public class SplashScreenReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new SplashScreenModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    static class SplashScreenModule extends ReactContextBaseJavaModule {
        SplashScreenModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            // JS reaches the module by this name, as NativeModules.SplashScreen.
            return "SplashScreen";
        }

        @ReactMethod
        public void hide() {
            // getCurrentActivity() is null when no activity hosts the instance, and
            // SplashScreen.hide() then does nothing. Otherwise hide() moves the dismissal onto
            // that activity's UI thread, because React methods run off it.
            SplashScreen.hide(getCurrentActivity());
        }
    }
}
