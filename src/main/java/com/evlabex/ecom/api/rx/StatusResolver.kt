/*
 * Checks a Payment's statuses and fails the stream by throwing a PaymentException when any status
 * code marks an error; a null payment or missing statuses pass silently.
 */
package com.evlabex.ecom.api.rx

import com.evlabex.ecom.PaymentException
import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.model.Payment
import io.reactivex.functions.Consumer

class StatusResolver : Consumer<Payment> {

    override fun accept(payment: Payment?) {

        if (payment == null) {
            return
        }

        val errors = payment.statuses ?: return

        // 4xx codes (except 409.2020) and 5xx codes are treated as failures
        for (status in errors) {
            // && binds tighter than ||, so "409.2020" passes, "404.1" and "500" throw, and "200"
            // passes.
            if (status.code!!.startsWith("4") && status.code!! != "409.2020" || status.code!!.startsWith(
                    "5"
                )
            ) {
                // Only the first failing status is reported, with the Payment attached.
                throw PaymentException(
                    ResponseCode.ERROR_CODE_GENERAL,
                    status.description!!,
                    null,
                    payment
                )
            }
        }

    }
}
