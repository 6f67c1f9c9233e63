/*
 * Holds the raw entries of a card form as nullable strings plus a required selection, and is
 * Serializable.
 */
package com.evlabex.ecom.card.model

import java.io.Serializable

class CardBundle : Serializable {

    var firstName: String? = null
    var lastName: String? = null
    var cardNumber: String? = null
    var cardDate: String? = null
    var cardSecurityCode: String? = null
    var cardBrand: String? = null
    /**
     * Reading selection before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var selection: String

    /**
     * True when any of the six nullable fields is non-empty; selection is ignored, so a bundle
     * with only selection set returns false.
     */
    fun hasContent(): Boolean {
        return firstName != null && firstName!!.isNotEmpty()
                || lastName != null && lastName!!.isNotEmpty()
                || cardNumber != null && cardNumber!!.isNotEmpty()
                || cardDate != null && cardDate!!.isNotEmpty()
                || cardSecurityCode != null && cardSecurityCode!!.isNotEmpty()
                || cardBrand != null && cardBrand!!.isNotEmpty()
    }
}
