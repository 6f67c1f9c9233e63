/*
 * Integer result codes for payment outcomes: zero means success and each negative value names one
 * kind of failure.
 */
package com.evlabex.ecom

import java.io.Serializable

class ResponseCode: Serializable {
    companion object {
        const val RESULT_OK = 0
        const val ERROR_CODE_GENERAL = -1
        const val ERROR_CODE_INVALID_PAYMENT_DATA = -2
        const val ERROR_CODE_USER_CANCELED = -3
        /**
         * Client's constructor throws this when a device that is not an emulator is detected as
         * rooted.
         */
        const val ERROR_CODE_ROOTED_DEVICE = -4
        const val ERROR_CODE_NETWORK_ISSUE = -5
        const val ERROR_CODE_TRANSACTION_TIMEOUT = -6
        const val ERROR_CODE_TRANSACTION_RETRY = -7
    }
}
