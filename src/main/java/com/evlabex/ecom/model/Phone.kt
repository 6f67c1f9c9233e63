package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import java.io.Serializable

class Phone: Serializable {
    /**
     * Country part of the phone number.
     */
    @field:Element(name = "country-part", required = false)
    var countryPart: String? = null

    /**
     * Local part of the phone number.
     */
    @field:Element(name = "other-part", required = false)
    var otherPart: String? = null
}
