package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * This shares the root name "card" with CardData. Strict parsing rejects a card with unknown child
 * elements.
 */
@Root(name = "card")
class Card : Serializable {
    @Element(name = "account-number", required = false)
    var accountNumber: String? = null

    @Element(name = "card-type", required = false)
    var cardType: String? = null

    @Element(name = "card-security-code", required = false)
    var cardSecurityCode: String? = null

    @Element(name = "expiration-month", required = false)
    var expirationMonth: String? = null

    @Element(name = "expiration-year", required = false)
    var expirationYear: String? = null

    /**
     * This is read from an attribute on the card element, not from a child element.
     */
    @Attribute(name = "selection", required = false)
    var selection: String? = null
}
