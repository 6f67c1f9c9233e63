/*
 * Robolectric shadow for React Native's Arguments: createMap and createArray hand back JavaOnlyMap
 * and JavaOnlyArray, so bridge code under test builds its arguments without native calls.
 */
package com.dratezo.shadows;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** React Native's maps are native; under Robolectric they are the Java-only ones. */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        // A new, empty map on each call; nothing is cached or shared between callers.
        return new JavaOnlyMap();
    }

    @Implementation
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
