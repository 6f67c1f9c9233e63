/*
 * Carries one name/value pair as attributes of a custom-field element.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "custom-field")
class CustomField : Serializable {
    @field:Attribute(name = "field-name")
    var fieldName: String? = null

    /**
     * Only the value may be omitted; field-name is required by default.
     */
    @field:Attribute(name = "field-value", required = false)
    var fieldValue: String? = null

    /**
     * No-arg form lets the XML library build an empty instance before filling the attributes.
     */
    constructor()

    constructor(fieldName: String, fieldValue: String) {
        this.fieldName = fieldName
        this.fieldValue = fieldValue
    }

    override fun toString(): String {
        return "CustomField(fieldName=${fieldName}, fieldValue=${fieldValue})"
    }
}
