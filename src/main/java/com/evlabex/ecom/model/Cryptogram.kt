/*
 * Pairs a cryptogram type with its value under the XML element cryptogram.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "cryptogram")
class Cryptogram() : Serializable {
    /**
     * Both elements default to required, so set both before serializing.
     */
    @field:Element(name = "cryptogram-type")
    var cryptogramType: String? = null

    @field:Element(name = "cryptogram-value")
    var cryptogramValue: String? = null

    constructor(cryptogramType: String, cryptogramValue: String) : this() {
        this.cryptogramType = cryptogramType
        this.cryptogramValue = cryptogramValue
    }
}
