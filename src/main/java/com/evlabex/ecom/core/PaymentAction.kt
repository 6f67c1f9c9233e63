/*
 * Base for payment actions. setPaymentSDK must run first to fill the lateinit client and context
 * from a Client. A subclass's performPaymentAction may then call startUiAction, which packs the
 * URL, payment, signature, timeout and any extras into an Intent and starts the activity for a
 * result.
 */
package com.evlabex.ecom.core

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.evlabex.ecom.Client
import com.evlabex.ecom.model.BasePayment
import com.evlabex.ecom.model.Payment
import com.evlabex.ecom.ui.BasePaymentActivity

import java.io.Serializable
import java.net.URISyntaxException
import java.util.ArrayList

/**
 * Abstract class representing all payment action that are possible to execute inside SDK.
 */
abstract class PaymentAction : Serializable {

    protected lateinit var mContext: Context
    protected lateinit var mClient: Client
    protected var mCallingFragment: Fragment? = null

    /**
     * Perform actual payment request
     *
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class, URISyntaxException::class)
    abstract fun performPaymentAction(payment: BasePayment)

    /**
     * Must be called before anything reads mContext or mClient, because both are lateinit and
     * throw if read while unset.
     */
    fun setPaymentSDK(client: Client) {
        this.mClient = client
        this.mContext = client.context
        this.mCallingFragment = client.fragment
    }

    /**
     * mContext must be an Activity, since the intent is launched with startActivityForResult and
     * Client.PAYMENT_SDK_REQUEST_CODE; any other context fails the cast.
     */
    protected fun startUiAction(clazz: Class<*>, signature: String?,
                                         request: Payment, extras: ArrayList<Extra<Serializable>>? = null) {
        val intent = Intent(mContext, clazz)

        intent.putExtra(BasePaymentActivity.EXTRA_URL_ADDRESS, mClient.url)
        intent.putExtra(BasePaymentActivity.EXTRA_PAYMENT, request)
        intent.putExtra(BasePaymentActivity.EXTRA_SIGNATURE, signature)
        intent.putExtra(BasePaymentActivity.EXTRA_REQUEST_TIMEOUT, mClient.requestTimeout)

        // Extras are added after the four standard entries, so an extra whose key matches one of
        // them replaces that entry.
        extras?.forEach {
            intent.putExtra(it.key, it.value)
        }

        (mContext as Activity).startActivityForResult(intent, Client.PAYMENT_SDK_REQUEST_CODE)
    }
}
