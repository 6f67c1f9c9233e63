/*
 * Base for payment fragments hosted by BasePaymentActivity: onCreate copies the host's ServerApi,
 * payment and font path, and creates the progress dialog that the show and hide helpers drive.
 * Subclasses call applyCustomFont to load the font and receive it through applyFont.
 */
package com.evlabex.ecom.ui

import android.app.ProgressDialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.evlabex.ecom.R
import com.evlabex.ecom.api.ServerApi
import com.evlabex.ecom.model.Payment

abstract class BaseFragment : Fragment() {

    lateinit var serverApi: ServerApi
    var payment: Payment? = null
    protected var fontPath: String? = null

    private var mProgressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Outside a BasePaymentActivity, or when the host cannot build its ServerApi, onCreate
        // returns here: serverApi stays uninitialized and the dialog stays null, so the progress
        // helpers do nothing.
        val serverApi = (activity as? BasePaymentActivity)?.getServerAPI() ?: return
        this.serverApi = serverApi
        payment = (activity as? BasePaymentActivity)?.payment
        fontPath = (activity as BasePaymentActivity).fontPath
        mProgressDialog = ProgressDialog(activity)
    }

    /**
     * Show a progress dialog.
     *
     * @param message Message text
     */
    fun showProgressDialog(message: String) {
        mProgressDialog?.apply {
            setMessage(message)
            isIndeterminate = true
            setCancelable(false)
            show()
        }
    }

    /**
     * Shows a progress dialog with the default message.
     */
    fun showProgressDialog() {
        val progressMessage = getString(R.string.wd_ecom_please_wait)
        showProgressDialog(progressMessage)
    }

    /**
     * Hides a progress dialog.
     */
    fun hideProgressDialog() {
        mProgressDialog?.dismiss()
    }

    override fun onDestroy() {
        // Dismissed before destruction so the dialog does not outlive the fragment.
        mProgressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Applies custom font if is has been set.
     */
    protected fun applyCustomFont() {
        // Without a font path nothing happens; a font that cannot be loaded from assets is only
        // logged and applyFont is not called.
        if (null != fontPath) {
            try {
                val customFont = Typeface.createFromAsset(activity?.assets, fontPath)
                applyFont(customFont)
            } catch (e: Exception) {
                Log.e("com.evlabex.ecom", getString(R.string.wd_ecom_msg_custom_font_error))
            }
        }
    }

    /**
     * Applies font to all TextView containing elements.
     *
     * @param font new font
     */
    protected abstract fun applyFont(font: Typeface)
}
