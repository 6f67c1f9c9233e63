/*
 * Holds one payment method as a payment-method element with name and url attributes.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "payment-method")
class PaymentMethod() : Serializable {

    @field:Attribute(name = "url", required = false)
    var url: String? = null

    /**
     * Required by default, so reading an element with no name fails, and so does writing one whose
     * name is null.
     */
    @field:Attribute(name = "name")
    var name: String? = null

    constructor(name: String) : this() {
        this.name = name
    }

    override fun toString(): String {
        return "PaymentMethod(name=$name, url=$url)"
    }

}
