/*
 * Records a mandate id and the date it was signed as optional XML elements.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "mandate")
class Mandate() : Serializable {
    @field:Element(name = "mandate-id", required = false)
    var mandateId: String? = null

    @field:Element(name = "signed-date", required = false)
    var signedDate: String? = null

    /**
     * Accepts nulls, leaving either element absent; the date stays an unparsed string.
     */
    constructor(mandateId: String?, signedDate: String?) : this() {
        this.mandateId = mandateId
        this.signedDate = signedDate
    }
}
