/*
 * React Native obtains the share bridge through this package when the host calls
 * createNativeModules.
 */
package com.alrilix.share;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exposes AlrilixShareModule to React Native as the package's only native module. No view managers
 * are registered.
 */
public class AlrilixSharePackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactApplicationContext) {
        // Each call constructs a new module bound to the context it is given. Arrays.asList
        // returns a fixed-size list.
        return Arrays.<NativeModule>asList(new AlrilixShareModule(reactApplicationContext));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactApplicationContext) {
        // Collections.emptyList returns an immutable list, so nothing can be added to it.
        return Collections.emptyList();
    }
}
