/*
 * Shipping data for the card holder, built on CustomerData's name, contact and address fields plus
 * an optional shipping method that ShippingMethodConverter reads and writes.
 */
package com.evlabex.ecom.model

import com.evlabex.ecom.api.networking.converter.ShippingMethodConverter
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

/**
 * Shipping information for the card holder.
 */
@Root(name = "shipping")
class Shipping : CustomerData {

    /**
     * Method option for shipping.
     */
    @field:Element(name = "shipping-method", required = false)
    @field:Convert(ShippingMethodConverter::class)
    var shippingMethod: ShippingMethod? = null

    /**
     * Fills only the names, and shippingMethod stays null until set.
     */
    constructor(firstName: String, lastName: String) : super(firstName, lastName)

    /**
     * Passes every customer field to the parent constructor as given.
     */
    constructor(
        firstName: String,
        lastName: String,
        email: String,
        phone: String,
        gender: String,
        dateOfBirth: String,
        address: Address
    ) : super(firstName, lastName, email, phone, gender, dateOfBirth, address)

    /**
     * Gives the XML library a no-argument constructor to create the object when reading.
     */
    constructor() : super()
}
