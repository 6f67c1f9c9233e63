package com.evlabex.ecom.card.model

import java.io.Serializable

/**
 * All seven fields are nullable and can change after construction, but each must still be passed
 * to the constructor, if only as null.
 */
class SubMerchantInfo(
        /**
         * The unique Sub-merchant ID
         */
        var id: String?,
        /**
         * The name of your Sub-merchant store
         */
        var name: String?,
        /**
         * The address of your Sub-merchant store
         */
        var street: String?,
        /**
         * The city of your Sub-merchant store
         */
        var city: String?,
        /**
         * The postal code of your Sub-merchant store
         */
        var postalCode: String?,
        /**
         * The state of your Sub-merchant store
         */
        var state: String?,
        /**
         * The country of your Sub-merchant store
         */
        var country: String?
) : Serializable
