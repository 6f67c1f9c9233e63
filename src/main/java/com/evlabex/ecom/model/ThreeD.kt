package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import java.io.Serializable

/**
 * The ThreeD element is utilized to specify input and output details
 * for the 3DSecure verification functionality.
 */
class ThreeD : Serializable {

    /**
     * URL of the Access Control Server.
     */
    @field:Element(name = "acs-url", required = false)
    var acsUrl: String? = null

    /**
     * Indicates whether the 3D-Secure method should be attempted or not.
     */
    @field:Element(name = "attempt-three-d", required = false)
    var attemptThreeD: Boolean? = null

    /**
     * A string indicating the status of the Cardholder Authentication.
     */
    @field:Element(name = "cardholder-authentication-status", required = false)
    var cardHolderAuthenticationStatus: String? = null

    /**
     * A string indicating the value of the Cardholder Authentication.
     */
    @field:Element(name = "cardholder-authentication-value", required = false)
    var cardHolderAuthenticationValue: String? = null

    /**
     * The electronic commerce indicator.
     */
    @field:Element(name = "eci", required = false)
    var eci: Int? = null

    /**
     * Liability shift indicator.
     */
    @field:Element(name = "liability-shift-indicator", required = false)
    var liabilityShiftIndicator: String? = null

    /**
     * The payment authentication request.
     */
    @field:Element(name = "pareq", required = false)
    var pareq: String? = null

    /**
     * Version of 3DS
     */
    @field:Element(name = "version", required = false)
    var version: String? = null

    /**
     * A string indicating the 3D transaction identifier.
     */
    @field:Element(name = "xid", required = false)
    var xid: String? = null
}
