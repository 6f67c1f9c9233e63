/*
 * Declares the contract between the card payment screen and its presenter. Presenter methods take
 * user input, scanner results and the results of web view, custom tab and one-time-password flows.
 * View methods let the presenter drive loading, errors, field formatting, focus, card brand
 * display and the next payment steps. AnimatedView adds card flips and label updates for an
 * animated card layout.
 */
package com.evlabex.ecom.card.ui.mvp

import android.content.Intent
import com.evlabex.ecom.card.model.OtpBundle
import com.evlabex.ecom.card.ui.cardform.animated.AnimatedCardFieldState
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.model.out.PaymentResponse

interface CardMVP {

    interface Presenter {

        fun setupUI()

        fun onCardNumberChanged(cardNumber: String)

        /**
         * Receives the number as it was before an edit, paired with onCardNumberChanged for the
         * text after it.
         */
        fun onCardNumberBeforeTextChanged(cardNumber: String)

        fun onSecurityCodeChanged(securityCode: String)

        fun cardScannerResponse(data: Intent?)

        fun onMaskedCardNumberAdded()

        fun onCardHolderNameChanged(cardHolder: String)

        /**
         * resultCodeOk tells whether the web view flow ended with an OK result, and data may be
         * null.
         */
        fun webviewFinished(resultCodeOk: Boolean, data: Intent?)

        /**
         * userCanceled is nullable, so a caller can leave the cancellation state unset.
         */
        fun customTabsFinished(userCanceled: Boolean?)

        fun onCardBrandPicked(cardType: CardType)

        /**
         * Takes the raw field texts and returns one Boolean for all of them; cardholder is the
         * only nullable field.
         */
        fun validateUserInput(
            cardholder: String?,
            cardNumber: String,
            expirationDate: String,
            securityCode: String
        ): Boolean

        fun otpFinished(data: Intent?)
    }

    interface View {

        fun startLoading()

        fun onError(errorCode: Int, errorMessageResId: Int)

        /**
         * blocks is nullable, so the view must format the number even when no block layout is
         * given.
         */
        fun formatCardNumber(cardNumber: String, blocks: IntArray?, requireCardBrandSelection: Boolean)

        fun requestNextFocus()

        fun adjustUnknownCardNumber(
            userCardNumber: String,
            supportedCardBrands: Set<CardType>,
            requireCardBrandSelection: Boolean
        )

        fun setCardNumber(cardNumber: String, requireCardBrandSelection: Boolean)

        fun setCardIcon(resourceId: Int, isDefaultIcon: Boolean)

        fun setSecurityCode(cvc: String)

        fun setExpDate(expDate: String)

        fun clearCardNumber(requireCardBrandSelection: Boolean)

        fun requestFocusForPayButton()

        fun continueInOtpFlow(otpBundle: OtpBundle)

        fun sendWebViewResponse(paymentResponse: PaymentResponse)

        /**
         * Gives the view the URL, environment name and request timeout it needs to carry on in a
         * web flow.
         */
        fun continueInThreeDTransaction(
            webViewUrl: String,
            environment: String,
            requestTimeout: Int
        )

        fun stopLoading()

        fun hideCardHolderField()

        fun removeErrorForCardNumber()

        fun removeErrorForExpirationDate()

        fun removeErrorForSecurityCode()

        fun removeErrorForCardHolder()

        fun hideScanButton()

        fun showScanButton()

        /**
         * pickedCardType is nullable and is passed alongside the detected type.
         */
        fun onCardBrandDetected(cardType: CardType, pickedCardType: CardType?)

        fun showCardBrandPicker()

        fun initializeCardBrandPicker(supportedCardBrands: Set<CardType>)

        fun showErrorForCardHolder()

        fun showErrorForCardNumber()

        fun showErrorForExpirationDate()

        fun showErrorForSecurityCode()

        fun setupWholeUI()

        fun setAmount(amount: String)

        fun hideUI()

        /**
         * maskedCardNumber is nullable, so the view must handle a missing masked number.
         */
        fun showSecurityCodeOnlyUI(maskedCardNumber: String?)

        fun setSecurityCodeHintResId(securityCodeHintId: Int)

        fun disableHeaderView()

        fun updateCardNumberLabel(cardNumber: String)

        fun setSecurityCodeLength(mSecurityCodeLength: Int)
    }

    /**
     * Extends View, so an animated screen must implement every plain View method as well.
     */
    interface AnimatedView : View {

        fun animateCard()

        fun animateCardBack()

        fun animateCardFront()

        fun updateCardHolderLabel(cardHolder: String)

        fun updateSecurityCodeLabel(securityCode: String)

        fun cardNumberFieldSelected()

        fun cardNumberChangedInputComponent(cardNumber: String)

        fun cardNumberBeforeChangedInputComponent(cardNumber: String)

        fun expDateFieldSelected()

        fun updateExpirationDateComponents(expDate: String)

        fun cardHolderFieldSelected()

        fun securityCodeFieldFrontSideSelected()

        fun securityCodeFieldRearSideSelected()

        fun updateAnimatedCardComponentExpirationDate()

        /**
         * appendToEnd chooses where the slash is placed in the expiration text.
         */
        fun appendSlashToExpirationDate(appendToEnd: Boolean)

        /**
         * Takes AnimatedCardFieldState, a separate type from the CardFieldState that CardFormView
         * receives.
         */
        fun onStateChanged(state: AnimatedCardFieldState)

        fun setCardScannerVisible(visible: Boolean)

        fun showCardHolderField()

        fun showSecurityCodeField()
    }
}
