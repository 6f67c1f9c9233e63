/*
 * Opens the 3-D Secure ACS page for a URL. Below Lollipop it uses CustomTabsActivity with only the
 * URL; otherwise it uses ACSWebViewActivity with the URL, environment and timeout. When the
 * context is a BasePaymentActivity, the page starts for a result with a request code, so the
 * result returns to that activity. Any other context starts it in a new task with a flag extra set
 * instead.
 */
package com.evlabex.ecom.card.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import com.evlabex.ecom.card.ui.ACSWebViewActivity
import com.evlabex.ecom.card.ui.CustomTabsActivity
import com.evlabex.ecom.ui.BaseCustomTabsActivity
import com.evlabex.ecom.ui.BasePaymentActivity
import com.evlabex.ecom.ui.WebViewActivity

class ThreeDSecureProcessHandler {

    fun startACSActivity(context: Context?, timeout: Int, url: String, environment: String): Boolean {
        context?.let {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, CustomTabsActivity::class.java)
                intent.putExtra(BaseCustomTabsActivity.TAG_URL, url)
                if (context is BasePaymentActivity) context.startActivityForResult(intent, BaseCustomTabsActivity.RESULT_CODE_A_CUSTOM_TABS)
                else {
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(BaseCustomTabsActivity.TAG_EVENT_SENDING_REQUIRED, true)
                    context.startActivity(intent)
                }
            } else {
                val intent = Intent(context, ACSWebViewActivity::class.java)
                intent.putExtra(WebViewActivity.URL, url)
                intent.putExtra(WebViewActivity.ENVIRONMENT, environment)
                intent.putExtra(WebViewActivity.TIMEOUT, timeout)
                if (context is BasePaymentActivity) context.startActivityForResult(intent, ACSWebViewActivity.RESULT_CODE_A_ACS)
                else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(WebViewActivity.PROCESS_RESPONSE, true)
                    context.startActivity(intent)
                }
            }
        }
        // Returns true even when the context is null and nothing was launched.
        return true
    }
}
