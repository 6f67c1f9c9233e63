/*
 * Drives a card entry form as a presenter over CardMVP.View, and setupUI picks one of three modes
 * from abstract queries that subclasses answer: the full form, a security-code-only form for a
 * stored card, or no UI with immediate validation. While the user types,
 * onCardNumberBeforeTextChanged captures the previous brand and digits. onCardNumberChanged then
 * detects or reconciles the brand and wipes the field when the brand switches; otherwise it
 * formats the number, limits its length and moves focus. A brand picked by the user is held in
 * mCardTypePicked and overrides detection until the digits contradict it. validateUserInput checks
 * the fields and hands the cleaned values to onCardDataValidated.
 */
package com.evlabex.ecom.card.ui.mvp

import android.content.Intent
import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.ui.CardCameraActivity
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.cardbrand.CardType

abstract class BaseCardPresenter(
    private val mView: CardMVP.View,
    val mSupportedCardBrands: Set<CardType>,
    val mRequireCardBrandSelection: Boolean
) : CardMVP.Presenter {

    /**
     * Snapshot taken by onCardNumberBeforeTextChanged just before each edit. hasCardTypeChanged
     * compares against the type, and adjustCardNumber restores the digits when input overflows the
     * brand's maximum length.
     */
    private var mPreviousCardType: CardType? = null
    private var mPreviousCardNumberSet: String? = null
    /**
     * Brand chosen in the picker. While it is non-null it overrides detection. It is cleared on
     * empty input, after a scan, or when the digits contradict it.
     */
    protected var mCardTypePicked: CardType? = null
    var mCardType = CardType.UNKNOWN
    /**
     * Set by setupUI. Favorite means only the security code is entered and validated; silent means
     * no UI is shown at all.
     */
    private var mIsSilentPayment = false
    private var mIsFavoritePayment = false
    /**
     * Starts at 4 and is replaced by the current brand's length; onSecurityCodeChanged compares
     * input against it.
     */
    private var mSecurityCodeLength = 4
    /**
     * Lets a long-Visa number jump focus only once at 16 digits. It is set back to true whenever
     * the detected type differs from the previous one.
     */
    private var mCanJumpToExpirationDateField = true

    private var mCardholderRequired = false

    override fun setupUI() {
        if (!showAllInputFields()) {
            if (isSecurityCodeRequired()) {
                // security code only
                mIsFavoritePayment = true
                mView.showSecurityCodeOnlyUI(getFormattedMaskedCardNumber())
            } else {
                // don't show the UI at all, just validate the user input
                mIsSilentPayment = true
                mView.hideUI()
                // Silent mode validates at once, passing every value as null.
                onCardDataValidated(null, null, null, null, null, null)
            }

        } else {
            // show whole UI for new card
            mCardholderRequired = isCardHolderRequired()

            // The picker is made visible before setupWholeUI but filled with the supported brands
            // only after it.
            if (mRequireCardBrandSelection) {
                mView.showCardBrandPicker()
            }
            mView.setupWholeUI()
            if (mRequireCardBrandSelection)
                mView.initializeCardBrandPicker(mSupportedCardBrands)

            if (!mCardholderRequired) {
                mView.hideCardHolderField()
            }
        }

        // The amount is set only when the subclass returns one; a null amount leaves the enabled
        // header as it is.
        if (isHeaderViewEnabled())
            getRequestedAmount()?.let {
                mView.setAmount(it)
            }
        else
            mView.disableHeaderView()
    }

    /**
     * Returns the masked number from getMaskedCardNumber unchanged when there is one. Otherwise it
     * builds one from the token and returns null for tokens under four characters. Every character
     * but the last four becomes '*', then the text is cut into four-character groups with any
     * shorter remainder appended. For example, a 10-character token ending in 1234 gives
     * "******1234" and then "**** **12 34".
     */
    private fun getFormattedMaskedCardNumber(): String? {
        val cardToken = getToken() ?: ""
        val maskedPan = getMaskedCardNumber()
        if (!maskedPan.isNullOrEmpty()) {
            return getMaskedCardNumber()
        } else if (cardToken.isEmpty() || cardToken.length < 4) {
            return null
        } else {
            val panSuffix = cardToken.substring(cardToken.length - 4, cardToken.length)
            val replaced = cardToken.replace(".".toRegex(), "*")
            var maskedInput =
                replaced.substring(0, replaced.length - 4) + panSuffix

            val blocks = mutableListOf<String>()
            // add block with 4 characters to the list
            for (i in 0 until maskedInput.length) {
                // The loop runs as many times as the initial length, but it takes a block only
                // while at least four characters remain, so the later iterations do nothing.
                if (maskedInput.length > 3) {
                    blocks.add(maskedInput.substring(0, 4))
                    maskedInput = maskedInput.substring(4, maskedInput.length)
                }
            }

            // join blocks separated by spaces
            var cardNumberBlocks = ""
            for (i in blocks.indices) {
                cardNumberBlocks += " " + blocks[i]
            }

            if (maskedInput.isNotEmpty()) {
                cardNumberBlocks = "$cardNumberBlocks $maskedInput"
            }

            return cardNumberBlocks.trim { it <= ' ' }
        }
    }

    override fun onCardNumberBeforeTextChanged(cardNumber: String) {
        // A picked brand is recorded as the previous type even if the digits would detect another
        // one.
        mPreviousCardType = if (mCardTypePicked != null) mCardTypePicked else CardTypeUtil.detectCard(cardNumber, mSupportedCardBrands)
        mPreviousCardNumberSet = cardNumber.trim { it <= ' ' }.replace("\\s+".toRegex(), "")
    }

    override fun onCardNumberChanged(cardNumber: String) {
        val number = cardNumber.trim { it <= ' ' }.replace("\\s+".toRegex(), "")

        // Runs first so that clearing the field also drops a picked brand before the current type
        // is worked out.
        checkIfCardNumberIsEmpty(number)
        adjustCardNumberAccordingToCardBrandSelection(number, cardNumber)

        // A switch from one recognized brand to another wipes the field instead of reformatting
        // it.
        if (hasCardTypeChanged()) {
            clearCardNumber()
        } else {
            mView.removeErrorForCardNumber()
            adjustSecurityCode()

            if (mCardType != CardType.UNKNOWN) {
                adjustCardNumber(number)
            } else {
                // Unknown numbers are flagged only in the full form, not in security-code-only
                // mode.
                if(!mIsFavoritePayment)
                    adjustUnknownCardNumber(number)
            }
            updateUIAccordingToAdjustedCardType(number)
        }
    }

    private fun updateUIAccordingToAdjustedCardType(number: String) {
        mView.updateCardNumberLabel(number)
        mView.setSecurityCodeLength(mCardType.securityCodeLength)
        mView.onCardBrandDetected(mCardType, mCardTypePicked)
    }

    private fun adjustSecurityCode() {
        mSecurityCodeLength = mCardType.securityCodeLength
        mView.setSecurityCodeLength(mSecurityCodeLength)
        mView.setSecurityCodeHintResId(mCardType.securityCodeHintId)
    }

    private fun adjustUnknownCardNumber(number: String) {
        mView.adjustUnknownCardNumber(number, mSupportedCardBrands, mRequireCardBrandSelection)
        mView.setCardIcon(R.drawable.wd_ecom_card, true)
        mView.showErrorForCardNumber()
    }

    /**
     * Limits, validates and formats a number whose brand is known.
     */
    private fun adjustCardNumber(cardNumber: String) {

        var number = cardNumber

        if (mCardType !== mPreviousCardType) {
            mCanJumpToExpirationDateField = true
        }

        // When the brand has just changed, overflowing digits are cut to the new maximum length.
        // When the brand is unchanged, the edit is undone by restoring the digits captured before
        // the change.
        if (number.length > mCardType.maxLength) {
            number = if (mCardType !== mPreviousCardType) {
                number.substring(0, mCardType.maxLength)
            } else {
                mPreviousCardNumberSet!!
            }
        }

        //jump to next input field automatically if new card number is accepted
        if (CardTypeUtil.cardNumberComplete(number.length, mCardType)) {
            if (CardTypeUtil.isValid(number)) {
                // Focus moves only when the number actually changed. Long Visa jumps once at 16
                // digits, with the flag blocking repeats until the type changes, and again at 19.
                // A 13-digit Visa stays in the field, and every other brand jumps as soon as the
                // number is complete and valid.
                if (number != mPreviousCardNumberSet) {
                    if (mCardType === CardType.VISA_LONG && number.length == 16 && mCanJumpToExpirationDateField) {
                        mView.requestNextFocus()
                        mCanJumpToExpirationDateField = false
                    } else if (mCardType === CardType.VISA_LONG && number.length == 19) {
                        mView.requestNextFocus()
                    } else if (mCardType !== CardType.VISA_LONG && (mCardType !== CardType.VISA || number.length != 13)) {
                        mView.requestNextFocus()
                    }
                }
                mView.removeErrorForCardNumber()
            } else if (number.length == mCardType.maxLength) {
                mView.showErrorForCardNumber()
            }
        }
        mView.formatCardNumber(number, mCardType.blocks, mRequireCardBrandSelection)
        // The second argument is true only when no brand is picked and the number is either empty
        // or of type INCOMPLETE.
        mView.setCardIcon(mCardType.getIconForFullScreenCardId(),
                !((mCardType !== CardType.INCOMPLETE && !number.isEmpty()) || mCardTypePicked != null))
    }

    private fun checkIfCardNumberIsEmpty(number: String) {
        // Empty input resets the long-Visa setting held in CardTypeUtil and forgets the picked
        // brand.
        if (number.isEmpty()) {
            mView.showScanButton()
            CardTypeUtil.setLongVisa(false)
            mCardTypePicked = null
        } else {
            mView.hideScanButton()
        }
    }

    /**
     * With brand selection required and a brand picked, mCardType keeps the pick while the
     * detected set contains it. Otherwise it is reconciled: a VISA pick becomes VISA_LONG, and a
     * number still INCOMPLETE keeps the pick only while the typed text begins one of the pick's
     * prefixes. Any other mismatch switches to the highest-priority detected brand. In every other
     * case, plain detection decides.
     */
    private fun adjustCardNumberAccordingToCardBrandSelection(number: String, cardNumber: String) {
        if (mRequireCardBrandSelection && mCardTypePicked != null) {

            val cardTypeSet = CardTypeUtil.detectCards(number, mSupportedCardBrands, number.isEmpty())

            //user picked different card type than actual card type
            val isCurrentCardTypePickedInDetectedCardTypeSet = cardTypeSet.contains(mCardTypePicked!!)
            if (!isCurrentCardTypePickedInDetectedCardTypeSet) {
                if (mCardTypePicked === CardType.VISA && cardTypeSet.contains(CardType.VISA_LONG)) {
                    // long visa
                    mCardType = CardType.VISA_LONG

                } else if (cardTypeSet.size == 1 && cardTypeSet.contains(CardType.INCOMPLETE)) {
                    // no card detected
                    val cardPrefixes = mCardTypePicked!!.cardPrefixes
                    val sequenceStartsWithPrefix = cardPrefixes?.any { it.startsWith(cardNumber) } ?: false
                    if (!sequenceStartsWithPrefix) {
                        // clear picked card
                        mCardTypePicked = null
                        mCardType = CardType.INCOMPLETE
                    }

                } else {
                    // user picked invalid card
                    mCardType = CardTypeUtil.getCardTypeWithHighestPriority(cardTypeSet)
                    // Matching the previous type to the new one stops hasCardTypeChanged from
                    // treating this correction as a switch and wiping the field.
                    mPreviousCardType = mCardType
                    mCardTypePicked = null
                }
            }
            if (mCardType === CardType.UNKNOWN) {
                mCardTypePicked = null
            }
        } else {
            mCardType = CardTypeUtil.detectCard(number, mSupportedCardBrands)
        }
    }

    /**
     * Resets all typing state and the view to the unknown brand. The jump flag becomes false here,
     * and adjustCardNumber sets it true again once the detected type differs from the previous
     * one.
     */
    private fun clearCardNumber() {
        mPreviousCardType = null
        mPreviousCardNumberSet = null
        mCardType = CardType.UNKNOWN
        mCardTypePicked = null
        mCanJumpToExpirationDateField = false
        mSecurityCodeLength = mCardType.securityCodeLength
        CardTypeUtil.setLongVisa(false)

        mView.setCardIcon(R.drawable.wd_ecom_card, true)
        mView.clearCardNumber(mRequireCardBrandSelection)
        mView.removeErrorForCardNumber()
        mView.setSecurityCodeLength(mSecurityCodeLength)
        mView.setSecurityCodeHintResId(mCardType.securityCodeHintId)
        mView.showScanButton()
    }


    /**
     * Reports a brand switch that should wipe the field. A drop to UNKNOWN after any real brand
     * counts, even when a brand is picked. Without a pick, moving between two concrete brands
     * counts, but VISA and VISA_LONG are treated as the same brand, so VISA followed by VISA_LONG
     * gives false. Moves from or into INCOMPLETE never count.
     */
    private fun hasCardTypeChanged(): Boolean {
        return when {
            mCardType === CardType.UNKNOWN -> mPreviousCardType != null &&
                        mPreviousCardType !== CardType.INCOMPLETE &&
                        mPreviousCardType !== CardType.UNKNOWN

            mCardTypePicked == null -> mPreviousCardType != null &&
                        mPreviousCardType !== CardType.UNKNOWN &&
                        mPreviousCardType !== CardType.INCOMPLETE &&
                        mCardType !== CardType.INCOMPLETE &&
                        (mCardType !== CardType.VISA || mPreviousCardType !== CardType.VISA_LONG) &&
                        (mCardType !== CardType.VISA_LONG || mPreviousCardType !== CardType.VISA) &&
                        mCardType !== mPreviousCardType

            else -> // custom card picker activated
                false
        }
    }


    /**
     * The pick also becomes the current type, so the next before-change snapshot records it as the
     * previous type.
     */
    override fun onCardBrandPicked(cardType: CardType) {
        this.mCardType = cardType
        this.mCardTypePicked = cardType

        mSecurityCodeLength = mCardType.securityCodeLength
        mView.setSecurityCodeLength(mSecurityCodeLength)
        mView.setSecurityCodeHintResId(mCardType.securityCodeHintId)

        mView.setCardIcon(mCardTypePicked!!.iconId, false)
        mView.onCardBrandDetected(mCardType, mCardType)
    }

    override fun onCardHolderNameChanged(cardHolder: String) {
        if (cardHolder.isNotEmpty()) {
            mView.removeErrorForCardHolder()
        }
    }

    override fun onSecurityCodeChanged(securityCode: String) {
        // Only an exact length match clears the error and moves focus to the pay button; shorter
        // input is left alone.
        if (securityCode.length == mSecurityCodeLength) {
            mView.removeErrorForSecurityCode()
            mView.requestFocusForPayButton()
        }
    }

    override fun validateUserInput(cardholder: String?, cardNumber: String, expirationDate: String, securityCode: String): Boolean {

        // Full form: every check runs, so all failing fields are flagged together. A null
        // cardholder is not treated as missing.
        if (!mIsFavoritePayment) {
            var error = false
            if (!CardTypeUtil.isValid(cardNumber)) {
                mView.showErrorForCardNumber()
                error = true
            }
            if (mCardholderRequired && cardholder != null && cardholder.isEmpty()) {
                mView.showErrorForCardHolder()
                error = true
            }
            if (expirationDate.isEmpty()) {
                mView.showErrorForExpirationDate()
                error = true
            }
            if (securityCode.length != mCardType.securityCodeLength) {
                mView.showErrorForSecurityCode()
                error = true
            }

            if (error) {
                return false
            }

            // Spaces are removed from the card number. The expiration date is split on "/", with
            // the month taken from before the slash and the year from after it.
            onCardDataValidated(
                cardNumber.replace(" ", ""),
                cardholder,
                securityCode,
                mCardType.cardName,
                expirationDate.split("/".toRegex()).toTypedArray()[0],
                expirationDate.split("/".toRegex()).toTypedArray()[1]
            )
        } else {
            // A stored card needs only a security code of three or four characters.
            if (securityCode.length < 3 || securityCode.length > 4) {
                mView.showErrorForSecurityCode()
                return false
            } else {
                onCardDataValidated(null, null, securityCode, null, null, null)
            }
        }
        return true
    }

    override fun cardScannerResponse(data: Intent?) {
        // Acts only when both the number and date extras are present and the number is non-empty.
        // The picked brand is cleared so the scanned number is detected afresh.
        if (data != null) {
            val cardNumber = data.extras?.getString(CardCameraActivity.TAG_CARD, "")
            cardNumber?.let {
                val expDate = data.extras?.getString(CardCameraActivity.TAG_EXPIRATION_DATE, "")

                expDate?.let {
                    if (cardNumber.isNotEmpty()) {
                        mCardTypePicked = null
                        mView.setExpDate(expDate)
                        mView.setCardNumber(cardNumber, mRequireCardBrandSelection)
                        mView.hideScanButton()
                    }
                }
            }
        }
    }

    override fun onMaskedCardNumberAdded() {
        // if a token is present, set the detected card icon instead of the generic one
        if (getToken() != null) {
            // Brand detection uses the first six characters of the masked number, since the range
            // 0..5 is inclusive.
            val cardType = CardTypeUtil.detectCard(getMaskedCardNumber()!!.substring(0..5),
                    mSupportedCardBrands)

            // The hint is set even for UNKNOWN, but the icon changes only for a recognized brand.
            mView.setSecurityCodeHintResId(cardType.securityCodeHintId)
            if (cardType !== CardType.UNKNOWN) {
                if (isAnimatedCardView()) {
                    mView.setCardIcon(cardType.iconForAnimatedCardId, false)
                } else {
                    mView.setCardIcon(cardType.getIconForFullScreenCardId(), false)
                }
            }
        }
    }

    /**
     * Called by setupUI's silent mode with all nulls, by security-code-only validation with just
     * the security code, and by full validation with every field.
     */
    abstract fun onCardDataValidated(
        accountNumber: String?,
        accountHolderName: String?,
        securityCode: String?,
        cardType: String?,
        expirationMonth: String?,
        expirationYear: String?
    )

    abstract fun getToken(): String?

    abstract fun getMaskedCardNumber(): String?

    abstract fun isTransactionReferenced(): Boolean

    abstract fun isSecurityCodeRequired(): Boolean

    abstract fun showAllInputFields(): Boolean

    abstract fun isCardHolderRequired(): Boolean

    abstract fun isHeaderViewEnabled(): Boolean

    abstract fun getRequestedAmount(): String?

    abstract fun isAnimatedCardView(): Boolean

}
