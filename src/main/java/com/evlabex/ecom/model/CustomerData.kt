/*
 * Base for customer records mapped to XML: contact phones, shipping address parts, name, email,
 * gender, birth date and a nested address, all optional elements. Subclasses build on its three
 * constructors. The constructors that take names turn empty names into null, so those elements are
 * left out of the XML, while other fields are stored as given. toString reports only the name,
 * contact and address fields, not the phones or shipping parts.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element

abstract class CustomerData : Serializable {
    @field:Element(name = "home-phone", required = false)
    var homePhone: Phone? = null

    @field:Element(name = "mobile-phone", required = false)
    var mobilePhone: Phone? = null

    /**
     * Shipping fields use plain element names such as city and country, with no shipping prefix.
     */
    @field:Element(name = "city", required = false)
    var shippingCity: String? = null

    @field:Element(name = "country", required = false)
    var shippingCountry: String? = null

    @field:Element(name = "postal-code", required = false)
    var shippingPostalCode: String? = null

    @field:Element(name = "state", required = false)
    var shippingState: String? = null

    @field:Element(name = "street1", required = false)
    var shippingStreet1: String? = null

    @field:Element(name = "street2", required = false)
    var shippingStreet2: String? = null

    @field:Element(name = "street3", required = false)
    var shippingStreet3: String? = null

    @field:Element(name = "work-phone", required = false)
    var workPhone: Phone? = null

    @field:Element(name = "first-name", required = false)
    var firstName: String? = null

    @field:Element(name = "last-name", required = false)
    var lastName: String? = null

    @field:Element(name = "email", required = false)
    var email: String? = null

    @field:Element(name = "phone", required = false)
    var phone: String? = null

    @field:Element(name = "gender", required = false)
    var gender: String? = null

    @field:Element(name = "date-of-birth", required = false)
    var dateOfBirth: String? = null

    @field:Element(name = "address", required = false)
    var address: Address? = null

    /**
     * Normalizes names: an empty string or null becomes null, so firstName "" stays unset while
     * "Ann" is kept.
     */
    constructor(firstName: String?, lastName: String?) {
        this.firstName = if (firstName.isNullOrEmpty()) null else firstName
        this.lastName = if (lastName.isNullOrEmpty()) null else lastName
    }

    /**
     * Chains to the two-name constructor first, so name normalization applies here too; email,
     * phone and the other values are stored without any empty check.
     */
    constructor(
        firstName: String, lastName: String, email: String, phone: String,
        gender: String, dateOfBirth: String, address: Address
    ) : this(firstName, lastName) {

        this.email = email
        this.phone = phone
        this.gender = gender
        this.dateOfBirth = dateOfBirth
        this.address = address
    }

    constructor()

    override fun toString(): String {
        return "CustomerData(firstName=${firstName}, lastName=${lastName}, email=${email}, phone=${phone}, gender=${gender}, dateOfBirth=${dateOfBirth}, address=${address})"
    }
}
