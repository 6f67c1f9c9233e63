/*
 * Carries a wallet account id inside a wallet element.
 */
package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

@Root(name = "wallet")
class Wallet: Serializable {
    /**
     * Account Id
     */
    @field:Element(name = "account-id", required = false)
    var accountId: String? = null

    /**
     * Shows only the account id, for example Wallet(accountId=null) when it is unset.
     */
    override fun toString(): String {
        return "Wallet(accountId=$accountId)"
    }
}
