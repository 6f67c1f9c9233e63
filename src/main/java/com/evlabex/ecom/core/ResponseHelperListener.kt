/*
 * Receives how a payment flow ended: cancel, timeout, connection or payment error, check needed,
 * or web-view finish with a result string.
 */
package com.evlabex.ecom.core

interface ResponseHelperListener {

    fun onUserCanceled()

    fun onTimeoutExpired()

    fun onConnectionError()

    fun onPaymentError()

    fun onCheckPaymentNeeded()

    fun onWebViewFlowFinished(resultData: String?)
}
