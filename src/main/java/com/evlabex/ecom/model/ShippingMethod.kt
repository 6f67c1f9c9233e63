package com.evlabex.ecom.model

import java.io.Serializable

/**
 * The type of shipping used.
 */
enum class ShippingMethod(var type: String) : Serializable {
    /**
     * Ship to cardholder’s billing address
     */
    BILLING_ADDRESS("01"),

    /**
     * Ship to another verified address on file with merchant
     */
    VERIFIED_ADDRESS("02"),

    /**
     * Ship to address that is different than the cardholder’s billing address
     */
    DIFFERENT_THAN_BILLING("03"),

    /**
     * Ship to store
     */
    SHIPPING_TO_STORE("04"),

    /**
     * Digital goods
     */
    DIGITAL_GOODS("05"),

    /**
     * Travel and Event tickets, not shipped
     */
    TRAVEL_EVENTS("06"),

    /**
     * Other
     */
    OTHER("07"),
}
