/*
 * Configures the shared BaseCardPresenter for the animated card form. It passes the view, the
 * supported brands and the brand-selection flag up to the base class, and answers the base class's
 * feature queries with fixed values or constructor values. The stored token decides the form's
 * mode: without a token every input field is shown, and with one only the security code is
 * required.
 */
package com.evlabex.ecom.card.ui.mvp

import android.content.Intent
import com.evlabex.ecom.cardbrand.CardType

class AnimatedCardFieldPresenter(private val mView: CardMVP.AnimatedView,
                                 private val token: String?,
                                 private val maskedCardNumber: String?,
                                 private val supportedCardBrands: Set<CardType>,
                                 private val isCardHolderRequired: Boolean,
                                 mRequireCardBrandSelection: Boolean) :
        BaseCardPresenter(mView, supportedCardBrands, mRequireCardBrandSelection) {

    override fun onCardDataValidated(
        accountNumber: String?,
        accountHolderName: String?,
        securityCode: String?,
        cardType: String?,
        expirationMonth: String?,
        expirationYear: String?
    ) {
    }

    override fun getRequestedAmount(): String? {
        return ""
    }

    override fun isAnimatedCardView(): Boolean {
        return true
    }

    override fun isHeaderViewEnabled(): Boolean {
        return true
    }

    override fun isTransactionReferenced(): Boolean {
        return false
    }

    override fun isCardHolderRequired(): Boolean {
        return isCardHolderRequired
    }

    /**
     * This is always the inverse of isSecurityCodeRequired below, because both depend only on
     * whether a token was passed in.
     */
    override fun showAllInputFields(): Boolean {
        return token == null
    }

    override fun isSecurityCodeRequired(): Boolean {
        return token != null
    }

    /**
     * The token and the masked card number are handed back exactly as the constructor received
     * them.
     */
    override fun getToken(): String? = token

    override fun customTabsFinished(userCanceled: Boolean?) {
        TODO("not implemented")
    }

    override fun webviewFinished(resultCodeOk: Boolean, data: Intent?) {
        TODO("not implemented")
    }

    override fun otpFinished(data: Intent?) {
        TODO("not implemented")
    }

    override fun getMaskedCardNumber():String? = maskedCardNumber
}
