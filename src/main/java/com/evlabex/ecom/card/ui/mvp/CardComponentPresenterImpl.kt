/*
 * Presenter that turns card-form field events into validity flags and passes most view commands
 * straight to the card form component. Field events come in through onStateChanged and go to an
 * inner listener. In security-code-only mode that listener filters them, then relays them to the
 * form view and updates per-field flags. After each accepted event, the card number, expiration
 * and security-code flags together decide whether CARD_VALID is sent and whether areCardDataValid
 * is set on the component state. That state object is read once at construction and then changed
 * in place through areCardDataValid and cardType.
 */
package com.evlabex.ecom.card.ui.mvp

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.evlabex.ecom.card.ui.cardform.CardFieldState
import com.evlabex.ecom.card.ui.cardform.CardFormComponent
import com.evlabex.ecom.card.ui.cardform.CardFormComponentState
import com.evlabex.ecom.card.ui.cardform.InputFormsStateChangedListener
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.cardbrand.CardType
import java.io.Serializable

internal class CardComponentPresenterImpl(
    private val cardFormComponent: CardFormComponent, private val formView: CardFormView
) : CardComponentPresenter, Serializable {

    /**
     * Captured once in init. Every later read and write goes through this reference rather than
     * through a new read of cardFormComponent.state.
     */
    private val cardFormComponentState: CardFormComponentState
    /**
     * The per-field flags start false and change only on their matching events, so a field that
     * never reported valid counts as invalid.
     */
    private var isCardValid: Boolean = false
    private var isExpirationDateValid: Boolean = false
    private var isExpirationMonthValid: Boolean = false
    private var isExpirationYearValid: Boolean = false
    private var isSecurityCodeValid: Boolean = false
    private var inputFormsStateChangedListener: InputFormsStateChangedListener? = null

    /**
     * True when the component's full width is larger than its visible width. For example,
     * fullWidth 400 and componentWidth 320 gives true, while 320 and 320 gives false.
     */
    private val isCardNumberPaddingEnabled: Boolean
        get() = cardFormComponent.fullWidth > cardFormComponent.componentWidth

    /**
     * The listener is built here so that onStateChanged works right after construction; the
     * non-null assertion there relies on it.
     */
    init {
        this.cardFormComponentState = cardFormComponent.state
        setupStateChangedListener()
    }

    private fun setupStateChangedListener() {
        // Outside security-code-only mode every event passes the filter. Inside it, only the four
        // security-code focus, incomplete and valid events pass, so an event such as
        // CARD_NUMBER_VALID is dropped and leaves every flag untouched.
        inputFormsStateChangedListener = object : InputFormsStateChangedListener {
            override fun onStateChanged(event: CardFieldState) {
                // In security-code-only mode only security code events are processed
                if (!cardFormComponentState.isSecurityCodeOnly || cardFormComponentState.isSecurityCodeOnly && (
                            event == CardFieldState.SECURITY_CODE_FORM_FOCUS_GAINED
                                    || event == CardFieldState.SECURITY_CODE_FORM_FOCUS_LOST
                                    || event == CardFieldState.SECURITY_CODE_INCOMPLETE
                                    || event == CardFieldState.SECURITY_CODE_VALID
                            )
                ) {
                    // SECURITY_CODE_NOT_REQUIRED is never relayed to the view; it only marks the
                    // security code as satisfied below.
                    if (event != CardFieldState.SECURITY_CODE_NOT_REQUIRED) {
                        sendEvent(event)
                    }

                    when (event) {
                        CardFieldState.CARD_NUMBER_VALID -> isCardValid = true
                        // An unsupported brand makes the number invalid in the same way as an
                        // incomplete or invalid number.
                        CardFieldState.CARD_BRAND_UNSUPPORTED, CardFieldState.CARD_NUMBER_INCOMPLETE, CardFieldState.CARD_NUMBER_INVALID -> isCardValid =
                            false
                        CardFieldState.CARD_BRAND_SUPPORTED -> {
                        }
                        CardFieldState.CARD_NUMBER_FORM_FOCUS_GAINED -> {
                        }
                        CardFieldState.CARD_NUMBER_FORM_FOCUS_LOST -> {
                        }
                        CardFieldState.EXPIRATION_MONTH_VALID -> isExpirationMonthValid = true
                        CardFieldState.EXPIRATION_MONTH_INCOMPLETE -> isExpirationMonthValid = false
                        CardFieldState.EXPIRATION_YEAR_VALID -> isExpirationYearValid = true
                        CardFieldState.EXPIRATION_YEAR_INCOMPLETE -> isExpirationYearValid =
                            false
                        CardFieldState.SECURITY_CODE_VALID -> {
                            isSecurityCodeValid = true
                            // In security-code-only mode a valid code alone makes the card data
                            // valid. Otherwise this sets false, and the combined check below
                            // overwrites it on the same event.
                            cardFormComponentState.areCardDataValid = cardFormComponentState.isSecurityCodeOnly
                        }
                        CardFieldState.SECURITY_CODE_INCOMPLETE -> {
                            isSecurityCodeValid = false
                            cardFormComponentState.areCardDataValid = false
                        }
                        CardFieldState.SECURITY_CODE_FORM_FOCUS_GAINED -> {
                        }
                        CardFieldState.SECURITY_CODE_FORM_FOCUS_LOST -> {
                        }
                        // An absent security code counts as valid, so the combined check can still
                        // pass.
                        CardFieldState.SECURITY_CODE_NOT_REQUIRED -> isSecurityCodeValid = true
                        else -> {
                        }
                    }
                    // Recomputed on every accepted event. The expiration form's own check, with
                    // notification on, runs only when both the month and year flags are true,
                    // because && short-circuits.
                    isExpirationDateValid =
                        isExpirationMonthValid && isExpirationYearValid && checkExpirationDateValidity(
                            true
                        )

                    // Skipped in security-code-only mode, where the SECURITY_CODE_VALID and
                    // SECURITY_CODE_INCOMPLETE branches set card-data validity.
                    if (!cardFormComponentState.isSecurityCodeOnly) {
                        // CARD_VALID is sent again on every event while all three flags stay true,
                        // not only when they first become true.
                        if (isCardValid && isExpirationDateValid && isSecurityCodeValid) {
                            sendEvent(CardFieldState.CARD_VALID)
                            cardFormComponentState.areCardDataValid = true
                        } else {
                            cardFormComponentState.areCardDataValid = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to the expiration date form and passes the notification flag through unchanged.
     */
    private fun checkExpirationDateValidity(sendNotification: Boolean): Boolean {
        return cardFormComponent.expirationDateForm.checkExpirationDateValidity(sendNotification)
    }

    /**
     * Every event that reaches the form view goes through here.
     */
    private fun sendEvent(state: CardFieldState) {
        formView.onEvent(state)
    }

    /**
     * Outside entry point for field events. It routes them into the filtering listener built in
     * init.
     */
    override fun onStateChanged(event: CardFieldState) {
        inputFormsStateChangedListener!!.onStateChanged(event)
    }

    /**
     * Only VISA is switched to VISA_LONG. The jump-to-expiration and max-length flags are cleared,
     * the long Visa setting in CardTypeUtil is turned on, and the number field is refreshed last.
     * For VISA_LONG only the jump flag is cleared, and any other type is left alone.
     */
    override fun changeVisaIntoLongVisa() {
        if (cardFormComponentState.cardType == CardType.VISA) {
            cardFormComponentState.isCanJumpToExpirationDateField = false
            cardFormComponentState.isMaxLengthReached = false
            CardTypeUtil.setLongVisa(true)

            cardFormComponentState.cardType = CardType.VISA_LONG

            cardFormComponent.cardForm.refreshCardNumberField()
        } else if (cardFormComponentState.cardType == CardType.VISA_LONG) {
            cardFormComponentState.isCanJumpToExpirationDateField = false
        }
    }

    /**
     * The keyboard request is posted on the view itself and runs after delay milliseconds, with
     * the input method service looked up when it runs.
     */
    override fun showKeyboard(view: View, delay: Int) {
        view.postDelayed({
            val keyboard =
                cardFormComponent.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(view, 0)
        }, delay.toLong())
    }

    override fun prepareSecurityCodeLabel() {
        cardFormComponent.prepareSecurityCodeLabel()
    }

    override fun showExpirationDateForm(requestFocus: Boolean, expirationYearRequestFocus: Boolean) {
        cardFormComponent.showExpirationDateForm(requestFocus, expirationYearRequestFocus)
    }

    override fun hideSecurityCodeIcon() {
        cardFormComponent.hideSecurityCodeIcon()
    }

    override fun clearSecurityCodeForm() {
        cardFormComponent.clearSecurityCodeForm()
    }

    override fun selectExpirationMonth() {
        // The month is selected only while the month field is shown.
        if (cardFormComponent.isExpirationMonthShown)
            cardFormComponent.selectExpirationMonth()
    }

    override fun hideExpirationDateForm() {
        cardFormComponent.hideExpirationDateForm()
    }

    override fun hideSecurityCodeForm() {
        cardFormComponent.hideSecurityCodeForm()
    }

    override fun disableCardNumberPadding() {
        // Padding is removed only when the content fits. enableCardNumberPadding, by contrast,
        // also adds padding when the expiration wrapper is visible.
        if (!isCardNumberPaddingEnabled)
            cardFormComponent.disableCardNumberPadding()
    }

    override fun enableCardNumberPadding() {
        if (isCardNumberPaddingEnabled || cardFormComponent.isExpirationDateWrapperVisible)
            cardFormComponent.enableCardNumberPadding()
    }

    override fun setTextColorForExpirationDateFields() {
        cardFormComponent.setTextColorForExpirationDateFields()
    }

    override fun checkIfCardSecurityCodeHidden() {
        // A hidden security code is shown with focus; a security code that is already shown just
        // receives focus.
        if (cardFormComponent.isCardSecurityCodeHidden)
            showSecurityCodeForm(true)
        else
            cardFormComponent.securityCodeRequestFocus()
    }

    override fun showCardNumberForm(requestFocus: Boolean) {
        cardFormComponent.showCardNumberForm(requestFocus)
    }

    override fun showSecurityCodeForm(requestFocus: Boolean) {
        cardFormComponent.showSecurityCodeForm(requestFocus)
    }

    override fun cardNumberRequestFocus() {
        cardFormComponent.cardNumberRequestFocus()
    }

    override fun selectCardSecurityCode() {
        if (cardFormComponent.isCardSecurityCodeVisible){
            cardFormComponent.selectCardSecurityCode()
        }
    }

    override fun showSecurityCodeIcon() {
        cardFormComponent.showSecurityCodeIcon()
    }

    /**
     * Shows the icon without checking whether it is hidden.
     */
    override fun showCardSecurityCodeIconIfHidden() {
        cardFormComponent.showSecurityCodeIcon()
    }

    /**
     * Shows the expiration form again without focus, but only when its wrapper is visible and the
     * form is not in security-code-only mode.
     */
    override fun checkIfExpirationDateWrapperVisible() {
        if (cardFormComponent.isExpirationDateWrapperVisible) {
            if (!cardFormComponentState.isSecurityCodeOnly)
                showExpirationDateForm(false, false)
        }
    }

    /**
     * In security-code-only mode, padding and both forms are set up 50 ms later on a new Handler,
     * and focus goes to the security code. Otherwise padding is adjusted at once. In both cases a
     * scroll to the left follows 250 ms after this call.
     */
    override fun onUIInitialized() {
        if (cardFormComponentState.isSecurityCodeOnly) {
            val handler = Handler()
            handler.postDelayed({
                adjustCardNumberPadding()
                cardFormComponent.showExpirationDateForm(false, false)
                cardFormComponent.showSecurityCodeForm(true)
            }, 50)
        } else {
            adjustCardNumberPadding()
        }
        smoothScrollLeft()
    }

    private fun smoothScrollLeft() {
        Handler().postDelayed({ cardFormComponent.smoothScrollLeft() }, 250)

    }

    /**
     * Picks padding from the width comparison: enabled when the content is wider than the
     * component, disabled otherwise.
     */
    private fun adjustCardNumberPadding() {
        if (isCardNumberPaddingEnabled) {
            cardFormComponent.enableCardNumberPadding()
        } else if (!isCardNumberPaddingEnabled) {
            cardFormComponent.disableCardNumberPadding()
        }
    }

    /**
     * Shows the expiration form again without focus whenever the security code field is visible.
     */
    override fun checkIfCardSecurityCodeIsVisible() {
        if (cardFormComponent.isCardSecurityCodeVisible) {
            showExpirationDateForm(false, false)
        }
    }

    override fun fullScrollLeft() {
        cardFormComponent.fullScrollLeft()
    }

    override fun onScanButtonClicked() {
        cardFormComponent.onScanButtonClicked()

    }

    /**
     * The scanned date text is passed on unchanged.
     */
    override fun setExpDateFromScanner(expDate: String) {
        cardFormComponent.setExpDateFromScanner(expDate)
    }

    override fun hideScanButton() {
        cardFormComponent.hideScanButton()
    }

    override fun showScanButton() {
        cardFormComponent.showScanButton()
    }
}
