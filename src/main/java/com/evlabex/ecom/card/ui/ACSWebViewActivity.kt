/*
 * Loads the URL from the launching intent into the inherited web view, and returns the page's
 * response under TAG_ACS_RESULT_DATA. It returns the response as an activity result, or as a local
 * broadcast when there is no caller, then clears the cache and closes.
 */
package com.evlabex.ecom.card.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.evlabex.ecom.ui.WebViewActivity

class ACSWebViewActivity : WebViewActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mUrl = intent.getStringExtra(URL)
        this.mWebView.loadUrl(this.mUrl)
    }

    override fun refresh() {
        this.mWebView.loadUrl(mUrl)
    }

    override fun finishActivity(response: String?) {
        val resultIntent = Intent()
        resultIntent.putExtra(TAG_ACS_RESULT_DATA, response)

        // callingActivity is null when the activity was not started for a result, so setResult
        // would reach nobody and a broadcast is sent instead.
        if (callingActivity == null) {
            resultIntent.action = E_EVLABEX_WEBVIEW_RESPONSE
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent)
        } else {
            setResult(Activity.RESULT_OK, resultIntent)
        }

        clearCache()
        finish()
    }

    companion object {
        val TAG_ACS_RESULT_DATA = "TAG_ACS_RESULT_DATA"
        val RESULT_CODE_A_ACS = 122
    }
}
