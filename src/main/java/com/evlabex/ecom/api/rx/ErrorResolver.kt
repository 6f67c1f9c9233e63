/*
 * Turns any error from a payment stream into an Observable that fails with a PaymentException, so
 * downstream code sees one error type carrying a ResponseCode. Every throwable is logged before it
 * is classified.
 */
package com.evlabex.ecom.api.rx

import android.util.Log
import com.evlabex.ecom.PaymentException
import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.model.Payment
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.IOException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLPeerUnverifiedException

class ErrorResolver : Function<Throwable, ObservableSource<Payment>> {

    override fun apply(throwable: Throwable): ObservableSource<Payment> {
        Log.e("exception", throwable.toString())
        // SSLPeerUnverifiedException is an IOException subclass, so it must be matched before
        // IOException or it would be reported as a plain network issue; an existing
        // PaymentException passes through without being wrapped again.
        return Observable.error(
            when (throwable) {
                is TimeoutException -> PaymentException(ResponseCode.ERROR_CODE_TRANSACTION_TIMEOUT, "Transaction timeout", throwable)
                is SSLPeerUnverifiedException -> PaymentException(ResponseCode.ERROR_CODE_NETWORK_ISSUE, "Certificate pinning failure.", throwable)
                is IOException -> PaymentException(ResponseCode.ERROR_CODE_NETWORK_ISSUE, "Network issue", throwable)
                is PaymentException -> throwable
                else -> PaymentException(ResponseCode.ERROR_CODE_GENERAL, "General error occurred", throwable)
            }
        )
    }
}
