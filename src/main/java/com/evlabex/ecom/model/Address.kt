/*
 * Maps the address XML element to six optional string fields, each left null when its element is
 * missing; it is Serializable so it can be stored with Java serialization.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "address")
class Address : Serializable {
    @field:Element(name = "street1", required = false)
    var street1: String? = null
    @field:Element(name = "street2", required = false)
    var street2: String? = null
    @field:Element(name = "city", required = false)
    var city: String? = null
    @field:Element(name = "state", required = false)
    var state: String? = null
    @field:Element(name = "country", required = false)
    var country: String? = null
    @field:Element(name = "postal-code", required = false)
    var postalCode: String? = null

    /**
     * Builds the text from all six fields in declaration order, printing "null" for any field that
     * was never set.
     */
    override fun toString(): String {
        return "Address(street1=$street1, street2=$street2, city=$city, state=$state, country=$country, postalCode=$postalCode)"
    }

}
