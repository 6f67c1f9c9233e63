/*
 * Groups loyalty card details as seven string elements.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element

class LoyaltyCard : Serializable {
    /**
     * Every element is optional, so an unset field is left out of the XML and a missing one reads
     * back as null.
     */
    @field:Element(name = "account-number", required = false)
    var accountNumber: String? = null

    @field:Element(name = "activity-date", required = false)
    var activityDate: String? = null

    @field:Element(name = "card-id", required = false)
    var cardId: String? = null

    @field:Element(name = "personal-identification-number", required = false)
    var personalIdentificationNumber: String? = null

    @field:Element(name = "product-code", required = false)
    var productCode: String? = null

    @field:Element(name = "promotion-code", required = false)
    var promotionCode: String? = null

    @field:Element(name = "user-id", required = false)
    var userId: String? = null
}
