/*
 * Unchecked exception carrying an integer error code, message, optional cause and payment.
 */
package com.evlabex.ecom

import com.evlabex.ecom.model.Payment

class PaymentException(val errorCode : Int, val errorMessage : String, val throwable : Throwable? = null, val payment: Payment? = null) : RuntimeException(errorMessage)
