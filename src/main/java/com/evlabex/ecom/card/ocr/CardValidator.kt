/*
 * Declares yes/no checks for card holder, card number and expiration date strings.
 */
package com.evlabex.ecom.card.ocr

interface CardValidator {

    fun isValidCardHolder(cardHolder: String): Boolean

    fun isValidCardNumber(cardNumber: String): Boolean

    fun isValidExpirationDate(expirationDate: String): Boolean
}
