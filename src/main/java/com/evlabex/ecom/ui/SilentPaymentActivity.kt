/*
 * Hosts SilentFragment and forces portrait orientation on every Android version except 8.0 (API
 * 26).
 */
package com.evlabex.ecom.ui

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle

import androidx.fragment.app.Fragment

class SilentPaymentActivity : BasePaymentActivity() {

    /**
     * No setup of its own.
     */
    override fun init(savedInstanceState: Bundle?) {

    }

    override fun getFragment(): Fragment {
        return SilentFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Set before super.onCreate, so the orientation request comes before the base class
            // creates the activity.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
    }

}
