/*
 * Registers the native tools module and a GIF view manager with React Native. A host activity
 * lists this package in getPackages, and that makes both available to JavaScript. Each call builds
 * a new module bound to the given context.
 */
package com.dratezo.react.module;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.dratezo.manager.GifViewManager;

import java.util.Arrays;
import java.util.List;

public class NativeToolsPackage implements ReactPackage {
    @Override
    @NonNull
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new NativeToolsModule(reactContext));
    }

    @Override
    @NonNull
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext context) {
        return Arrays.<ViewManager>asList(
                // Define Android view managers here.
                new GifViewManager());
    }

}
