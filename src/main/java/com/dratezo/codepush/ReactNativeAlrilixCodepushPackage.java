/*
 * Registers one native module with React Native and no view managers; the module receives the
 * application context that React Native passes to createNativeModules.
 */
package com.dratezo.codepush;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReactNativeAlrilixCodepushPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
        new ReactNativeAlrilixCodepushModule(reactContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // An empty list, since this package adds no native UI components.
    return Collections.emptyList();
  }
}
