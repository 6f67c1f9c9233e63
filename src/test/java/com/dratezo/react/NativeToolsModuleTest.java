/*
 * Tests NativeToolsModule against a plain ReactApplicationContext. It covers storing values in the
 * "alrilix" SharedPreferences file, goToHome, which needs a current activity set with
 * onHostResume, and exitApplication, whose kill is only recorded by ShadowProcess. It also checks
 * that the image cache directory under the cache dir is measured recursively and emptied without
 * being removed.
 */
package com.dratezo.react;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.dratezo.Promises;
import com.dratezo.Screens;
import com.dratezo.react.module.NativeToolsModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeToolsModuleTest {
    private ReactApplicationContext context;
    private NativeToolsModule tools;
    /**
     * The image cache directory inside the context's cache dir; tests fill it directly with files
     * of known size.
     */
    private File cache;

    @Before
    public void setUp() {
        Screens.reset();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        tools = new NativeToolsModule(context);
        cache = new File(context.getCacheDir(), "image_manager_disk_cache");
    }

    /**
     * Writes a zero-filled file of exactly the given size and creates missing parent directories,
     * so nested paths work.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void setDataToSpStoresStringsNumbersAndBooleans() {
        // JavaOnlyMap.of takes keys and values in turn. 3.0 arrives as a JS-style double, but
        // getInt reads it back, so the module stores whole numbers as int, and the null entry is
        // not stored at all.
        tools.setDataToSP(JavaOnlyMap.of("token", "abc", "count", 3.0, "remember", true, "skipped", null));
        SharedPreferences prefs = context.getSharedPreferences("alrilix", 0);
        assertEquals("abc", prefs.getString("token", null));
        assertEquals(3, prefs.getInt("count", 0));
        assertTrue(prefs.getBoolean("remember", false));
        assertFalse(prefs.contains("skipped"));
        assertEquals("abc", tools.getDataFromSP("token"));
        // A missing key reads as an empty string, not null.
        assertEquals("", tools.getDataFromSP("absent"));
    }

    @Test
    public void goToHomeStartsTheLauncherOnlyWithACurrentActivity() {
        // Without onHostResume the context has no current activity, so nothing is started.
        tools.goToHome();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(host);
        tools.goToHome();
        // Once a current activity exists, the home intent is started from it and is read from the
        // activity's own shadow.
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void exitApplicationEndsTheProcess() {
        tools.exitApplication();
        // Under Robolectric the kill is only recorded, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void imageCacheIsMeasuredAndCleared() throws IOException {
        // 100 and 28 bytes, one of them in a subdirectory, must add up to 128, so the size counts
        // nested files too.
        write(new File(cache, "a.0"), 100);
        write(new File(cache, "journal/b.0"), 28);
        Promises size = new Promises();
        tools.getImageCacheWithCallback(size.promise());
        assertEquals(128, ((ReadableMap) size.value).getInt("size"));

        Promises cleared = new Promises();
        tools.clearImageCacheWithCallback(cleared.promise());
        assertEquals(true, cleared.value);
        // Clearing removes the contents but keeps the directory, and a second measurement then
        // gives 0.
        assertTrue(cache.isDirectory());
        assertEquals(0, cache.list().length);

        Promises empty = new Promises();
        tools.getImageCacheWithCallback(empty.promise());
        assertEquals(0, ((ReadableMap) empty.value).getInt("size"));
    }
}
