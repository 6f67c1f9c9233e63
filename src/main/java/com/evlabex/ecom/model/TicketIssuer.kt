/*
 * Postal address of a ticket issuer as optional XML elements, with a text form that lists every
 * field.
 */
package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * strict = false lets reading skip elements in a ticket-issuer block that no field maps.
 */
@Root(name = "ticket-issuer", strict = false)
class TicketIssuer: Serializable {

    /**
     * Ticket issuer's city.
     */
    @field:Element(name = "city",required = false)
    var city: String? = null

    /**
     * Ticket issuer's country.
     */
    @field:Element(name = "country", required = false)
    var country: String? = null

    /**
     * Postal code
     */
    @field:Element(name = "postal-code", required = false)
    var postalCode: String? = null

    /**
     * Ticket issuer's state or territory.
     */
    @field:Element(name = "state",required = false)
    var state: String? = null

    /**
     * Ticket issuer Name and Address Street 1
     */
    @field:Element(name = "street1",required = false)
    var street1: String? = null

    /**
     * Ticket issuer Name and Address Street 2
     */
    @field:Element(name = "street2",required = false)
    var street2: String? = null

    /**
     * Prints the street lines first, then city, state, country and postal code, with unset fields
     * shown as null.
     */
    override fun toString(): String {
        return "TicketIssuer(street1=$street1, street2=$street2, city=$city, state=$state, country=$country, postalCode=$postalCode)"
    }
}
