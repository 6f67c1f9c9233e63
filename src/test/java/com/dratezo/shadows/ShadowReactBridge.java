package com.dratezo.shadows;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The bridge's native library is not loaded under Robolectric; its classes (NativeArray and the
 * like) may still be loaded, as long as no native method of theirs is called.
 */
@Implements(ReactBridge.class)
public class ShadowReactBridge {
    @Implementation
    public static void staticInit() {
    }
}
