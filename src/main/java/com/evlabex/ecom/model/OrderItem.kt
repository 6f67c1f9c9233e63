/*
 * Describes one order line for Simple XML: quantity, article number, name, description and tax
 * rate, plus RequestedAmount values for the price and the tax.
 */
package com.evlabex.ecom.model

import java.io.Serializable
import java.math.BigDecimal

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "order-item")
class OrderItem : Serializable {

    /**
     * Stays 0 when the quantity element is absent, since the field is a non-null Int.
     */
    @field:Element(name = "quantity", required = false)
    var quantity: Int = 0

    @field:Element(name = "article-number", required = false)
    var articleNumber: String? = null

    @field:Element(name = "name", required = false)
    var name: String? = null

    @field:Element(name = "description", required = false)
    var description: String? = null

    @field:Element(name = "tax-rate", required = false)
    var taxRate: BigDecimal? = null

    @field:Element(name = "amount", required = false)
    var amount: RequestedAmount? = null

    @field:Element(name = "tax-amount", required = false)
    var taxAmount: RequestedAmount? = null
}
