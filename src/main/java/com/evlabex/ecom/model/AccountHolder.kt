/*
 * Customer data mapped to the account-holder XML element, adding an optional account-info child
 * that stays null when absent. The constructors pass names and contact details straight to
 * CustomerData, and the no-argument one lets the XML library create an empty instance.
 */
package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "account-holder")
class AccountHolder : CustomerData {

    @field:Element(name = "account-info", required = false)
    var accountInfo: AccountInfo? = null

    constructor(firstName: String?, lastName: String) : super(firstName, lastName)

    constructor(firstName: String, lastName: String, email: String, phone: String, gender: String, dateOfBirth: String, address: Address) : super(firstName, lastName, email, phone, gender, dateOfBirth, address)

    constructor() : super()

}
