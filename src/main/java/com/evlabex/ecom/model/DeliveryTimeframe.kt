/*
 * Lists delivery speeds, each carrying a two-character code in type.
 */
package com.evlabex.ecom.model

import java.io.Serializable

enum class DeliveryTimeframe(var type: String) : Serializable {
    ELECTRONIC_DELIVERY("01"),
    SAME_DAY("02"),
    OVERNIGHT("03"),
    TWO_OR_MORE_DAYS("04")
}
