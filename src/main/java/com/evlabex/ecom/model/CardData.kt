/*
 * Carries only the optional issuer-name of a card XML element, the root name that Card also uses.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "card")
class CardData : Serializable {
    @field:Element(name = "issuer-name", required = false)
    var issuerName: String? = null
}
