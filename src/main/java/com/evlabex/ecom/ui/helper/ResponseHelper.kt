/*
 * Turns the string result of a payment web view into a PaymentResponse and forwards a web view
 * finish reason to a ResponseHelperListener. createWebViewResponse reads a flat JSON object whose
 * keys map onto Payment, RequestedAmount, CardToken, AccountHolder and a numbered list of Status
 * entries, and it absorbs failures at several levels instead of throwing. handleWebViewResponse
 * does not depend on it and only dispatches on FINISH_REASON, treating a null reason as its own
 * case.
 */
package com.evlabex.ecom.ui.helper

import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.core.ResponseHelperListener
import com.evlabex.ecom.model.AccountHolder
import com.evlabex.ecom.model.CardToken
import com.evlabex.ecom.model.Payment
import com.evlabex.ecom.model.PaymentMethod
import com.evlabex.ecom.model.RequestedAmount
import com.evlabex.ecom.model.Status
import com.evlabex.ecom.model.TransactionState
import com.evlabex.ecom.model.out.PaymentResponse
import com.evlabex.ecom.util.safeGetString
import org.json.JSONException
import org.json.JSONObject

/**
 * Helper for handling Web responses and returning appropriate ECOM response.
 */
class ResponseHelper {

    companion object {
        /**
         * Parse String response and return appropriate ECOM response.
         */
        fun createWebViewResponse(resultData: String?, paymentType: String): PaymentResponse {
            // The response starts as RESULT_OK with no payment. A null resultData, or text that is
            // not a JSON object, returns it unchanged, because the payment is only attached at the
            // end of the try block.
            val response = PaymentResponse(ResponseCode.RESULT_OK, null, null, null)
            if (resultData != null) {
                try {
                    val transactionJSON = JSONObject(resultData)
                    val payment = Payment()
                    // This throws when transaction_state is missing or when its upper-cased value
                    // is not a TransactionState name. The trace is printed and parsing continues
                    // with the state left at the Payment default.
                    try {
                        payment.transactionState =
                            TransactionState.valueOf(
                                transactionJSON.getString(
                                    "transaction_state"
                                ).toUpperCase()
                            ).value
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    payment.transactionId =
                        transactionJSON.safeGetString("transaction_id")
                    payment.transactionType =
                        transactionJSON.safeGetString("transaction_type")
                    payment.requestId =
                        transactionJSON.safeGetString("request_id")
                    payment.merchantAccountId =
                        transactionJSON.safeGetString("merchant_account_id")
                    val requestedAmount = RequestedAmount()
                    requestedAmount.currency =
                        transactionJSON.safeGetString("requested_amount_currency")
                    requestedAmount.amount =
                        transactionJSON.safeGetString("requested_amount")
                    payment.requestedAmount = requestedAmount
                    payment.requestId =
                        transactionJSON.safeGetString("request_id")
                    payment.completionTimestamp =
                        transactionJSON.safeGetString("completion_time_stamp")
                    // Exceptions in this block are swallowed, so a failure leaves unset whichever
                    // of cardToken and accountHolder had not yet been assigned.
                    try {
                        val cardToken = CardToken()
                        cardToken.tokenId =
                            transactionJSON.safeGetString("token_id")
                        cardToken.maskedAccountNumber =
                            transactionJSON.safeGetString("masked_account_number")
                        payment.cardToken = cardToken
                        val accountHolder = AccountHolder()
                        accountHolder.firstName =
                            transactionJSON.safeGetString("first_name")
                        accountHolder.lastName =
                            transactionJSON.safeGetString("last_name")
                        payment.accountHolder = accountHolder
                    } catch (e: Exception) {
                    }
                    // Statuses arrive as numbered triples status_code_N, status_severity_N and
                    // status_description_N, starting at N = 1.
                    val statuses = ArrayList<Status>()
                    var i = 1
                    // The key count bounds N, since each status uses three keys and so no present
                    // index can exceed the count. An index that lacks any of the three keys is
                    // skipped rather than ending the loop. For example, keys for 1 and 3 only
                    // still give two statuses.
                    val end = transactionJSON.length()
                    while (i <= end) {
                        if (!transactionJSON.has("status_code_" + i) ||
                            !transactionJSON.has("status_severity_" + i) ||
                            !transactionJSON.has("status_description_" + i)
                        ) {
                            i++
                            continue
                        }
                        val status = Status()
                        status.code =
                            transactionJSON.safeGetString("status_code_" + i)
                        status.severity =
                            transactionJSON.safeGetString("status_severity_" + i)
                        status.description =
                            transactionJSON.safeGetString("status_description_" + i)
                        statuses.add(status)
                        i++
                    }
                    payment.statuses = statuses
                    // The method list holds exactly one entry, built from the caller's paymentType
                    // rather than from the JSON.
                    val paymentMethod = PaymentMethod(paymentType)
                    val paymentMethods = ArrayList<PaymentMethod>()
                    paymentMethods.add(paymentMethod)
                    payment.paymentMethods = paymentMethods
                    response.payment = payment
                } catch (e: JSONException) {
                }
            }
            return response
        }

        /**
         * Notify the listener according to the given <code>finishReason</code>.
         */
        fun handleWebViewResponse(
            finishReason: FINISH_REASON?,
            resultData: String?,
            responseHelperListener: ResponseHelperListener
        ) {
            // A null reason asks the listener to check the payment. Each non-null reason maps to
            // exactly one listener callback.
            if (finishReason != null) {
                when (finishReason) {
                    FINISH_REASON.CONNECTION_ERROR -> responseHelperListener.onConnectionError()
                    FINISH_REASON.BACK_PRESSED -> responseHelperListener.onUserCanceled()
                    FINISH_REASON.PAYMENT_ERROR -> responseHelperListener.onPaymentError()
                    FINISH_REASON.TIMEOUT_EXPIRED -> responseHelperListener.onTimeoutExpired()
                }
            } else {
                responseHelperListener.onCheckPaymentNeeded()
            }
        }
    }

    /**
     * Reasons passed to handleWebViewResponse, each selecting one listener callback.
     */
    enum class FINISH_REASON {
        BACK_PRESSED, TIMEOUT_EXPIRED, CONNECTION_ERROR, PAYMENT_ERROR
    }
}
