/*
 * Works as a launch dispatcher with no layout of its own. It reads the buildType string resource
 * and opens SetBundleActivity for "debug" or LoadAppActivity for any other value. It then finishes
 * itself so Back does not return to it.
 */
package com.dratezo.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dratezo.R;
import com.dratezo.ui.debug.SetBundleActivity;
import com.dratezo.ui.release.LoadAppActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        String buildType = getString(R.string.buildType);
        if ("debug".equals(buildType)) {
            intent.setClass(SplashActivity.this, SetBundleActivity.class);
        } else {
            intent.setClass(SplashActivity.this, LoadAppActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
