/*
 * Wraps a list of Notification entries and an optional format attribute for Simple XML; the
 * companion constants are media-type strings that format can take.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList

/**
 * Inline list: each notification element sits directly under the parent with no wrapping element,
 * and the list stays null when none appear.
 */
data class Notifications(@field:ElementList(inline = true, name = "notifications", type = Notification::class, required = false)
                         var notifications: List<Notification>? = null,
                         @field:Attribute(name = "format", required = false)
                         var format: String? = null) : Serializable {

    companion object {

        const val FORMAT_NVP = "application/x-www-form-urlencoded"
        const val FORMAT_JSON = "application/json"
        const val FORMAT_JSON_SIGNATURE = "application/json+signed"
        const val FORMAT_JSON_SIGNED = "application/json-signed"
        const val FORMAT_HTML = "application/html"
        const val FORMAT_XML = "application/xml"
    }
}
