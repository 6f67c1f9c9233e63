/*
 * Callback contract that a card-entry form reports to. It covers field selection and label clicks,
 * text edits before and after they happen, card animation and form state changes. It also covers
 * validation of each field alone or of all four together.
 */
package com.evlabex.ecom.card.ui.widgets

import com.evlabex.ecom.card.ui.cardform.animated.AnimatedCardFieldState

interface AnimatedCardListener {
    fun cardNumberFieldSelected()

    fun cardHolderFieldSelected()

    fun cardHolderTextChanged(text: String)

    fun cardHolderLabelClicked()

    fun cardNumberTextChanged(userCardNumber: String)

    fun cardNumberBeforeTextChanged(userCardNumber: String)

    fun cardNumberLabelClicked()

    fun expDateFieldSelected()

    fun expDateBeforeTextChanged(canAppendSlashToExpDate: Boolean)

    fun cardExpDateTextChanged(expDate: String)

    fun expDateLabelClicked()

    fun securityCodeTextChanged(text: String)

    fun securityCodeFieldClicked()

    fun securityCodeFieldSelected()

    fun animateCard()

    fun onStateChanged(state: AnimatedCardFieldState)

    /**
     * Callers that leave out isCardHolderRequired pass true.
     */
    fun validateCard(cardNumberAsText: String, expDateAsText: String, securityCodeAsText: String, cardHolderAsText: String, isCardHolderRequired: Boolean = true)

    fun validateCardNumber(cardNumberText: String)

    fun validateCardExpDate(expDateText: String)

    fun validateSecurityCode(securityCode: String)

    fun validateCardHolder(cardHolderText: String)
}
