package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * The settlement information.
 */
@Root(name = "settlement")
class Settlement : Serializable {

    /**
     * The currency code of the settlement.
     */
    @field:Element(name = "currency", required = false)
    var currency: String? = null

    /**
     * The gross amount of the settlement.
     */
    @field:Element(name = "gross-amount", required = false)
    var grossAmount: String? = null

    /**
     * Stores both values as given, with no format check on either.
     */
    constructor(currency: String?, grossAmount: String?) {
        this.currency = currency
        this.grossAmount = grossAmount
    }

    /**
     * Lets the XML reader create the object; both fields start null.
     */
    constructor()
}
