/*
 * Holds an optional IBAN as a bank-account XML element; the no-argument constructor leaves it
 * null.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "bank-account")
class BankAccount : Serializable {

    @field:Element(name = "iban", required = false)
    var iban: String? = null

    constructor()
    constructor(iban: String) {
        this.iban = iban
    }
}
