package com.evlabex.ecom.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * The root is not strict, so attributes not listed here are ignored when reading instead of
 * failing.
 */
@Root(name = "status", strict = false)
class Status : Serializable {
    /**
     * A status code identifying the status.
     */
    @field:Attribute(name = "code", required = false)
    var code: String? = null

    /**
     * Status description
     */
    @field:Attribute(name = "description", required = false)
    var description: String? = null

    /**
     * Transaction ID at the provider
     */
    @field:Attribute(name = "provider-transaction-id", required = false)
    var providerTransactionId: String? = null

    /**
     * Severity of the status
     */
    @field:Attribute(name = "severity", required = false)
    var severity: String? = null

    /**
     * Status value
     */
    @field:Attribute(name = "value", required = false)
    var value: String? = null


    constructor()

    override fun toString(): String {
        // Shows only code and description. The provider transaction id, severity and value are
        // left out.
        return "Status(code=$code, description=$description)"
    }
}
