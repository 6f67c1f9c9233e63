package com.evlabex.ecom

import android.content.Context
import android.os.Build

import androidx.fragment.app.Fragment

import com.scottyab.rootbeer.RootBeer
import com.evlabex.ecom.api.networking.RestApi
import com.evlabex.ecom.core.ResultListener
import com.evlabex.ecom.model.BasePayment
import com.evlabex.ecom.model.Payment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmOverloads

/**
 * Evlabex E-Commerce Payment SDK
 *
 * Base client that makes a payment
 *
 * @param context Mandatory object that is used by SDK
 * @param url Url to the server that handles the merchant account
 * @param requestTimeout timeout that a request should take. Default is 30
 *
 * @constructor Instantiates a new client object
 */


class Client @JvmOverloads constructor(val context: Context, val url : String, val requestTimeout : Int = 30) {

    /**
     * Stays null when built from a Context; only the Fragment constructor sets it.
     */
    var fragment : Fragment? = null

    /**
     * Constructor that initializes the class and validates the initial state of the system
     * @param fragment reference to the caller fragment object
     * @param url Url to the server that handles the merchant account
     * @param requestTimeout timeout that a request should take. Default is 30
     *
     * @constructor Instantiates a new client object
     */

    constructor(fragment : Fragment, url : String, requestTimeout : Int = 30) : this (fragment.requireContext(), url, requestTimeout) {
        // Assigned only after the primary constructor and init block have run, so the root check
        // never sees the fragment.
        this.fragment = fragment
    }

    /**
     * Runs for both constructors, so a rooted real device can never get a Client; construction
     * throws instead.
     */
    init {
        if (!isEmulator() && RootBeer(context).isRootedWithoutBusyBoxCheck) {
            throw PaymentException(ResponseCode.ERROR_CODE_ROOTED_DEVICE, "device is rooted")
        }
    }
    /**
     * verify if the application is running on real device or on emulator
     *
     */

    private fun isEmulator() : Boolean {
        // A null PRODUCT counts as a real device. Matches exactly "sdk" or anything containing
        // "_sdk" or "sdk_", e.g. "sdk_gphone_x86".
        return Build.PRODUCT?.run {
            (this == "sdk") or contains("_sdk") or contains("sdk_")
        } ?: false
    }

    /**
     * Method that starts the payment action
     *
     * @param payment Base object describing the payment
     */

    fun startPayment(payment : BasePayment) {

        // With no paymentAction set, startPayment does nothing and reports nothing.
        payment.getPaymentAction()?.setPaymentSDK(this)
        payment.getPaymentAction()?.performPaymentAction(payment)
    }


    /**
     * Method that checks the payment and returns the result as an observable
     *
     * @param signature obtained by merchant backend API
     * @param merchantAccountId merchant account ID that is same as in signature
     * @param requestId transaction ID that is same as in signature
     */

    fun checkPayment(signature : String, merchantAccountId : String, requestId : String) : Observable<Payment> {

        // A new RestApi is built on every call, using this client's url and requestTimeout.
        val restApi = RestApi(url, requestTimeout)

        return restApi.checkPayment(signature, merchantAccountId, requestId)

    }

    /**
     * Method that checks the payment and returns the result through a listener
     *
     * @param signature obtained by merchant backend API
     * @param merchantAccountId merchant account ID that is same as in signature
     * @param requestId transaction ID that is same as in signature
     * @param resultListener returns the payment to be processed
     */

    fun checkPayment(signature : String, merchantAccountId : String, requestId : String, resultListener : ResultListener) {

        // The request runs on the io scheduler and the listener is always called on the main
        // thread.
        checkPayment(signature, merchantAccountId, requestId)
                .subscribeOn(
                        Schedulers.io()
                ).observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe({
                    resultListener.onNext(it)
                }, {
                    // Only the localized message reaches the listener, not the throwable itself.
                    resultListener.onError(it.localizedMessage)
                }, {
                    resultListener.onComplete()
                })
    }

    companion object {
        const val PAYMENT_SDK_REQUEST_CODE = 1000
        const val EXTRA_PAYMENT_SDK_RESPONSE = "EXTRA_PAYMENT_SDK_RESPONSE"
    }
}
