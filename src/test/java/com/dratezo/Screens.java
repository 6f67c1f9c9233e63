package com.dratezo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dratezo.codepush.data.HtCodePushDb;
import com.dratezo.data.AppDatabase;
import com.dratezo.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: start the app as the host does and follow it from screen to screen. */
public final class Screens {
    private Screens() {
    }

    /** Each test has its own files; the databases are opened again from them. */
    public static void reset() {
        AppDatabase.instance = null;
        HtCodePushDb.instance = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity and returns the activity that it opens. */
    public static Activity startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash);
    }

    /** Starts the activity that from started last (skipping intents outside the app). */
    public static Activity next(Activity from) {
        idle();
        Intent intent;
        do {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
            assertNotNull("no activity started", intent);
        } while (intent.getComponent() == null);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", "com.dratezo");
        T view = root.findViewById(id);
        assertNotNull("no view " + idName, view);
        return view;
    }

    public static <T extends View> T view(Activity activity, String idName) {
        return view(activity.getWindow().getDecorView(), idName);
    }

    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    public static void click(View root, String idName) {
        view(root, idName).performClick();
        idle();
    }
}
