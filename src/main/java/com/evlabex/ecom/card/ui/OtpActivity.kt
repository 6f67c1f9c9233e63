/*
 * Hosts the OTP entry fragment in a window flagged FLAG_SECURE and returns an OtpBundle to whoever
 * started it. onCreate adds the fragment only on a fresh start, and keeps a reference so
 * finishActivity can read the typed code. Back press opens a confirmation dialog, and confirming
 * calls finishActivity with a cancel reason. The result goes back through setResult when there is
 * a calling activity, or otherwise as a local broadcast. The dialog is kept in a field so that
 * onStop can dismiss it.
 */
package com.evlabex.ecom.card.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.model.OtpBundle
import com.evlabex.ecom.ui.WebViewActivity
import com.evlabex.ecom.ui.helper.ResponseHelper
import java.util.Locale

/**
 * Activity receiving and displaying OTP code and returning it to the previous screen.
 */
class OtpActivity : AppCompatActivity() {

    companion object {
        /**
         * Extra key used both for the OtpBundle that the fragment reads from this activity's
         * launch intent and for the bundle put into the result.
         */
        val TAG_OTP_RESULT_DATA = "TAG_OTP_RESULT_DATA"
        /**
         * Intent action of the local broadcast sent when no activity is waiting for a result.
         */
        val E_EVLABEX_OTP_RESPONSE = "E_EVLABEX_OTP_RESPONSE"
        val RESULT_CODE_A_OTP = 125
    }

    private var mOtpFragment: OtpFragment? = null
    private var mCancelDialog: AlertDialog? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays while
        // the code is on screen.
        this.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        // Tablets follow the sensor orientation
        if (resources.getBoolean(com.evlabex.ecom.R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        setContentView(R.layout.wd_ecom_activity_otp)
        supportActionBar?.hide()
        applyLocale()
        // On recreation the FragmentManager restores the fragment itself, so adding it again would
        // stack a second copy in the container.
        if (savedInstanceState == null) {
            val otpFragment = OtpFragment.newInstance() as OtpFragment
            mOtpFragment = otpFragment
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.a_otp_container, otpFragment)
                    .commit()
        }
    }

    private fun applyLocale() {
    }

    private fun finishActivity(otpBundle: OtpBundle?, userCanceled: Boolean) {
        val intent = Intent()

        // A safe-call assignment skips its right-hand side when the receiver is null, so the
        // back-press path, which passes null, never reads the fragment's code.
        otpBundle?.code = mOtpFragment!!.code
        intent.putExtra(TAG_OTP_RESULT_DATA, otpBundle)
        // Only cancellation adds the finish reason, so receivers can tell a cancel from a
        // submitted code.
        if (userCanceled) {
            intent.putExtra(WebViewActivity.TAG_FINISH_REASON, ResponseHelper.FINISH_REASON.BACK_PRESSED)
        }

        // Started via startActivityForResult, the caller gets a result; otherwise the result goes
        // out as an in-process local broadcast with action E_EVLABEX_OTP_RESPONSE.
        if (callingActivity == null) {
            intent.action = E_EVLABEX_OTP_RESPONSE
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } else {
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    override fun onBackPressed() {
        val alert = AlertDialog.Builder(this)
        alert.setMessage(getString(R.string.wd_ecom_canceling_payment_msg))
        alert.setPositiveButton(getString(R.string.wd_ecom_confirm_dialog_yes)) { dialog, which ->
            dialog.dismiss()
            finishActivity(null, true)
        }
        alert.setNegativeButton(getString(R.string.wd_ecom_confirm_dialog_no)) { dialog, which ->
            dialog.dismiss()
        }

        // Kept in a field so that onStop can dismiss a dialog that is still open.
        mCancelDialog = alert.create()
        mCancelDialog!!.show()
    }

    override fun onStop() {
        super.onStop()
        // Closes the cancel dialog once the activity is no longer visible, so it does not stay
        // attached after the activity stops.
        hideCancelDialogIfShown()
    }

    private fun hideCancelDialogIfShown() {
        if (null != mCancelDialog) {
            mCancelDialog?.dismiss()
        }
    }

    /**
     * Changes the process-wide default locale as well as this activity's resource configuration,
     * and Locale takes the whole string as the language.
     */
    fun changeLocale(localeString: String) {
        val config = resources.configuration
        val myLocale = Locale(localeString)
        Locale.setDefault(myLocale)
        config.locale = myLocale
        resources.updateConfiguration(config, resources.displayMetrics)
    }

}
