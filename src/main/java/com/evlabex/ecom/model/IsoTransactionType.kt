/*
 * Lists transaction kinds, each constant carrying a two-character code in its type property.
 */
package com.evlabex.ecom.model

import java.io.Serializable

enum class IsoTransactionType(var type: String) : Serializable {
    GOODS_SERVICE_PURCHASE("01"),
    CHECK_ACCEPTANCE("03"),
    ACCOUNT_FUNDING("10"),
    QUASI_CASH_TRANSACTION("11"),
    PREPAID_ACTIVATION_AND_LOAD("28")
}
