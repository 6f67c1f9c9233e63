/*
 * Hosts a custom-tabs step of a payment and reports to the caller whether the user canceled it. On
 * each resume it either passes the URL from the TAG_URL extra to the subclass through
 * continueInCustomTabsTransaction, or, once mIsCustomTabOpened is true, finishes and reports. A
 * redirect that reaches onNewIntent with data marks the flow as not canceled.
 */
package com.evlabex.ecom.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evlabex.ecom.R

abstract class BaseCustomTabsActivity : Activity() {
    companion object {
        val TAG_URL = "TAG_URL"
        val RESULT_CODE_A_CUSTOM_TABS = 124
        val E_EVLABEX_CUSTOM_TABS_RESPONSE = "E_EVLABEX_CUSTOM_TABS_RESPONSE"
        val TAG_USER_CANCELED = "TAG_USER_CANCELED"
        val TAG_EVENT_SENDING_REQUIRED = "TAG_EVENT_SENDING_REQUIRED"
    }

    /**
     * Set by onNewIntent when a redirect with data arrives; the reported TAG_USER_CANCELED value
     * is its negation.
     */
    protected var mIsRedirected: Boolean = false
    protected var mIsCustomTabOpened: Boolean = false

    abstract fun continueInCustomTabsTransaction(webViewUrl: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        setContentView(R.layout.wd_ecom_activity_payment)
    }

    override fun onResume() {
        super.onResume()
        // A resume while the flag is set ends the activity: the flag is reset and the result is
        // reported instead of starting the transaction again.
        if (mIsCustomTabOpened) {
            mIsCustomTabOpened = false
            finishActivity()
        } else {
            val intent = intent
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    val url = extras.getString(TAG_URL)
                    // A missing URL finishes without setting any result; with no extras at all
                    // nothing happens.
                    if (url == null) {
                        finish()
                    } else {
                        continueInCustomTabsTransaction(url)
                    }
                }
            }
        }
    }

    /**
     * Sends user_canceled result back to caller page.
     */
    private fun finishActivity() {
        val intent = Intent()
        intent.putExtra(TAG_USER_CANCELED, !mIsRedirected)
        // When not started for a result, the outcome goes out as a local broadcast with action
        // E_EVLABEX_CUSTOM_TABS_RESPONSE; otherwise it is returned as RESULT_OK.
        if (callingActivity == null) {
            intent.action = E_EVLABEX_CUSTOM_TABS_RESPONSE
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } else {
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    /**
     * @param intent when a redirection process occurs onNewIntent method handles the result
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // when user redirected to this activity.
        if (intent.data != null) {
            mIsRedirected = true
        }
    }
}
