/*
 * Wraps a card token in a card-token element with a token-id child.
 */
package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

@Root(name = "card-token")
class TokenId : Serializable {
    /**
     * Token of the card
     */
    @field:Element(name = "token-id", required = false)
    var tokenId: String? = null
}
