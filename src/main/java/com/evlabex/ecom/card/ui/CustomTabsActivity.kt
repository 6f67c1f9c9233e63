/*
 * Opens the transaction URL in a Custom Tab, tinted from a color resource when that resource
 * exists. It then sets the inherited flag that records the tab was opened.
 */
package com.evlabex.ecom.card.ui

import android.content.res.Resources
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

import com.evlabex.ecom.R
import com.evlabex.ecom.ui.BaseCustomTabsActivity

class CustomTabsActivity : BaseCustomTabsActivity() {

    override fun continueInCustomTabsTransaction(webViewUrl: String) {
        //open the transaction url in custom tabs
        val builder = CustomTabsIntent.Builder()
        try {
            // A missing color resource is tolerated, and the tab keeps its default toolbar color.
            builder.setToolbarColor(resources.getColor(R.color.wd_ecom_color_toolbar_custom_tabs_webview))
        } catch (ignore: Resources.NotFoundException) {
            //toolbar color is optional
        }

        val customTabsIntent = builder.build()
        val intent = customTabsIntent.intent
        intent.data = Uri.parse(webViewUrl)
        startActivity(customTabsIntent.intent)
        mIsCustomTabOpened = true
    }
}
