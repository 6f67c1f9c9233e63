package com.dratezo.shadows;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** There are no native libraries under Robolectric: init finds none and loading one fails. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, boolean nativeExopackage) {
    }

    @Implementation
    public static boolean loadLibrary(String shortName) {
        throw new UnsatisfiedLinkError("No native library " + shortName + " under Robolectric");
    }
}
