package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable
import java.util.Date

/**
 * Maps the periodic element. Every child is optional and stays null when absent. The root keeps
 * the default strict mode, so an unknown child element makes reading fail.
 */
@Root(name = "periodic")
class Periodic: Serializable {

    /**
     * Number of installments.
     */
    @field:Element(name = "number-of-installments", required = false)
    var numberOfInstallments: Int? = null

    /**
     * Expiry date of the recurring payments.
     */
    @field:Element(name = "recurring-expire-date", required = false)
    var periodicExpiryDate: Date? = null

    /**
     * Indicates the frequency of recurring payment.
     */
    @field:Element(name = "recurring-frequency", required = false)
    var recurringFrequency: Int? = null

    /**
     * Indicates the type of periodic transaction.
     */
    @field:Element(name = "periodic-type", required = false)
    var periodicType: String? = null

    /**
     * Indicates the sequence type of recurring payments
     */
    @field:Element(name = "sequence-type", required = false)
    var sequenceType: String? = null
}
