/*
 * Builds the OTP entry screen from an OtpBundle and an optional font path found in the host
 * activity's launch intent. It fills the info text and the amount label from the bundle, and keeps
 * Submit disabled until the input holds text. Submit writes the typed code into that same bundle
 * and finishes the host with it, as an activity result or as a local broadcast with OtpActivity's
 * action. This follows the same branching as OtpActivity.finishActivity. The toolbar back control
 * calls the host's onBackPressed, so a cancel goes through the host's confirmation dialog.
 */
package com.evlabex.ecom.card.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evlabex.ecom.ui.BasePaymentActivity
import com.evlabex.ecom.ui.WebViewActivity
import com.google.android.material.textfield.TextInputLayout
import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.model.OtpBundle
import com.evlabex.ecom.ui.helper.ResponseHelper
import java.util.Currency

/**
 * Fragment for displaying OTP code to the user.
 */
class OtpFragment : Fragment() {

    private var mBackButton: ImageView? = null
    private var mCodeInput: EditText? = null
    private var mInfo: TextView? = null
    private var mSubmit: Button? = null
    private var mCodeInputWrapper: TextInputLayout? = null
    private var mOrderTotalLabel: TextView? = null
    private var mOrderTotalWrapper: View? = null
    private var mAmountLabel: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.wd_ecom_fragment_otp, container, false)
        mCodeInput = view.findViewById(R.id.a_otp_input)
        mInfo = view.findViewById(R.id.a_otp_info)
        mSubmit = view.findViewById(R.id.a_otp_submit)
        mCodeInputWrapper = view.findViewById(R.id.a_otp_input_wrapper)
        setupOrderTotal(view)
        // The bundle is both the screen's input data and the object handed back with the code
        // filled in.
        val data: OtpBundle? = activity!!.intent.extras!!.getSerializable(OtpActivity.TAG_OTP_RESULT_DATA) as OtpBundle
        val fontPath = activity!!.intent.extras!!.getSerializable(BasePaymentActivity.EXTRA_FONT_PATH) as String?
        applyCustomFont(fontPath)
        // Submit stays disabled until afterTextChanged sees at least one character.
        mSubmit!!.isEnabled = false

        mCodeInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Any edit clears the error set for an earlier failed attempt.
                mCodeInput!!.error = null
                mSubmit!!.isEnabled = editable.isNotEmpty()
            }
        })

        mSubmit!!.setOnClickListener {
            // The bundle captured at view creation is the one returned, and false means no finish
            // reason is attached.
            finishActivity(data, false)
        }

        var otpInfoText = getString(R.string.wd_ecom_otp_info)

        if (data != null) {
            setupAmountLabel(data.amount, data.currency)
            // Braces are escaped because they are regex metacharacters; e.g. "Pay {0} {1}" with
            // amount "10.00" and currency "EUR" becomes "Pay 10.00 EUR".
            otpInfoText = otpInfoText.replace("\\{0\\}".toRegex(), data.amount!!)
            otpInfoText = otpInfoText.replace("\\{1\\}".toRegex(), data.currency!!)
            // The text is set as a plain string, so line-break markup becomes a newline and only
            // the first bold tag pair is stripped.
            otpInfoText = otpInfoText.replace("<br />".toRegex(), "\n")
            otpInfoText = otpInfoText.replaceFirst("<b>".toRegex(), "")
            otpInfoText = otpInfoText.replaceFirst("</b>".toRegex(), "")
            // A count above zero means an earlier code was already tried, so the input shows the
            // enter-code error from the start.
            if (data.otpAttemptsCount > 0) {
                mCodeInput!!.error = getString(R.string.wd_ecom_enter_otp_code)
            }
        }
        mInfo!!.text = otpInfoText
        return view
    }

    private fun setupOrderTotal(view: View) {
        mOrderTotalLabel = view.findViewById(R.id.order_total_label)
        mOrderTotalWrapper = view.findViewById(R.id.order_total_wrapper)
        mAmountLabel = view.findViewById(R.id.amount_label)
        mBackButton = view.findViewById(R.id.toolbar_back)
        val backWrapper = view.findViewById<View>(R.id.toolbar_back_wrapper)

        backWrapper.setOnClickListener {
            activity!!.onBackPressed()
        }
    }

    private fun setupAmountLabel(amount: String?, currencyCode: String?) {
        var currencyCode = currencyCode
        try {
            // Swaps the code for its symbol in the default locale, e.g. "USD" may give "$". An
            // unknown code throws IllegalArgumentException and stays as typed, so "XYZ" with "5"
            // shows "5 XYZ".
            currencyCode = Currency.getInstance(currencyCode).symbol
        } catch (e: IllegalArgumentException) {
        }

        mAmountLabel!!.text = String.format("%s %s", amount, currencyCode)
    }

    private fun applyCustomFont(fontPath: String?) {
        // Without a path the layout's default fonts stay.
        fontPath ?: return
        try {
            applyFont(Typeface.createFromAsset(activity!!.assets, fontPath))
        } catch (e: Exception) {
            Log.e("com.evlabex.ecom.card", getString(R.string.wd_ecom_msg_custom_font_error))
        }
    }

    private fun applyFont(font: Typeface) {
        mCodeInputWrapper?.typeface = font
        mInfo?.typeface = font
        mSubmit?.typeface = font
        mOrderTotalLabel?.typeface = font
        mAmountLabel?.typeface = font
    }

    private fun finishActivity(otpBundle: OtpBundle?, userCanceled: Boolean) {
        val intent = Intent()

        // Reads the input at the moment of submitting, so the returned code is exactly what is on
        // screen.
        otpBundle?.code = mCodeInput!!.text.toString()
        intent.putExtra(OtpActivity.TAG_OTP_RESULT_DATA, otpBundle)
        if (userCanceled) {
            intent.putExtra(WebViewActivity.TAG_FINISH_REASON, ResponseHelper.FINISH_REASON.BACK_PRESSED)
        }

        // callingActivity is null unless the host was started for a result, and the broadcast is
        // then the only way the code leaves this screen.
        if (activity!!.callingActivity == null) {
            intent.action = OtpActivity.E_EVLABEX_OTP_RESPONSE
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
        } else {
            activity!!.setResult(Activity.RESULT_OK, intent)
        }
        activity!!.finish()
    }

    /**
     * Read by OtpActivity.finishActivity, and valid only after onCreateView has set mCodeInput.
     */
    val code: String
        get() = mCodeInput!!.text.toString()

    companion object {

        fun newInstance(): Fragment {
            return OtpFragment()
        }
    }
}
