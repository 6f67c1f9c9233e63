/*
 * Declares whole-form validation, per-field checks for number, holder, expiry and security code
 * (which also takes the card number), and the detected card type.
 */
package com.evlabex.ecom.card.core.validator

interface CardInputValidator {
    fun validate(): Boolean

    fun isCardNumberValid(cardNumber: String): Boolean

    fun isCardHolderValid(cardHolder: String): Boolean

    fun isExpirationDateValid(expirationDate: String): Boolean

    fun isSecurityCodeValid(cardNumber: String, securityCode: String): Boolean

    val creditCardType: String
}
