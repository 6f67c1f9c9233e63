/*
 * Collects a payment card's number, expiry date, security code and holder name in one inflated
 * layout, with a ViewPager switching which field's page is shown. Focus, text, editor-action and
 * delete-key events from the fields go to an AnimatedCardListener, which handles navigation and
 * validation and calls back into the public show, set, error and clear methods here. That listener
 * must be assigned before any field event fires, and text watchers exist only after
 * initializeTextChangedListeners has been called. The security-code-only flag and the hidden card
 * holder flag limit which fields can be navigated to and whether the holder counts in validation.
 */
package com.evlabex.ecom.card.ui.widgets

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.ui.cardform.animated.AnimatedCardFieldState
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.ui.helper.KeyboardHelper

/**
 * Complex component that handles card input data -
 *
 *  *  card number
 *  *  expiration date
 *  *  security code
 *  *  card holder
 *
 */
class CardInputDataComponent : RelativeLayout, DeletePressedListener {


    /**
     * Receives every field event. The XML constructors never assign it, so it must be set before
     * the user focuses or types in a field, or the lateinit access throws.
     */
    lateinit var mAnimatedCardListener: AnimatedCardListener

    /**
     * Read by initAdapter during construction (only the listener constructor sets it early
     * enough), and later by the focus, editor, delete and show handlers, which skip navigation to
     * the other fields while it is true.
     */
    var mIsSecurityCodeOnly: Boolean = false

    /**
     * Set only by hideCardHolder. Once true, validation is told the holder is not required and
     * showCardHolderField does nothing.
     */
    private var hideCardHolder: Boolean = false

    /**
     * Sentinel meaning no color has been resolved yet. init replaces all three colors below with
     * resource colors.
     */
    private var NOT_SET = -999

    private var mTextColor = NOT_SET
    private var mSelectedHintColor = NOT_SET
    private var mHintColor = NOT_SET

    lateinit var cardNumber: EditText
        private set

    private lateinit var mCardExpDate: CatchDeleteEditText
    private lateinit var mCardSecurityCode: CatchDeleteEditText
    private lateinit var mCardHolder: CatchDeleteEditText

    private lateinit var mInputFieldsWrapper: ViewPager

    private lateinit var mCardNumberErrorLabelLayout: ErrorLabelLayout
    private lateinit var mExpDateErrorLabelLayout: ErrorLabelLayout
    private lateinit var mSecCodeErrorLabelLayout: ErrorLabelLayout
    private lateinit var mCardHolderErrorLabelLayout: ErrorLabelLayout

    /**
     * Mirrors the max length last given to setLengthForSecurityCodeField. A value of 0 makes Next
     * on the expiry field go to the holder instead of the security code.
     */
    private var securityCodeLength = 4
    private lateinit var mCardHolderLabel: TextView
    private lateinit var mCardNumberLabel: TextView
    private lateinit var mExpDateLabel: TextView
    private lateinit var mSecCodeLabel: TextView

    val cardNumberAsText: String
        get() = cardNumber.text.toString()

    val expDateAsText: String
        get() = mCardExpDate.text.toString()

    val cardHolderAsText: String
        get() = mCardHolder.text.toString()

    val securityCodeAsText: String
        get() = mCardSecurityCode.text.toString()

    /**
     * Declared nullable, but each getter returns the bound lateinit view, which is set once init
     * has run.
     */
    val expDate: EditText?
        get() = mCardExpDate

    val cardHolder: EditText?
        get() = mCardHolder

    val securityCode: EditText?
        get() = mCardSecurityCode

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
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context,
        attrs,
        defStyleAttr,
        defStyleRes) {
        init(attrs)
    }

    /**
     * Assigns the listener and mode before init, so initAdapter already sees security-code-only
     * mode and opens on the security code page.
     */
    constructor(
        context: Context,
        animatedCardListener: AnimatedCardListener,
        isSecurityCodeOnly: Boolean
    ) : super(context) {
        mAnimatedCardListener = animatedCardListener
        mIsSecurityCodeOnly = isSecurityCodeOnly
        init(null)
    }

    /**
     * Order matters: the layout must be inflated before findViewById, the colors must be read
     * before initAdapter because its final updateLabels call uses them, and the views must be
     * bound before any listener is attached.
     */
    private fun init(attrs: AttributeSet?) {
        inflate(context, R.layout.wd_ecom_v_card_animated_input, this)
        mTextColor = resources.getColor(R.color.wd_ecom_color_main)
        mSelectedHintColor = resources.getColor(R.color.wd_ecom_color_main_alpha80)
        mHintColor = resources.getColor(R.color.wd_ecom_color_main_alpha40)

        initViews()
        initAdapter()

        setupCatchDeleteListeners()
        setupEditorActionListeners()
        setupFocusChangedListeners()

    }

    /**
     * Sends all four current values to the listener, with a flag saying whether the holder is
     * required. For example, after hideCardHolder the last argument is false.
     */
    private fun checkCardValidity() {
        mAnimatedCardListener.validateCard(
            cardNumberAsText,
            expDateAsText,
            securityCodeAsText,
            cardHolderAsText,
            !hideCardHolder
        )
    }

    /**
     * Each field uses the same pattern. On focus loss it reports the lost state and validates only
     * that field. On focus gain it reports the gained state, moves the pager to the field's page
     * if it isn't shown yet, and notifies selection. In both cases it then revalidates the whole
     * card.
     */
    private fun setupFocusChangedListeners() {
        cardNumber.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    mAnimatedCardListener.onStateChanged(AnimatedCardFieldState.CARD_NUMBER_FORM_FOCUS_LOST)

                    mAnimatedCardListener.validateCardNumber(cardNumber.text.toString())
                }

                if (hasFocus) {
                    mAnimatedCardListener.onStateChanged(AnimatedCardFieldState.CARD_NUMBER_FORM_FOCUS_GAINED)
                    // The guard avoids setting the current item again when the page already
                    // matches, for instance when the pager was moved first by a show method.
                    if (mInputFieldsWrapper.currentItem != CardInputsAdapter.POSITION_CARD_NUMBER) {
                        mInputFieldsWrapper.currentItem = CardInputsAdapter.POSITION_CARD_NUMBER
                    }
                    mAnimatedCardListener.cardNumberFieldSelected()
                }
                checkCardValidity()
            }
        }

        mCardExpDate.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    mAnimatedCardListener.onStateChanged(AnimatedCardFieldState.EXPIRATION_DATE_FORM_FOCUS_LOST)

                    mAnimatedCardListener.validateCardExpDate(mCardExpDate.text.toString())
                }
                if (hasFocus) {
                    mAnimatedCardListener.onStateChanged(AnimatedCardFieldState.EXPIRATION_DATE_FORM_FOCUS_GAINED)

                    if (mInputFieldsWrapper.currentItem != CardInputsAdapter.POSITION_EXP_DATE) {
                        mInputFieldsWrapper.currentItem = CardInputsAdapter.POSITION_EXP_DATE
                    }
                    mAnimatedCardListener.expDateFieldSelected()
                }
                checkCardValidity()
            }
        }

        mCardSecurityCode.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    mAnimatedCardListener.onStateChanged(AnimatedCardFieldState.SECURITY_CODE_FORM_FOCUS_LOST)

                    mAnimatedCardListener.validateSecurityCode(mCardSecurityCode.text.toString())
                }
                if (hasFocus) {
                    mAnimatedCardListener.onStateChanged(AnimatedCardFieldState.SECURITY_CODE_FORM_FOCUS_GAINED)

                    if (mInputFieldsWrapper.currentItem != CardInputsAdapter.POSITION_SEC_CODE) {
                        mInputFieldsWrapper.currentItem = CardInputsAdapter.POSITION_SEC_CODE
                    }
                    // In security-code-only mode the selection callback is skipped, so the
                    // listener is not told to move through the card fields.
                    if (!mIsSecurityCodeOnly) {
                        mAnimatedCardListener.securityCodeFieldSelected()
                    }
                }

                checkCardValidity()
            }
        }

        mCardHolder.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    mAnimatedCardListener.onStateChanged(AnimatedCardFieldState.CARD_HOLDER_FORM_FOCUS_LOST)
                    mAnimatedCardListener.validateCardHolder(mCardHolder.text.toString())
                }
                if (hasFocus) {
                    mAnimatedCardListener.onStateChanged(AnimatedCardFieldState.CARD_HOLDER_FORM_FOCUS_GAINED)

                    if (mInputFieldsWrapper.currentItem != CardInputsAdapter.POSITION_CARD_HOLDER) {
                        mInputFieldsWrapper.currentItem = CardInputsAdapter.POSITION_CARD_HOLDER
                    }
                    mAnimatedCardListener.cardHolderFieldSelected()
                }

                checkCardValidity()
            }
        }
    }

    /**
     * Sets up the pager and then syncs the label colors to whichever page is current, since
     * onPageSelected is not called for the starting page.
     */
    private fun initAdapter() {
        val cardsAdapter = CardInputsAdapter()
        mInputFieldsWrapper.setClipToPadding(false)
        // Keeps up to three pages on each side of the current page alive, so pages among the four
        // field positions used here stay created while switching.
        mInputFieldsWrapper.offscreenPageLimit = 3
        mInputFieldsWrapper.adapter = cardsAdapter
        mInputFieldsWrapper.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Highlights the selected field's label whenever the user or code changes the page.
            override fun onPageSelected(position: Int) {
                updateLabels(position)
                when (position) {
                    CardInputsAdapter.POSITION_CARD_NUMBER -> {
                    }
                    CardInputsAdapter.POSITION_EXP_DATE -> {
                    }
                    CardInputsAdapter.POSITION_SEC_CODE -> {
                    }
                    CardInputsAdapter.POSITION_CARD_HOLDER -> {
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // With the listener constructor in security-code-only mode, starts on the security code
        // page. With the XML constructors the flag is still false at this point, so the pager
        // keeps its default item.
        if (mIsSecurityCodeOnly) {
            mInputFieldsWrapper.currentItem = CardInputsAdapter.POSITION_SEC_CODE
        }

        updateLabels(mInputFieldsWrapper.currentItem)
    }

    /**
     * Each label is highlighted while the adapter's page for its field is selected.
     */
    private fun updateLabels(position: Int) {
        // For example, at POSITION_EXP_DATE only the expiry label gets the 80% alpha color and the
        // other three get the 40% alpha color.
        mCardNumberLabel.setTextColor(if (position == CardInputsAdapter.POSITION_CARD_NUMBER) mSelectedHintColor else mHintColor)
        mExpDateLabel.setTextColor(if (position == CardInputsAdapter.POSITION_EXP_DATE) mSelectedHintColor else mHintColor)
        mSecCodeLabel.setTextColor(if (position == CardInputsAdapter.POSITION_SEC_CODE) mSelectedHintColor else mHintColor)
        mCardHolderLabel.setTextColor(if (position == CardInputsAdapter.POSITION_CARD_HOLDER) mSelectedHintColor else mHintColor)
    }

    /**
     * Binds the fields from the inflated layout. The card number field is a plain EditText, while
     * the other three are CatchDeleteEditText so they can report delete presses.
     */
    private fun initViews() {
        mInputFieldsWrapper =
            findViewById<ViewPager>(R.id.paymentsdk_v_card_input_wrapper)
        cardNumber =
            findViewById<EditText>(R.id.paymentsdk_card_number)
        mCardHolder =
            findViewById<CatchDeleteEditText>(R.id.paymentsdk_card_holder)
        mCardExpDate =
            findViewById<CatchDeleteEditText>(R.id.paymentsdk_card_year)
        mCardSecurityCode =
            findViewById<CatchDeleteEditText>(R.id.paymentsdk_card_sc)
        mCardNumberErrorLabelLayout =
            findViewById<ErrorLabelLayout>(R.id.paymentsdk_card_number_error_layout)
        mExpDateErrorLabelLayout =
            findViewById<ErrorLabelLayout>(R.id.paymentsdk_exp_date_error_layout)
        mSecCodeErrorLabelLayout =
            findViewById<ErrorLabelLayout>(R.id.paymentsdk_card_sc_error_layout)
        mCardHolderErrorLabelLayout =
            findViewById<ErrorLabelLayout>(R.id.paymentsdk_card_holder_error_layout)
        mCardNumberLabel =
            findViewById<TextView>(R.id.paymentsdk_card_number_label)
        mExpDateLabel =
            findViewById<TextView>(R.id.paymentsdk_exp_date_label)
        mSecCodeLabel =
            findViewById<TextView>(R.id.paymentsdk_card_sc_label)
        mCardHolderLabel =
            findViewById<TextView>(R.id.paymentsdk_card_holder_label)

        // Applies the default maximum of 4 characters. This replaces any input filters the layout
        // gave the security code field.
        setLengthForSecurityCodeField(4)
    }

    /**
     * Only the expiry, security code and holder fields report delete presses. The card number
     * field has no earlier field to go back to.
     */
    private fun setupCatchDeleteListeners() {
        val deletePressedListener = this
        mCardHolder.setOnCatchDeleteListener(deletePressedListener)
        mCardExpDate.setOnCatchDeleteListener(deletePressedListener)
        mCardSecurityCode.setOnCatchDeleteListener(deletePressedListener)
    }

    /**
     * Handles the keyboard's Next action. Each handler asks the listener to select the next field
     * instead of moving focus itself, and returns true so the keyboard's default focus move does
     * not also happen.
     */
    private fun setupEditorActionListeners() {
        cardNumber.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mAnimatedCardListener.expDateFieldSelected()
                    handled = true
                }
                return handled
            }
        })
        mCardExpDate.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    handled = true
                    // Skips the security code when its length was set to 0 and goes straight to
                    // the holder.
                    if (securityCodeLength != 0) {
                        mAnimatedCardListener.securityCodeFieldSelected()
                    } else {
                        mAnimatedCardListener.cardHolderFieldSelected()
                    }
                }
                return handled
            }
        })

        mCardSecurityCode.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    handled = true
                    // In security-code-only mode Next is still consumed but leads nowhere.
                    if (!mIsSecurityCodeOnly) {
                        mAnimatedCardListener.cardHolderFieldSelected()
                    }
                }
                return handled
            }
        })
    }

    /**
     * Must be called once, after the listener is set. Each call adds another watcher to every
     * field, so a second call would report each change twice.
     */
    fun initializeTextChangedListeners() {
        cardNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // The watcher is removed while the listener runs, so edits the listener makes to
                // this field, such as formatCardNumber rewriting the Editable, do not re-enter
                // this watcher. It is added back afterwards.
                cardNumber.removeTextChangedListener(this)
                mAnimatedCardListener.cardNumberBeforeTextChanged(charSequence.toString())
                cardNumber.addTextChangedListener(this)
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                cardNumber.removeTextChangedListener(this)
                mAnimatedCardListener.cardNumberTextChanged(editable.toString())
                checkCardValidity()
                cardNumber.addTextChangedListener(this)
            }
        })
        mCardExpDate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // Tells the listener whether the text had no slash before this change. That lets
                // it decide whether to call appendSlashToExpDate, and the watcher is detached
                // during afterTextChanged so such an insert does not loop.
                mAnimatedCardListener.expDateBeforeTextChanged(!charSequence.toString().contains("/"))
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                mCardExpDate.removeTextChangedListener(this)
                mAnimatedCardListener.cardExpDateTextChanged(editable.toString())

                checkCardValidity()
                mCardExpDate.addTextChangedListener(this)
            }
        })
        mCardSecurityCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                mCardSecurityCode.removeTextChangedListener(this)
                mAnimatedCardListener.securityCodeTextChanged(editable.toString())

                checkCardValidity()
                mCardSecurityCode.addTextChangedListener(this)
            }
        })
        mCardHolder.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                mCardHolder.removeTextChangedListener(this)
                mAnimatedCardListener.cardHolderTextChanged(editable.toString())
                checkCardValidity()
                mCardHolder.addTextChangedListener(this)
            }
        })
    }

    /**
     * Passes the field's live Editable to CardTypeUtil, so the grouping into the given block sizes
     * is applied directly to the visible text.
     */
    fun formatCardNumber(userCardNumber: String, blocks: IntArray) {
        val cardNumber = this.cardNumber.text

        CardTypeUtil.formatCardNumber(userCardNumber, cardNumber, blocks)
    }

    /**
     * Shortens the card number once the number stops matching a supported brand. Each prefix
     * length is checked in order. The first prefix detected as UNKNOWN is tolerated, and at the
     * second one of length i the text is cut to its first i-1 characters. The indices come from
     * userCardNumber but are applied to the field's text, so the two are expected to match.
     */
    fun adjustUnknownCardNumber(
        userCardNumber: String,
        supportedCardBrands: Set<CardType>,
        cardBrandPicker: CardBrandPicker,
        requireCardBrandSelection: Boolean
    ) {
        val text = this.cardNumber.text
        val length = userCardNumber.length

        var badCard = false
        // Example: for "12345", if "12" and "123" are both UNKNOWN, then at i = 3 the character at
        // index 2 is deleted ("1245") and everything from index 2 on is removed, leaving "12".
        for (i in 1..length) {
            val subNumber = userCardNumber.substring(0, i)

            if (CardTypeUtil.detectCard(subNumber, supportedCardBrands) == CardType.UNKNOWN) {
                if (badCard) {
                    text.delete(i - 1, i)
                    text.replace(i - 1, text.length, "")
                    // After truncating, the caret is pulled back to the end if it now lies past
                    // the text.
                    if (cardNumber.getSelectionStart() > text.length) {
                        cardNumber.setSelection(text.length)
                    }
                    break
                } else {
                    badCard = true
                }
            }
        }

        // The brand picker is given the possibly shortened text, not the userCardNumber argument.
        if (requireCardBrandSelection) {
            cardBrandPicker.cardNumberChanged(this.cardNumber.getText().toString())
        }
    }

    /**
     * The show methods are what the listener calls to navigate. In security-code-only mode they do
     * nothing, except for the security code method.
     */
    fun showCardNumberField() {
        if (!mIsSecurityCodeOnly) {
            mInputFieldsWrapper.currentItem = CardInputsAdapter.POSITION_CARD_NUMBER
            KeyboardHelper.show(cardNumber)
        }
    }

    fun showExpirationDateField() {
        if (!mIsSecurityCodeOnly) {
            mInputFieldsWrapper.currentItem = CardInputsAdapter.POSITION_EXP_DATE
        }
    }

    /**
     * This is the only show method that works in security-code-only mode.
     */
    fun showSecurityCodeField() {
        mInputFieldsWrapper.currentItem = CardInputsAdapter.POSITION_SEC_CODE
        KeyboardHelper.show(mCardSecurityCode)
    }

    fun showCardHolderField() {
        if (!mIsSecurityCodeOnly && !hideCardHolder) {
            mInputFieldsWrapper.currentItem = CardInputsAdapter.POSITION_CARD_HOLDER
        }
    }

    override fun onDeletePressedNonEmpty() {

    }

    /**
     * Walks back one field when delete is pressed on a field: holder to security code, security
     * code to expiry, expiry to card number. The check uses whichever field currently holds focus.
     */
    override fun onDeletePressed() {
        if (!mIsSecurityCodeOnly) {
            if (mCardHolder.hasFocus()) {
                mAnimatedCardListener.securityCodeFieldSelected()
            } else if (mCardSecurityCode.hasFocus()) {
                mAnimatedCardListener.expDateFieldSelected()
            } else if (mCardExpDate.hasFocus()) {
                mAnimatedCardListener.cardNumberFieldSelected()
            }
        }
    }

    /**
     * The middle insert puts the slash at index 2, so "1225" becomes "12/25". The field must
     * already hold at least two characters, or the insert throws.
     */
    fun appendSlashToExpDate(appendToEnd: Boolean) {
        if (appendToEnd) {
            mCardExpDate.append("/")
        } else {
            mCardExpDate.text!!.insert(2, "/")
        }
    }

    fun applyCustomFont(font: Typeface) {
        cardNumber.typeface = font
        mCardExpDate.typeface = font
        mCardSecurityCode.typeface = font
        mCardHolder.typeface = font
        mExpDateErrorLabelLayout.applyCustomFont(font)
        mCardNumberErrorLabelLayout.applyCustomFont(font)
        mSecCodeErrorLabelLayout.applyCustomFont(font)
        mCardHolderErrorLabelLayout.applyCustomFont(font)
        mCardHolderLabel.typeface = font
        mCardNumberLabel.typeface = font
        mExpDateLabel.typeface = font
        mSecCodeLabel.typeface = font
    }

    fun changeContentGravity() {
    }

    /**
     * Sets both the input filter and the stored length, so the field's maximum length and the Next
     * routing from the expiry field stay consistent.
     */
    fun setLengthForSecurityCodeField(securityCodeLength: Int) {
        mCardSecurityCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(securityCodeLength))
        this.securityCodeLength = securityCodeLength
    }

    /**
     * Only the card number error also recolors the field's text. The other error setters change
     * just their label layout.
     */
    fun setErrorCardNumber(errorMessageResID: Int) {
        cardNumberSetErrorColor()

        val errorInvalidCardNumber = resources.getString(errorMessageResID)
        mCardNumberErrorLabelLayout.setError(errorInvalidCardNumber)
        mCardNumberErrorLabelLayout.setErrorColor(resources.getColor(R.color.wd_ecom_color_error))
    }

    /**
     * Undoes setErrorCardNumber by restoring the normal text color, removing any compound
     * drawables and clearing the label error. cardNumberClearError clears only the label.
     */
    fun cardNumberSetDefaultColor() {
        if (mTextColor == NOT_SET) {
            cardNumber.setTextColor(resources.getColor(R.color.wd_ecom_color_main))
        } else {
            cardNumber.setTextColor(mTextColor)
        }
        cardNumber.setCompoundDrawables(null, null, null, null)

        mCardNumberErrorLabelLayout.clearError()
    }

    fun setErrorExpDate(errorMessageResID: Int) {
        val errorInvalidExpDate = resources.getString(errorMessageResID)
        mExpDateErrorLabelLayout.setError(errorInvalidExpDate)
        mExpDateErrorLabelLayout.setErrorColor(resources.getColor(R.color.wd_ecom_color_error))
    }

    fun setErrorSecurityCode(errorMessageResID: Int) {
        val errorInvalidSecCode = resources.getString(errorMessageResID)
        mSecCodeErrorLabelLayout.setError(errorInvalidSecCode)
        mSecCodeErrorLabelLayout.setErrorColor(resources.getColor(R.color.wd_ecom_color_error))
    }

    fun setErrorCardHolder(errorInvalidCardHolderResID: Int) {
        val errorInvalidCardHolder = resources.getString(errorInvalidCardHolderResID)
        mCardHolderErrorLabelLayout.setError(errorInvalidCardHolder)
        mCardHolderErrorLabelLayout.setErrorColor(resources.getColor(R.color.wd_ecom_color_error))
    }

    private fun cardNumberSetErrorColor() {
        cardNumber.setTextColor(resources.getColor(R.color.wd_ecom_color_error))
    }

    /**
     * Disables and hides the number, expiry and holder sections and detaches their focus
     * listeners, so those fields no longer send state or validation callbacks. The security code
     * field stays active.
     */
    fun hideFields() {
        mCardHolder.isEnabled = false
        mCardExpDate.isEnabled = false
        cardNumber.isEnabled = false

        mCardExpDate.onFocusChangeListener = null
        mCardHolder.onFocusChangeListener = null
        mCardExpDate.onFocusChangeListener = null
        cardNumber.onFocusChangeListener = null

        findViewById<View>(R.id.paymentsdk_card_holder_layout).visibility = View.GONE
        findViewById<View>(R.id.paymentsdk_exp_date_layout).visibility = View.GONE
        findViewById<View>(R.id.paymentsdk_card_number_layout).visibility = View.GONE
    }

    /**
     * Besides hiding the section, this changes later behavior: checkCardValidity reports the
     * holder as not required, and showCardHolderField becomes a no-op.
     */
    fun hideCardHolder() {
        hideCardHolder = true
        mCardHolder.isEnabled = false
        mCardHolder.onFocusChangeListener = null
        findViewById<View>(R.id.paymentsdk_card_holder_layout).visibility = View.GONE
        mAnimatedCardListener.onStateChanged(AnimatedCardFieldState.CARD_HOLDER_NOT_REQUIRED)
    }

    /**
     * setText fires the text watchers once they are installed, so this and the other setters below
     * also trigger the listener's text-changed callbacks and a validity check.
     */
    fun expDateSetDate(date: String) {
        mCardExpDate.setText(date)
    }

    fun cardNumberSetText(cardNumber: String) {
        this.cardNumber.setText(cardNumber)
    }

    fun secCodeSetText(secCode: String) {
        mCardSecurityCode.setText(secCode)
    }

    fun setSecurityCodeHintText(text: String) {
        mCardSecurityCode.hint = text
    }

    /**
     * Unlike expDateSetDate, this also moves the caret to the end so typing continues after the
     * new text.
     */
    fun updateExpDate(expDate: String) {
        mCardExpDate.setText(expDate)
        mCardExpDate.setSelection(mCardExpDate.length())
    }

    /**
     * Hides only the field and its label. The stored security code length and its Next routing
     * stay unchanged.
     */
    fun setIsSecCodeFieldVisible(isFieldVisible: Boolean) {
        val visibility = if (isFieldVisible) View.VISIBLE else View.GONE

        mCardSecurityCode.visibility = visibility
        mSecCodeLabel.visibility = visibility
    }

    fun expDateSetClearError() {
        mCardExpDate.setCompoundDrawables(null, null, null, null)
        mExpDateErrorLabelLayout.clearError()
    }

    fun securityCodeClearError() {
        mCardSecurityCode.setCompoundDrawables(null, null, null, null)
        mSecCodeErrorLabelLayout.clearError()
    }

    fun cardHolderClearError() {
        mCardHolder.setCompoundDrawables(null, null, null, null)
        mCardHolderErrorLabelLayout.clearError()
    }

    /**
     * Clears only the label. Resetting the red text color requires cardNumberSetDefaultColor.
     */
    fun cardNumberClearError() {
        mCardNumberErrorLabelLayout.clearError()
    }

    /**
     * Requesting focus runs the expiry focus listener, which moves the pager to the expiry page
     * and notifies the listener.
     */
    fun expDateRequestFocus() {
        mCardExpDate.requestFocus()
    }
}
