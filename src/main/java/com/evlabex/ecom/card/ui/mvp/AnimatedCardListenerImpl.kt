/*
 * Turns text-change, focus, label-click and validation callbacks from the animated card widget
 * into view calls and AnimatedCardFieldState events. Shared state is the card type, which picks
 * the card side and the security-code rules, and the slash flag. expDateBeforeTextChanged sets
 * that flag before cardExpDateTextChanged reads it. The expiry handler corrects input as it is
 * typed: it pads the month, trims bad digits, inserts the slash and flips the card. validateCard
 * emits CARD_VALID only when every required field is non-empty and valid.
 */
package com.evlabex.ecom.card.ui.mvp

import android.util.Log
import com.evlabex.ecom.card.ui.cardform.animated.AnimatedCardFieldState
import com.evlabex.ecom.card.ui.widgets.AnimatedCardListener
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.card.utils.CardUtil
import com.evlabex.ecom.cardbrand.CardType

internal class AnimatedCardListenerImpl(val view: CardMVP.AnimatedView,
                                        val isSecurityCodeOnly: Boolean)
    : AnimatedCardListener {

    /**
     * This field is not assigned within this class and starts as UNKNOWN. Its AMEX check and
     * securityCodeLength decide which card side is shown and how the security code is validated.
     */
    var mCardType = CardType.UNKNOWN
    /**
     * Written before each edit by expDateBeforeTextChanged and cleared when a bad two-digit month
     * is trimmed. appendSlashToExpDate does nothing while it is false.
     */
    private var mCanAppendSlashToExpDate: Boolean = false

    override fun cardNumberTextChanged(userCardNumber: String) {

        view.cardNumberChangedInputComponent(userCardNumber)

        // A number that fails validation is reported as still incomplete while typing; only
        // validateCardNumber emits CARD_NUMBER_INVALID.
        if (CardTypeUtil.validateCardNumber(userCardNumber)) {
            view.onStateChanged(AnimatedCardFieldState.CARD_NUMBER_VALID)
        } else {
            view.onStateChanged(AnimatedCardFieldState.CARD_NUMBER_INCOMPLETE)
        }

        Log.i("oncardnumberchanged", "listener")
    }

    override fun cardNumberBeforeTextChanged(userCardNumber: String) {
        view.cardNumberBeforeChangedInputComponent(userCardNumber)
    }

    override fun cardExpDateTextChanged(expDate: String) {
        // Anything shorter than the five-character MM/YY form is reported incomplete first, and
        // the same call may still emit EXPIRATION_DATE_VALID at the end.
        if (expDate.length in 0..4) {
            view.onStateChanged(AnimatedCardFieldState.EXPIRATION_DATE_INCOMPLETE)
        }

        //on first digit input, prepend 0 to ensure a valid month
        try {
            // parseInt throws once a slash is present, so the month fixes only run on slash-free
            // text. For example, "3" gives month 3 > 1 and the view receives "03", while "1" is
            // kept because it may start 10 to 12.
            val month = Integer.parseInt(expDate)
            if (expDate.length == 1 && month > 1) {
                val modifiedDate = "0" + expDate
                view.updateExpirationDateComponents(modifiedDate)

                //on 2nd digit input, clear 2nd number on wrong expiration month input
            } else if (expDate.length == 2 && (month > 12 || month < 1)) {
                // A second digit that makes the month 00 or above 12, for example "13", is dropped
                // back to "1", and slash appending is disabled for this change.
                val newExpDate = expDate.substring(0, 1)
                view.updateExpirationDateComponents(newExpDate)
                mCanAppendSlashToExpDate = false
            }
        } catch (e: NumberFormatException) {

        }


        //on 3rd digit input, clear 3rd input when invalid or incomplete expiration year
        if (expDate.matches("\\d{2}/\\d".toRegex())) {
            try {
                // For "12/0" the year digit is 0, which is below 1, so the view is given "12/"
                // back; a first year digit of 1 to 9 is kept.
                val expYearStr = expDate.substring(expDate.indexOf("/") + 1)
                val expYearInt = Integer.parseInt(expYearStr)
                if (expYearInt < 1) {
                    val newExpDate = expDate.substring(0, expDate.length - 1)
                    view.updateExpirationDateComponents(newExpDate)
                }
            } catch (e: NumberFormatException) {
            }

        }

        //on 4th digit input, clear 5th input when invalid/incomplete expiration year
        if (expDate.matches("\\d{2}/\\d{2}".toRegex())) {
            try {
                // Subtracting 2000 turns the four-digit year from getCurrentYear into two digits.
                // A typed year below that loses its last digit, so the user retypes the second
                // year digit.
                val expYearStr = expDate.substring(expDate.indexOf("/") + 1)
                val expYearInt = Integer.parseInt(expYearStr)
                if (expYearInt < CardUtil.getCurrentYear() - 2000) {
                    val newExpDate = expDate.substring(0, expDate.length - 1)
                    view.updateExpirationDateComponents(newExpDate)
                }
            } catch (e: NumberFormatException) {
            }

        }


        // Only one branch runs. A valid date on a brand with no security code reveals the card
        // holder field. Exactly two digits, such as "05", try a trailing slash. Three or more
        // characters without a slash, such as "053", ask for a slash inside the text. A full MM/YY
        // that still fails validation loses its last character.
        if (CardTypeUtil.validateExpirationDate(expDate) && mCardType.securityCodeLength == 0) {
            view.showCardHolderField()
        } else if (expDate.matches("\\d{2}".toRegex()))
        //exp date has 2 digits
        {
            //append slash on two digit input
            appendSlashToExpDate(true)
        } else if (expDate.length > 2 && !expDate.contains("/")) {
            appendSlashToExpDate(false)
        } else if (expDate.matches("\\d{2}/\\d{2}".toRegex()) && !CardTypeUtil.validateExpirationDate(expDate)) {
            //remove last character if the format is complete (month/year)
            //but the expiration date is not valid
            val newExpDate = expDate.substring(0, expDate.length - 1)
            view.updateExpirationDateComponents(newExpDate)

        }

        //update the GUI for expiration date of the animated card component
        view.updateAnimatedCardComponentExpirationDate()

        //expiration date has been updated, remove error
        view.removeErrorForExpirationDate()

        // AMEX prints the code on the front, so only other brands with a code flip the card to its
        // back.
        if (CardTypeUtil.validateExpirationDate(expDate)) {
            // This tests the original expDate argument, not any corrected text the view was told
            // to set above.
            view.onStateChanged(AnimatedCardFieldState.EXPIRATION_DATE_VALID)
            if (mCardType == CardType.AMEX) {
                view.securityCodeFieldFrontSideSelected()
            } else if (mCardType.securityCodeLength != 0) {
                view.securityCodeFieldRearSideSelected()
                view.animateCardBack()
            }

        }

    }

    /**
     * The view is asked for a slash only if the last expDateBeforeTextChanged allowed it and no
     * bad month was trimmed in this change.
     */
    private fun appendSlashToExpDate(appendToEnd: Boolean) {
        if (mCanAppendSlashToExpDate) {
            view.appendSlashToExpirationDate(appendToEnd)
        }
    }

    override fun securityCodeTextChanged(s: String) {
        // A valid code moves on to the card holder field and flips the card to its front unless
        // only the security code is asked for. The label update and error clearing below run on
        // every change.
        if (CardTypeUtil.validateCardSecurityCode(mCardType, s)) {
            view.onStateChanged(AnimatedCardFieldState.SECURITY_CODE_VALID)
            if (!isSecurityCodeOnly) {
                view.showCardHolderField()
                view.animateCardFront()
            }
        } else {
            view.onStateChanged(AnimatedCardFieldState.SECURITY_CODE_INCOMPLETE)
        }

        view.updateSecurityCodeLabel(s)
        view.removeErrorForSecurityCode()
    }

    override fun cardHolderTextChanged(s: String) {
        view.updateCardHolderLabel(s)
        view.removeErrorForCardHolder()
        // Any non-empty text counts as a valid card holder; no format check is made.
        if (s.isNotEmpty()) {
            view.onStateChanged(AnimatedCardFieldState.CARD_HOLDER_VALID)
        } else {
            view.onStateChanged(AnimatedCardFieldState.CARD_HOLDER_INCOMPLETE)
        }

    }

    override fun cardNumberFieldSelected() {
        view.cardNumberFieldSelected()
    }

    override fun expDateFieldSelected() {
        view.expDateFieldSelected()

    }

    override fun securityCodeFieldSelected() {
        // AMEX selects the front side; every other brand, UNKNOWN included, selects the rear.
        when (mCardType) {
            CardType.AMEX -> view.securityCodeFieldFrontSideSelected()
            else -> view.securityCodeFieldRearSideSelected()
        }
    }

    override fun cardHolderFieldSelected() {
        view.cardHolderFieldSelected()
    }

    override fun expDateBeforeTextChanged(canAppendSlashToExpDate: Boolean) {
        // This only records the flag; the next cardExpDateTextChanged consumes it through
        // appendSlashToExpDate.
        this.mCanAppendSlashToExpDate = canAppendSlashToExpDate

    }

    override fun validateCardNumber(s: String) {
        // The text is trimmed here, unlike in cardNumberTextChanged, and a passing number emits no
        // state.
        if (!CardTypeUtil.validateCardNumber(s.trim())) {
            view.onStateChanged(AnimatedCardFieldState.CARD_NUMBER_INVALID)
            view.showErrorForCardNumber()
        }
    }

    override fun validateCardExpDate(s: String) {
        // Unlike the other validators, this one also clears the error when the date passes.
        if (!CardTypeUtil.validateExpirationDate(s)) {
            view.showErrorForExpirationDate()
        } else {
            view.removeErrorForExpirationDate()
        }
    }

    override fun validateSecurityCode(s: String) {
        if (!CardTypeUtil.validateCardSecurityCode(mCardType, s)) {
            view.showErrorForSecurityCode()
        }
    }

    override fun validateCardHolder(s: String) {
        // Only emptiness is checked, matching the rule in cardHolderTextChanged.
        if (s.length == 0) {
            view.showErrorForCardHolder()
        }
    }

    override fun expDateLabelClicked() {
        view.expDateFieldSelected()
    }

    override fun cardNumberLabelClicked() {
        view.cardNumberFieldSelected()
    }

    override fun cardHolderLabelClicked() {
        view.cardHolderFieldSelected()
    }

    override fun animateCard() {
        view.animateCard()
    }

    override fun onStateChanged(state: AnimatedCardFieldState) {
        view.onStateChanged(state)
    }

    override fun validateCard(cardNumberAsText: String, expDateAsText: String,
                              securityCodeAsText: String, cardHolderAsText: String, isCardHolderRequired: Boolean) {
        // Emptiness is checked first, then CardTypeUtil.isValid, the security code against
        // mCardType, and the expiry. The card holder may be empty only when isCardHolderRequired
        // is false. A failure emits nothing, so an earlier CARD_VALID is not withdrawn here.
        if (cardNumberAsText.isNotEmpty() && expDateAsText.isNotEmpty()
                && (cardHolderAsText.isNotEmpty() || !isCardHolderRequired) && securityCodeAsText.isNotEmpty()) {

            if (CardTypeUtil.isValid(cardNumberAsText) &&
                    CardTypeUtil.validateCardSecurityCode(mCardType, securityCodeAsText) &&
                    CardTypeUtil.validateExpirationDate(expDateAsText) &&
                    (cardHolderAsText.isNotEmpty() || !isCardHolderRequired)) {

                view.onStateChanged(AnimatedCardFieldState.CARD_VALID)
            }
        }
    }

    override fun securityCodeFieldClicked() {
        view.showSecurityCodeField()
    }
}
