/*
 * Implements CardValidator by delegating to CardTypeUtil, with card type detection limited to the
 * supported types given at construction; isValidCardHolder always returns false.
 */
package com.evlabex.ecom.card.ocr

import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.cardbrand.CardType

class VisionCardValidator(private val supportedCardTypes: Set<CardType>) : CardValidator {

    override fun isValidCardNumber(cardNumber: String): Boolean {
        val cardType = CardTypeUtil.detectCard(cardNumber, supportedCardTypes)
        val cardNumberComplete = CardTypeUtil.cardNumberComplete(cardNumber.length, cardType)

        // A number passes only if it is longer than four characters, passes validateCardNumber and
        // is complete for its detected type.
        return cardNumber.length > 4 && CardTypeUtil.validateCardNumber(cardNumber) && cardNumberComplete
    }

    override fun isValidExpirationDate(expirationDate: String): Boolean {
        return CardTypeUtil.validateExpirationDate(expirationDate)
    }

    override fun isValidCardHolder(cardHolder: String): Boolean {
        //not implemented
        return false
    }
}
