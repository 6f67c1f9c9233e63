package com.evlabex.ecom.model.out

import com.evlabex.ecom.model.Payment
import java.io.Serializable

/**
 * Model class that holds the result of a payment flow handed back to the caller.
 *
 * @param [responseCode] result code of the payment flow
 * @param [payment] payment with all relevant information
 * @param [errorMessage] error description, if any
 * @param [throwable] cause of the error, if any
 *
 */
class PaymentResponse(val responseCode: Int, var payment: Payment?, val errorMessage: String? = null,
                      val throwable: Throwable? = null) : Serializable
