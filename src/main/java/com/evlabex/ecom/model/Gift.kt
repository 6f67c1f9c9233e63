/*
 * Couples a requested amount with a card count; both elements are required and both properties are
 * read-only.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "gift-type")
data class Gift(
    @field:Element(name = "amount") val amount: RequestedAmount,
    @field:Element(name = "card-count") val cardCount: Int
) : Serializable
