/*
 * Runs a payment screen and returns its outcome to the caller as a PaymentResponse. onCreate reads
 * the payment from the intent, checks its currency, lets the subclass init, builds the ServerApi
 * from the extras, then shows the subclass fragment and applies the locale. While resumed it
 * observes the ServerApi; each observed response, like a back press, becomes the activity result
 * and finishes it. Fragments get the same ServerApi through getServerAPI.
 */
package com.evlabex.ecom.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.evlabex.ecom.Client
import com.evlabex.ecom.R
import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.api.ServerApi
import com.evlabex.ecom.model.Payment
import com.evlabex.ecom.model.out.PaymentResponse
import com.evlabex.ecom.util.Observer
import io.reactivex.disposables.Disposable
import java.util.Locale

abstract class BasePaymentActivity : AppCompatActivity(), Observer<PaymentResponse> {
    lateinit var serverApi: ServerApi
    var payment: Payment? = null
    lateinit var url: String
    var signature: String? = null
    var requestTimeout: Int = 0
    var fontPath: String? = null
    var localeUIOnly: String? = null
    private var disposable: Disposable? = null

    companion object {
        const val EXTRA_PAYMENT = "EXTRA_PAYMENT"
        const val EXTRA_URL_ADDRESS = "EXTRA_URL_ADDRESS"
        const val EXTRA_SIGNATURE = "EXTRA_SIGNATURE"
        const val EXTRA_REQUEST_TIMEOUT = "EXTRA_REQUEST_TIMEOUT"
        const val EXTRA_FONT_PATH = "EXTRA_FONT_PATH"
        const val EXTRA_LOCALE_UI_ONLY = "EXTRA_LOCALE_UI_ONLY"
    }

    abstract fun init(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        setContentView(R.layout.wd_ecom_activity_payment)
        // Throws when the intent carries no extras or no payment under EXTRA_PAYMENT.
        payment = intent.extras!!.getSerializable(EXTRA_PAYMENT) as Payment

        val currency = payment?.requestedAmount?.currency
        // The whole currency must be three letters: "EUR" passes, "EU" or "EUR1" does not. A
        // failure sets an error result and requests finish, but the rest of onCreate still runs.
        if (currency != null && !"[a-zA-Z]{3}".toRegex().matches(currency)) {
            onObserve(PaymentResponse(ResponseCode.ERROR_CODE_INVALID_PAYMENT_DATA, null,
                    "Invalid currency format. Currency must match [a-zA-Z]{3}"))
        }

        init(savedInstanceState)
        // A null here means the error result has already been set, so no fragment is added and no
        // locale is applied.
        serverApi = getServerAPI() ?: return

        addFragment(getFragment())
        applyLocale()
    }

    abstract fun getFragment(): Fragment

    fun getServerAPI(): ServerApi? {
        // Later calls, such as the one from BaseFragment.onCreate, reuse the instance built on the
        // first call, so the extras are read only once.
        if (::serverApi.isInitialized)
            return serverApi
        val extras = intent.extras
        url = extras.getString(EXTRA_URL_ADDRESS)
        signature = extras.getString(EXTRA_SIGNATURE)
        requestTimeout = extras.getInt(EXTRA_REQUEST_TIMEOUT, 0)
        fontPath = extras.getString(EXTRA_FONT_PATH)
        localeUIOnly = extras.getString(EXTRA_LOCALE_UI_ONLY)
        try {
            serverApi = ServerApi(url, requestTimeout)
            serverApi.signature = signature
        } catch (e: Exception) {
            onObserve(PaymentResponse(ResponseCode.ERROR_CODE_GENERAL, null, e.message))
            return null
        }

        return serverApi
    }

    private fun applyLocale() {
        when {
            // localeUIOnly wins over the payment's locale; null or empty values are skipped,
            // leaving the current locale.
            localeUIOnly != null && localeUIOnly!!.isNotEmpty() -> changeLocale(localeUIOnly!!)
            payment?.locale != null && payment?.locale!!.isNotEmpty() -> changeLocale(payment?.locale!!)
        }
    }

    /**
     * Changes the locale of the app
     *
     * @param lang String representation of locale
     */
    private fun changeLocale(lang: String) {

        val config = baseContext.resources.configuration
        val locale = Locale(lang)
        // Sets both the process default and the base context resources, so later formatting and
        // resource lookups use the new language.
        Locale.setDefault(locale)
        config.locale = locale
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }

    override fun onResume() {
        super.onResume()
        // Responses reach onObserve only between onResume and onPause.
        serverApi.addObserver(this)
    }

    override fun onPause() {
        super.onPause()
        disposable?.dispose()
        serverApi.removeObserver(this)
    }

    /**
     * @param fragment add a fragment type as per request.
     */
    private fun addFragment(fragment: Fragment) =
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()

    override fun onBackPressed() {
        val intent = Intent()
        // The result code itself is ERROR_CODE_USER_CANCELED, and the same code is inside the
        // PaymentResponse extra.
        intent.putExtra(Client.EXTRA_PAYMENT_SDK_RESPONSE, PaymentResponse(ResponseCode.ERROR_CODE_USER_CANCELED, null, "User has canceled the action."))
        // set result to response cancel error on activity close
        setResult(ResponseCode.ERROR_CODE_USER_CANCELED, intent)
        finish()
        super.onBackPressed()
    }

    override fun onObserve(paymentResponse: PaymentResponse) {
        //send the response back to the caller
        val responseCode = paymentResponse.responseCode
        val intent = Intent()
        intent.putExtra(Client.EXTRA_PAYMENT_SDK_RESPONSE, paymentResponse)
        // The response code becomes the activity result code and the full response travels in the
        // EXTRA_PAYMENT_SDK_RESPONSE extra.
        setResult(responseCode, intent)
        finish()
    }
}
