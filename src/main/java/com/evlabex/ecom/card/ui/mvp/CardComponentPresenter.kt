/*
 * Declares the operations a card form component offers. They cover showing, hiding and focusing
 * the card number, expiration date and security code fields, controlling the scan button, keyboard
 * and card number padding, and receiving field state changes through onStateChanged. Several show
 * methods take flags that decide whether the shown field also takes focus.
 */
package com.evlabex.ecom.card.ui.mvp

import android.view.View
import com.evlabex.ecom.card.ui.cardform.CardFieldState

interface CardComponentPresenter {

    fun setExpDateFromScanner(expDate: String)

    fun fullScrollLeft()

    fun changeVisaIntoLongVisa()

    fun clearSecurityCodeForm()

    fun showKeyboard(view: View, delay: Int)

    fun enableCardNumberPadding()

    fun disableCardNumberPadding()

    fun cardNumberRequestFocus()

    fun showSecurityCodeForm(requestFocus: Boolean)

    fun hideSecurityCodeForm()

    fun showScanButton()

    fun hideScanButton()

    fun onUIInitialized()

    fun showExpirationDateForm(requestFocus: Boolean, expirationYearRequestFocus: Boolean)

    fun hideExpirationDateForm()

    fun checkIfExpirationDateWrapperVisible()

    fun selectExpirationMonth()

    fun setTextColorForExpirationDateFields()

    fun showCardNumberForm(requestFocus: Boolean)

    fun onScanButtonClicked()

    fun checkIfCardSecurityCodeIsVisible()

    fun checkIfCardSecurityCodeHidden()

    fun showCardSecurityCodeIconIfHidden()

    fun prepareSecurityCodeLabel()

    fun showSecurityCodeIcon()

    fun hideSecurityCodeIcon()

    fun selectCardSecurityCode()

    fun onStateChanged(state: CardFieldState)
}
