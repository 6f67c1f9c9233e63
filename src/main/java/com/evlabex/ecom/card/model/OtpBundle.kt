/*
 * Serializable holder for one-time-password data, with an attempt counter starting at 0.
 */
package com.evlabex.ecom.card.model

import java.io.Serializable

class OtpBundle : Serializable {
    var transactionId: String? = null
    var amount: String? = null
    var currency: String? = null
    var code: String? = null
    var otpAttemptsCount = 0
}
