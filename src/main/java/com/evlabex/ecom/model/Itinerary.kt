/*
 * Wraps an optional segment element; with strict set to false, unrecognized child elements are
 * ignored when reading.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "itinerary", strict = false)
class Itinerary : Serializable {

    @field:Element(name = "segment", required = false)
    var segment: Segment? = null

    override fun toString(): String {
        return "Itinerary(segment=${segment})"
    }
}
