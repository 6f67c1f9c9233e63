/*
 * Holds a sub-merchant's identifier, name and postal address as optional elements of a
 * sub-merchant-info block; a null field is left out when writing, and a missing element leaves it
 * null when reading.
 */
package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * Strict mode is left at its default, so reading fails on any element in this block that no field
 * maps.
 */
@Root(name = "sub-merchant-info")
class SubMerchantInfo : Serializable {
    /**
     * Sub-merchant's city
     */
    @field:Element(name = "city", required = false)
    var city: String? = null

    /**
     * Sub-merchant's country
     */
    @field:Element(name = "country", required = false)
    var country: String? = null

    /**
     * Sub-merchant's identifier
     */
    @field:Element(name = "id", required = false)
    var id: String? = null

    /**
     * Sub-merchant's name
     */
    @field:Element(name = "name", required = false)
    var name: String? = null

    /**
     * Postal code
     */
    @field:Element(name = "postal-code", required = false)
    var postalCode: String? = null

    /**
     * Sub-merchant's state
     */
    @field:Element(name = "state", required = false)
    var state: String? = null

    /**
     * Sub-merchant's street
     */
    @field:Element(name = "street", required = false)
    var street: String? = null
}
