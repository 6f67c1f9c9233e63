/*
 * Maps the account-info XML element, holding account history and authentication details as
 * optional fields. Every field is marked required = false, so a missing element leaves its field
 * null when read. Enum and date fields go through the named converter classes, while the Boolean
 * and Int fields use the library's default text conversion.
 */
package com.evlabex.ecom.model

import com.evlabex.ecom.api.networking.converter.AuthenticationTypeConverter
import com.evlabex.ecom.api.networking.converter.ChallengeIndicatorConverter
import com.evlabex.ecom.api.networking.converter.DateTypeConverter

import java.io.Serializable
import java.util.Date

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

@Root(name = "account-info")
class AccountInfo : Serializable {
    @field:Element(name = "challenge-indicator", required = false)
    @field:Convert(ChallengeIndicatorConverter::class)
    var challengeIndicator: ChallengeIndicator? = null

    @field:Element(name = "authentication-method", required = false)
    @field:Convert(AuthenticationTypeConverter::class)
    var authenticationType: AuthenticationType? = null

    /**
     * Every Date field here goes through DateTypeConverter, so the date text format on the wire is
     * whatever that converter produces and accepts.
     */
    @field:Element(name = "authentication-timestamp", required = false)
    @field:Convert(DateTypeConverter::class)
    var authenticationTimestamp: Date? = null

    @field:Element(name = "creation-date", required = false)
    @field:Convert(DateTypeConverter::class)
    var creationDate: Date? = null

    @field:Element(name = "update-date", required = false)
    @field:Convert(DateTypeConverter::class)
    var updateDate: Date? = null

    @field:Element(name = "password-change-date", required = false)
    @field:Convert(DateTypeConverter::class)
    var passwordChangeDate: Date? = null

    @field:Element(name = "shipping-address-first-use", required = false)
    @field:Convert(DateTypeConverter::class)
    var shippingAddressFirstUse: Date? = null

    /**
     * Boxed nullable types keep an absent element distinct from false or zero, e.g. a missing
     * purchases-last-six-months stays null rather than 0.
     */
    @field:Element(name = "suspicious-activity", required = false)
    var suspiciousActivity: Boolean? = null

    @field:Element(name = "purchases-last-six-months", required = false)
    var purchasesLastSixMonths: Int? = null

    @field:Element(name = "transactions-last-year", required = false)
    var transactionsLastYear: Int? = null

    @field:Element(name = "transactions-last-day", required = false)
    var transactionsLastDay: Int? = null

    @field:Element(name = "card-creation-date", required = false)
    @field:Convert(DateTypeConverter::class)
    var cardCreationDate: Date? = null

    @field:Element(name = "card-transactions-last-day", required = false)
    var cardTransactionsLastDay: Int? = null
}
