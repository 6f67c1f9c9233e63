package com.evlabex.ecom.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text
import java.io.Serializable
import java.math.BigDecimal

/**
 * The amount and currency to be used in the payment operation.
 *
 * @property amount is the amount as text
 * @property currency is an alphabetic currency code
 */
@Root(name = "requested-amount")
class RequestedAmount(

        @field:Text
        var amount: String?,

        @field:Attribute(name = "currency", required = false)
        var currency: String?

) : Serializable {

    /**
     * Keeps the BigDecimal scale: 10.50 is stored as "10.50", not "10.5".
     */
    constructor(amount: BigDecimal, currency: String?) : this(
            amount = amount.toString(),
            currency = currency
    )

    /**
     * Lets the XML reader create the object before it fills the fields.
     */
    constructor() : this(null, null)

    override fun toString(): String {
        // Unset parts print literally, e.g. "null EUR".
        return "$amount $currency"
    }
}
