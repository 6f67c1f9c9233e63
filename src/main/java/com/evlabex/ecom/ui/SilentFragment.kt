/*
 * Fragment with no visible form of its own: once its activity exists it shows a progress dialog
 * and sends the payment through serverApi.
 */
package com.evlabex.ecom.ui

import android.graphics.Typeface
import android.os.Bundle

class SilentFragment : BaseFragment() {

    companion object {
        fun newInstance(): SilentFragment {
            return SilentFragment()
        }
    }

    /**
     * Ignores the font.
     */
    override fun applyFont(font: Typeface) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog is shown before the request is sent.
        showProgressDialog()

        // The request is sent only when payment is non-null.
        payment?.run {
            serverApi.makePayment(this)
        }
    }
}
