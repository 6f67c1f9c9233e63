/*
 * Holds an optional token id and masked account number as XML elements, both null by default.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element

class CardToken @JvmOverloads constructor(
    @field:Element(name = "token-id", required = false) var tokenId: String? = null,
    @field:Element(name = "masked-account-number", required = false) var maskedAccountNumber: String? = null
) : Serializable
