/*
 * Wraps one security code text field and its wrapper group, and reports the field's progress to a
 * CardComponentPresenter as CardFieldState values. The card type in the shared
 * CardFormComponentState sets both the allowed length and the hint, so prepareSecurityCodeLabel
 * needs that card type to be set first. The text and focus listeners, and the show and clear
 * methods, all use mState and the presenter, which only the three-argument constructor assigns.
 * Hiding uses INVISIBLE rather than GONE, and several visibility checks below rely on that to
 * decide whether a state change is reported.
 */
package com.evlabex.ecom.card.ui.cardform

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.ui.mvp.CardComponentPresenter
import com.evlabex.ecom.card.ui.widgets.CatchDeleteEditText
import com.evlabex.ecom.card.ui.widgets.DeletePressedListener
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.util.AnimationHelper

class SecurityCodeForm : RelativeLayout {

    /**
     * Assigned in initViews from the inflated layout; every later access unwraps it with !!, so it
     * must not be used before inflation.
     */
    var cardSecurityCodeView: CatchDeleteEditText? = null
        private set
    private var mSecurityCodeWrapper: ViewGroup? = null
    private lateinit var mState: CardFormComponentState
    private lateinit var mCardComponentPresenter: CardComponentPresenter

    val cardSecurityCode: String
        get() = cardSecurityCodeView!!.text.toString()

    val isCardSecurityCodeVisible: Boolean
        get() = cardSecurityCodeView!!.visibility == View.VISIBLE

    /**
     * Checks for INVISIBLE only, so a GONE field would count as neither visible nor hidden.
     */
    val isCardSecurityCodeHidden: Boolean
        get() = cardSecurityCodeView!!.visibility == View.INVISIBLE

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    /**
     * Only this constructor sets mState and the presenter; a form built with any other constructor
     * cannot attach the listeners below or call the methods that report to the presenter.
     */
    constructor(context: Context, state: CardFormComponentState, cardComponentPresenter: CardComponentPresenter) : super(context) {
        this.mState = state
        this.mCardComponentPresenter = cardComponentPresenter
        init(null)
    }

    private fun init(attrs: AttributeSet?) {
        // Inflating with this as the root attaches the layout's children here, which is what lets
        // initViews find them by id afterwards.
        inflate(getContext(), R.layout.wd_ecom_widget_security_code_form, this)
        initViews()
    }

    fun setCatchDeleteListener(deleteListener: DeletePressedListener) {
        cardSecurityCodeView!!.setOnCatchDeleteListener(deleteListener)
    }

    private fun initViews() {
        cardSecurityCodeView = findViewById<CatchDeleteEditText>(R.id.paymentsdk_cc_form_sec_code)
        mSecurityCodeWrapper = findViewById<ViewGroup>(R.id.paymentsdk_cc_form_sec_code_wrapper)
        // The slower appearing transition animates the wrapper when showSecurityCodeForm makes it
        // visible.
        mSecurityCodeWrapper!!.layoutTransition = AnimationHelper.getLayoutTransitionWithSlowerAppearing()
    }

    fun showAllFields() {
        cardSecurityCodeView!!.visibility = View.VISIBLE
    }

    fun setupOnTouchListener(inputFieldsTouchListener: View.OnTouchListener) {
        cardSecurityCodeView!!.setOnTouchListener(inputFieldsTouchListener)
    }

    fun setupTextChangedListener() {
        cardSecurityCodeView!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {

                // Typing into a field that is not visible reveals it without moving focus.
                if (editable.isNotEmpty()) {
                    if (cardSecurityCodeView!!.visibility != View.VISIBLE) {
                        showSecurityCodeForm(false)
                    }
                }

                val cardType = mState.cardType
                // Complete means the length equals the card type's code length: with a length of
                // 3, "123" reports VALID and hides the icon, while "12" shows the icon and reports
                // INCOMPLETE. With no card type the code is never valid.
                if (cardType != null && editable.length == cardType.getSecurityCodeLength()) {
                    mCardComponentPresenter.onStateChanged(CardFieldState.SECURITY_CODE_VALID)
                    mCardComponentPresenter.hideSecurityCodeIcon()
                } else if (editable.isEmpty()) {
                    // An empty field reports INCOMPLETE only while visible, so clearing a hidden
                    // field stays silent.
                    if (cardSecurityCodeView!!.visibility == View.VISIBLE) {
                        mCardComponentPresenter.onStateChanged(CardFieldState.SECURITY_CODE_INCOMPLETE)
                    }
                } else {
                    mCardComponentPresenter.showCardSecurityCodeIconIfHidden()
                    mCardComponentPresenter.onStateChanged(CardFieldState.SECURITY_CODE_INCOMPLETE)
                }

            }
        })
    }

    fun setupFocusListener() {
        cardSecurityCodeView!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (cardSecurityCodeView!!.visibility == View.VISIBLE) {
                if (hasFocus) {
                    mCardComponentPresenter.showSecurityCodeIcon()
                    mCardComponentPresenter.showKeyboard(cardSecurityCodeView!!, 200)
                    mCardComponentPresenter.onStateChanged(CardFieldState.SECURITY_CODE_FORM_FOCUS_GAINED)
                } else {
                    mCardComponentPresenter.hideSecurityCodeIcon()
                    mCardComponentPresenter.onStateChanged(CardFieldState.SECURITY_CODE_FORM_FOCUS_LOST)
                }
            } else {
                // a hidden security code field hands focus back to the card number
                mCardComponentPresenter.cardNumberRequestFocus()
            }
        }
    }

    fun showSecurityCodeForm(requestFocus: Boolean) {
        // The presenter checks the expiration date wrapper before the code field and its wrapper
        // are revealed.
        mCardComponentPresenter.checkIfExpirationDateWrapperVisible()
        cardSecurityCodeView!!.visibility = View.VISIBLE
        mSecurityCodeWrapper!!.visibility = View.VISIBLE
        if (requestFocus) {
            cardSecurityCodeView!!.requestFocus()
        }
    }

    fun clearAllFields() {
        if (cardSecurityCodeView != null) {
            // Hiding before clearing means the text watcher sees an invisible, empty field and
            // reports no state change.
            cardSecurityCodeView!!.visibility = View.INVISIBLE
        }
        if (cardSecurityCodeView != null) {
            cardSecurityCodeView!!.setText("")
        }
    }

    fun setCustomTextSize(size: Int) {
        cardSecurityCodeView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun setCustomTextColor(colorID: Int) {
        // Takes a color resource id, not a color value.
        cardSecurityCodeView!!.setTextColor(resources.getColor(colorID))
    }

    fun setCustomHintColor(colorID: Int) {
        cardSecurityCodeView!!.setHintTextColor(resources.getColor(colorID))
    }

    fun securityCodeWrapperRequestFocus() {
        // The wrapper is made focusable so it can take focus itself instead of the code field.
        mSecurityCodeWrapper!!.isFocusable = true
        mSecurityCodeWrapper!!.isFocusableInTouchMode = true
        mSecurityCodeWrapper!!.requestFocus()
    }

    fun securityCodeClearFocus() {
        cardSecurityCodeView!!.clearFocus()
    }

    fun prepareSecurityCodeLabel() {
        setMaxLengthForSecurityCode()
        // Needs mState.cardType to be set; the hint comes from that card type's resource id.
        cardSecurityCodeView!!.hint = context.getString(mState.cardType!!.getSecurityCodeHintId())
    }

    private fun setMaxLengthForSecurityCode() {
        // Replaces any existing input filters with a single length filter for the current card
        // type.
        cardSecurityCodeView!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(mState.cardType!!.getSecurityCodeLength()))
    }

    fun clearSecurityCodeForm() {
        // Nothing is reported when the field is already empty; otherwise INCOMPLETE is sent only
        // while visible.
        if (cardSecurityCodeView!!.length() > 0) {
            cardSecurityCodeView!!.setText("")
            if (cardSecurityCodeView!!.visibility == View.VISIBLE) {
                mCardComponentPresenter.onStateChanged(CardFieldState.SECURITY_CODE_INCOMPLETE)
            }
        }
    }

    fun hideSecurityCodeForm() {
        // Text is cleared while the field is still visible, so an attached text watcher reports
        // INCOMPLETE before the field is hidden, the opposite order to clearAllFields.
        if (cardSecurityCodeView!!.length() > 0) {
            cardSecurityCodeView!!.setText("")
        }
        cardSecurityCodeView!!.visibility = View.INVISIBLE
    }

    fun securityCodeRequestFocus() {
        cardSecurityCodeView!!.requestFocus()
    }

    fun selectCardSecurityCode() {
        cardSecurityCodeView!!.requestFocus()
        // Places the cursor after the last character.
        cardSecurityCodeView!!.setSelection(cardSecurityCodeView!!.length())
    }

    fun getFocus() {
        cardSecurityCodeView!!.requestFocus()
    }
}
