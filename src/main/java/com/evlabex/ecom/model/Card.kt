/*
 * Maps card details to a card XML element whose fields are all optional child elements, except
 * selection, which is written as an attribute of the card element itself.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Without strict = false, reading rejects unknown children of card.
 */
@Root(name = "card")
class Card : Serializable {
    @field:Element(name = "account-number", required = false)
    var accountNumber: String? = null

    @field:Element(name = "card-type", required = false)
    var cardType: String? = null

    @field:Element(name = "card-security-code", required = false)
    var cardSecurityCode: String? = null

    @field:Element(name = "expiration-month", required = false)
    var expirationMonth: String? = null

    @field:Element(name = "expiration-year", required = false)
    var expirationYear: String? = null

    @field:Attribute(name = "selection", required = false)
    var selection: String? = null
}
