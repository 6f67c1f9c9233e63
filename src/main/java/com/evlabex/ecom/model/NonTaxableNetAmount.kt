/*
 * Binds a money value to a Simple XML requested-amount element, with the amount as element text
 * and the currency as an attribute.
 */
package com.evlabex.ecom.model

import java.io.Serializable
import java.math.BigDecimal

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "requested-amount")
class NonTaxableNetAmount constructor(@field:Text
                           var amount: String? = null,
                                                    @field:Attribute(name = "currency")
                           var currency: String? = null) : Serializable {

    /**
     * Stores BigDecimal.toString output, so a value such as 1E+3 keeps its exponent form.
     */
    constructor(amount: BigDecimal, currency: String?) : this(amount.toString(), currency) {

    }

    override fun toString(): String {
        return amount + " " + currency
    }
}
