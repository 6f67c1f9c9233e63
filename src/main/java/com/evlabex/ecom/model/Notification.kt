/*
 * Maps a Simple XML notification element whose optional transaction-state and url attributes stay
 * null when absent; Notifications holds a list of these.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "notification")
class Notification : Serializable {

    @field:Attribute(name = "transaction-state", required = false)
    var transactionState: String? = null

    @field:Attribute(name = "url", required = false)
    var url: String? = null

    override fun toString(): String {
        return "Notification(transactionState=$transactionState, url=$url)"
    }
}
