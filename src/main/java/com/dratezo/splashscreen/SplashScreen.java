/*
 * All callers share one static dialog: show() replaces any dialog already up with a new one, and
 * hide() dismisses it. Both switch to the activity's UI thread, since dialogs may only be touched
 * there.
 */
package com.dratezo.splashscreen;

import android.app.Activity;
import android.app.Dialog;

import com.dratezo.R;

/**
 * Shows the launch screen over a React host until the JS side hides it.
 */
public class SplashScreen {
    private static Dialog mSplashDialog;

    public static void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity's window is going away, so no dialog is shown for it.
                if (activity.isFinishing()) {
                    return;
                }
                hideDialog();
                mSplashDialog = new Dialog(activity, R.style.SplashScreenTheme);
                mSplashDialog.setContentView(R.layout.launch_screen);
                // Not cancelable, so a back press cannot dismiss it; only hide() does.
                mSplashDialog.setCancelable(false);
                mSplashDialog.show();
            }
        });
    }

    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();
            }
        });
    }

    static boolean isShowing() {
        return mSplashDialog != null && mSplashDialog.isShowing();
    }

    private static void hideDialog() {
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
            mSplashDialog.dismiss();
        }
        mSplashDialog = null;
    }
}
