/*
 * Implements the card-number input of a payment form: it inflates its own layout, reformats typed
 * digits into spaced blocks, detects the card brand among the supported brands and reports field
 * states to the presenter. One TextWatcher drives most of it. beforeTextChanged and onTextChanged
 * record a snapshot, the space count and the cursor, and afterTextChanged uses them to rewrite the
 * text with the watcher detached. mState, mPreviousCardType, mPreviousCardNumberSet and
 * mCursorPosition carry data between keystrokes. The field swaps with a masked "ends with" label
 * when the number is finished or only a security code is asked for. The setup* methods add
 * listeners and are called separately after construction.
 */
package com.evlabex.ecom.card.ui.cardform

import android.animation.LayoutTransition
import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.ui.mvp.CardComponentPresenter
import com.evlabex.ecom.card.ui.widgets.CardBrandPicker
import com.evlabex.ecom.card.ui.widgets.CatchDeleteEditText
import com.evlabex.ecom.card.ui.widgets.DeletePressedListener
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.util.AnimationHelper
import com.evlabex.ecom.util.UIHelper

import java.util.Arrays

class CardForm : RelativeLayout {

    /**
     * Flags and values shared across watcher callbacks and listeners: card type and manual pick,
     * max-length lock, space counts, validity and jump permission.
     */
    private lateinit var mState: CardFormComponentState

    private lateinit var mCardComponentPresenter: CardComponentPresenter
    private lateinit var mParentView: LinearLayout
    private lateinit var mCardBrandPicker: CardBrandPicker

    /**
     * Assigned in initViews; the property setter is private, so callers can only read it.
     */
    var cardNumberView: CatchDeleteEditText? = null
        private set
    /**
     * Second field drawn with the digits plus '_' slots, so the user sees how many digits the
     * detected card still needs.
     */
    private var mCardNumberUnderscores: EditText? = null
    /**
     * Grown by resizePlaceHolderWidthIfNecessary. It is hidden with GONE or INVISIBLE by
     * disableCardNumberPadding and enableCardNumberPadding.
     */
    private var mCardNumberPlaceholder: View? = null
    /**
     * Shown in place of the number field once it is hidden. It holds "<ends with> <last four>" or
     * a masked number from state.
     */
    private var mMaskedCardNumberLabel: TextView? = null
    var cardIcon: ImageView? = null
        private set
    var securityCodeIcon: ImageView? = null
        private set
    var iconsWrapper: View? = null
        private set

    /**
     * Text to restore while the max-length lock is on; snapshotted in beforeTextChanged. It is
     * also set to the digits-only number after each formatting pass, and onTextChanged compares
     * lengths against it to spot deletions.
     */
    private var mPreviousCardNumberSet: String? = null

    /**
     * Cursor position in the card number field, tracked across text changes.
     */
    private var mCursorPosition: Int = 0

    /**
     * Used only when an edit is reverted at max length, to put the cursor back where it was before
     * that edit.
     */
    private var mPreviousCursorPosition: Int = 0
    /**
     * Type seen on the previous pass. hasCardTypeChanged, checkIfCardTypeHasChanged and
     * animateCardIconSwitch compare the new type against it.
     */
    private var mPreviousCardType: CardType? = null
    /**
     * Set by makeCardNumberValid, or from the token in security-code-only mode, and shown after
     * mEndsWithLabel in the masked label.
     */
    private var mCardLastFourNumbers: String? = null
    private lateinit var mEndsWithLabel: String

    /**
     * Swapped onto the Editable during programmatic edits so existing input filters cannot reject
     * the reformatted text; the old filters are put back afterwards.
     */
    private val mEmptyFilters = emptyArray<InputFilter>()

    /**
     * Raw field text, spaces included; compare the digits-only string built inside
     * afterTextChanged.
     */
    val cardNumber: String
        get() = cardNumberView!!.text.toString()

    val currentTextColor: Int
        get() = mMaskedCardNumberLabel!!.currentTextColor

    val isCardSecurityCodeIconHidden: Boolean
        get() = securityCodeIcon!!.visibility == View.GONE

    val isCardNumberLabelVisible: Boolean
        get() = mMaskedCardNumberLabel!!.visibility == View.VISIBLE

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    /**
     * The collaborators are assigned before init because init reads mState and calls the presenter
     * and the brand picker.
     */
    constructor(context: Context, state: CardFormComponentState, cardComponentPresenter: CardComponentPresenter,
        parentView: LinearLayout, cardBrandPicker: CardBrandPicker) : super(context) {
        mState = state
        mCardComponentPresenter = cardComponentPresenter
        mParentView = parentView
        mCardBrandPicker = cardBrandPicker
        init(null)
    }

    private fun init(attrs: AttributeSet?) {
        // Inflates with this as root, so the findViewById calls in initViews search this layout.
        View.inflate(getContext(), R.layout.wd_ecom_widget_card_form, this)

        initViews()

        mEndsWithLabel = resources.getString(R.string.wd_ecom_ends_with)

        // Focus is kept only when the state asks for it.
        if (!mState.isRequestFocus) {
            cardNumberView!!.clearFocus()
        }

        // The scan button is offered only when the vision text-recognizer class can be loaded.
        if (isVisionApiAvailable) {
            mCardComponentPresenter.showScanButton()
        } else {
            mCardComponentPresenter.hideScanButton()
        }
        setupOnClickListeners()

        // The brand picker is set up and shown only in full-card mode when manual brand selection
        // is required.
        if (!mState.isSecurityCodeOnly && mState.isRequireManualCardBrandSelection) {
            initializeCardBrandPicker(mState.supportedCardBrands)
            showCardBrandPicker()
        }
    }

    /**
     * Passes the delete listener straight to the CatchDeleteEditText.
     */
    fun setCatchDeleteListener(deleteListener: DeletePressedListener) {
        cardNumberView!!.setOnCatchDeleteListener(deleteListener)
    }

    private fun initViews() {
        cardNumberView = findViewById(R.id.paymentsdk_cc_form_cc)
        mCardNumberUnderscores = findViewById(R.id.paymentsdk_cc_form_cc_underscores)
        cardIcon = findViewById(R.id.paymentsdk_cc_form_icon)
        securityCodeIcon = findViewById(R.id.paymentsdk_cc_form_sec_code_icon)
        mMaskedCardNumberLabel = findViewById(R.id.paymentsdk_cc_form_cc_label)
        iconsWrapper = findViewById(R.id.paymentsdk_cc_form_icons_wrapper)
        mCardNumberPlaceholder = findViewById(R.id.paymentsdk_cc_form_cc_number_full)

        val view = findViewById<ViewGroup>(R.id.paymentsdk_card_form_parent)
        // Animates child add, remove and visibility changes inside the form.
        view.layoutTransition = AnimationHelper.getLayoutTransition()

        if (mState.isHideCardIcon) {
            iconsWrapper!!.visibility = View.GONE
        }
    }

    /**
     * Saves the icon resource ids kept in the view tags. Each setImageResource in this class is
     * paired with a tag of the same id, and the casts rely on that.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(TAG_INSTANCE_STATE, super.onSaveInstanceState())
        bundle.putInt(TAG_SEC_CODE_ICON_ID, securityCodeIcon!!.tag as Int)
        bundle.putInt(TAG_CARD_ICON_ID, cardIcon!!.tag as Int)
        return bundle
    }

    /**
     * Non-Bundle state goes to the superclass unchanged. A Bundle has its icons reapplied and is
     * unwrapped to the saved super state.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {

        var parcelable = state

        if (state is Bundle) {
            val savedSecCodeIcon = state.getInt(TAG_SEC_CODE_ICON_ID)

            val savedCardIcon = state.getInt(TAG_CARD_ICON_ID)

            securityCodeIcon!!.setImageResource(savedSecCodeIcon)
            securityCodeIcon!!.tag = savedSecCodeIcon

            cardIcon!!.setImageResource(savedCardIcon)
            cardIcon!!.tag = savedCardIcon

            parcelable = state.getParcelable(TAG_INSTANCE_STATE)
        }
        super.onRestoreInstanceState(parcelable)
    }

    private fun setupOnClickListeners() {

        // Tapping the masked label reopens editing: the presenter switches to long VISA, the
        // number field returns with focus, and the keyboard opens with a delay argument of 200.
        mMaskedCardNumberLabel!!.setOnClickListener {
            mCardComponentPresenter.changeVisaIntoLongVisa()
            showCardNumberForm(true)
            mCardComponentPresenter.showKeyboard(cardNumberView!!, 200)
        }

        // Tapping the underscores field moves focus to the real input, which lies under the same
        // area.
        mCardNumberUnderscores!!.setOnClickListener {
            cardNumberView!!.requestFocus()
            mCardComponentPresenter.showKeyboard(cardNumberView!!, 0)
        }
    }

    /**
     * Security-code-only layout: the number field is hidden. The label shows the masked number if
     * present; otherwise it shows the last four characters of a token of length four or more
     * (token "9876543210" gives "3210"). Without either, the label text is left as it is.
     */
    fun setupSecurityCodeOnlyUI() {

        cardNumberView!!.visibility = View.GONE

        if (!TextUtils.isEmpty(mState.getMaskedNumber())) {
            mMaskedCardNumberLabel!!.text = mState.getMaskedNumber()
        } else if (mState.getToken() != null && mState.getToken()!!.length >= 4) {
            mCardLastFourNumbers = mState.getToken()!!.substring(mState.getToken()!!.length - 4, mState.getToken()!!.length)

            mMaskedCardNumberLabel!!.text = "$mEndsWithLabel $mCardLastFourNumbers"
        }

        if (!TextUtils.isEmpty(mState.getCardTypeAsText())) {

            val card = CardTypeUtil.getCardType(mState.getCardTypeAsText()!!)

            // Stored as both current and previous type, so later comparisons see no change.
            mState.cardType = card
            mPreviousCardType = mState.cardType

            cardIcon!!.setImageResource(mState.cardType!!.iconId)
            cardIcon!!.tag = mState.cardType!!.iconId
        }

        // The label becomes inert so tapping it cannot reopen the hidden number field.
        mMaskedCardNumberLabel!!.setOnClickListener(null)
        mMaskedCardNumberLabel!!.isClickable = false
        mMaskedCardNumberLabel!!.isFocusable = false

        cardIcon!!.visibility = View.GONE
        securityCodeIcon!!.visibility = View.VISIBLE

        // Security-code icon chosen from the card type name, or from null when no type is known.
        // The same id goes into the tag for onSaveInstanceState.
        securityCodeIcon!!.setImageResource(CardTypeUtil.getSecurityCodeIcon(if (mState.cardType != null) mState.cardType!!.name else null))
        securityCodeIcon!!.tag = CardTypeUtil.getSecurityCodeIcon(if (mState.cardType != null) mState.cardType!!.name else null)
    }


    fun showAllFields() {
        mMaskedCardNumberLabel!!.visibility = View.VISIBLE
    }

    /**
     * Must run once after construction. Without it no formatting, detection or state reporting
     * happens while typing.
     */
    fun setupTextChangedListener() {
        cardNumberView!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // While the lock is on, the text before each edit is kept so afterTextChanged can
                // put it back.
                if (mState.isMaxLengthReached) {
                    mPreviousCardNumberSet = charSequence.toString()
                }
                // Space count before the edit; onTextChanged compares it with the count after.
                mState.spacesCount = getSpacesCount(charSequence)
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Cursor goes just after the inserted text; typing one digit at index 4 gives
                // start 4, count 1, cursor 5.
                mCursorPosition = start + count

                // Text shorter than the snapshot means a deletion, so the max-length lock is
                // released and this pass formats instead of reverting.
                if (mPreviousCardNumberSet != null && charSequence.length < mPreviousCardNumberSet!!.length) {
                    mState.isMaxLengthReached = false
                }

                // Fewer spaces than before means a separator was deleted. afterTextChanged then
                // removes the digit before it so backspace has a visible effect.
                if (getSpacesCount(charSequence) < mState.spacesCount) {
                    mState.isSpaceDeleted = true
                }
            }

            override fun afterTextChanged(editable: Editable) {
                // Detached so the edits below do not re-enter this watcher; it is attached again
                // in both branches.
                cardNumberView!!.removeTextChangedListener(this)

                val oldFilters = editable.filters
                editable.filters = mEmptyFilters

                var cardNumberWithCompletedStateString: String

                if (!mState.isMaxLengthReached) {

                    // Disables parent layout animations while typing; hideAdditionalInputFields
                    // turns them back on.
                    mParentView.layoutTransition = null

                    // Validity is reset on every pass and set again only through
                    // makeCardNumberValid.
                    mState.isCardNumberValid = false

                    cardNumberView!!.setTextColor(resources.getColor(mState.defaultColorID))

                    mCardComponentPresenter.onStateChanged(CardFieldState.CARD_NUMBER_INCOMPLETE)

                    if (editable.length > 0) {
                        // Drops a trailing separator, and pulls the cursor back if it sat after
                        // it: "4111 " with cursor 5 becomes "4111" with cursor 4.
                        if (editable[editable.length - 1] == ' ') {
                            editable.delete(editable.length - 1, editable.length)

                            if (mCursorPosition == editable.length + 1) {
                                mCursorPosition--
                            }
                        }

                        // A space just before the cursor is removed so the cursor ends next to a
                        // digit.
                        if (mCursorPosition - 1 >= 0 && editable[mCursorPosition - 1] == ' ') {
                            editable.delete(mCursorPosition - 1, mCursorPosition)
                            mCursorPosition--
                        }

                        // When the last space is flagged as deleted, the last character is removed
                        // as well and both deletion flags are cleared.
                        if (mState.isLastSpaceDeleted) {
                            editable.delete(editable.length - 1, editable.length)
                            mCursorPosition--
                            mState.isLastSpaceDeleted = false
                            mState.isSpaceDeleted = false
                        }

                        // Backspace over a separator: "4111 1111" with the space deleted reads
                        // "41111111", cursor 4. This removes index 3, giving "4111111" with cursor
                        // 3.
                        if (mState.isSpaceDeleted) {
                            editable.delete(mCursorPosition - 1, mCursorPosition)
                            mCursorPosition--
                            mState.isSpaceDeleted = false
                        }
                    }

                    // Clamps the cursor to 0..length, because the deletions above can push it out
                    // of range.
                    if (mCursorPosition < 0) {
                        mCursorPosition = 0
                    }

                    if (mCursorPosition > editable.length) {
                        mCursorPosition = editable.length
                    }

                    // Digits-only form used by every later check; "4111 1111 " becomes "41111111".
                    // It also becomes the snapshot.
                    val trimmedText = editable.toString().trim { it <= ' ' }
                    cardNumberWithCompletedStateString = trimmedText.replace(" ".toRegex(), "")
                    mPreviousCardNumberSet = cardNumberWithCompletedStateString

                    val isCardNumberEmpty = cardNumberWithCompletedStateString.isEmpty()
                    // An emptied field resets everything: long VISA off, underscores cleared,
                    // later fields hidden, icons reset, scan button back and state reset.
                    if (isCardNumberEmpty) {
                        CardTypeUtil.setLongVisa(false)

                        mCardNumberUnderscores!!.setText("")
                        hideAdditionalInputFields()

                        securityCodeIcon!!.visibility = View.GONE
                        cardIcon!!.visibility = View.VISIBLE

                        mCardComponentPresenter.fullScrollLeft()

                        if (isVisionApiAvailable) {
                            mCardComponentPresenter.showScanButton()
                        }

                        mState.resetState()
                    }

                    // Captured before re-detection so hasCardTypeChanged compares the old type
                    // with the new one.
                    mPreviousCardType = mState.cardType

                    if (mState.isRequireManualCardBrandSelection) {
                        mCardBrandPicker.cardNumberChanged(cardNumberWithCompletedStateString)
                    }

                    // A manual pick stands while detection still matches it. A VISA pick becomes
                    // VISA_LONG when only the long variant matches.
                    if (mState.isRequireManualCardBrandSelection && mState.cardTypePicked != null) {
                        val matchedCardTypes = CardTypeUtil.detectCards(
                            cardNumberWithCompletedStateString,
                            mState.supportedCardBrands,
                            isCardNumberEmpty
                        )

                        if (!matchedCardTypes.contains(mState.cardTypePicked!!)) {
                            if (mState.cardTypePicked === CardType.VISA && matchedCardTypes.contains(CardType.VISA_LONG)) {
                                mState.cardType = CardType.VISA_LONG
                            } else {
                                // When only INCOMPLETE matches, the pick survives if one of its
                                // prefixes starts with the field's digits, separators left out.
                                // Otherwise the pick is dropped and the unknown icon is shown.
                                if (matchedCardTypes.size == 1 && matchedCardTypes.contains(CardType.INCOMPLETE)) {
                                    var isPrefixFound = false
                                    val cardPrefixes = mState.cardTypePicked!!.cardPrefixes
                                    if (cardPrefixes != null) {
                                        for (prefix in cardPrefixes) {
                                            if (prefix.startsWith(cardNumberWithCompletedStateString)) {
                                                isPrefixFound = true
                                            }
                                        }
                                    }
                                    if (!isPrefixFound) {
                                        mState.cardTypePicked = null
                                        mState.cardType = CardType.INCOMPLETE

                                        if (cardIcon != null) {
                                            cardIcon!!.setImageResource(CardType.UNKNOWN.iconId)
                                            cardIcon!!.tag = CardType.UNKNOWN.iconId
                                            cardIcon!!.visibility = VISIBLE
                                        }
                                    }
                                } else {
                                    // Any other mismatch drops the pick. The highest-priority
                                    // detected type takes its place and updates the icon.
                                    mState.cardType = CardTypeUtil.getCardTypeWithHighestPriority(matchedCardTypes)
                                    mState.cardTypePicked = null
                                    mPreviousCardType = mState.cardType

                                    if (mState.cardType != null) {
                                        cardIcon?.setImageResource(mState.cardType!!.iconId)
                                    }
                                }
                            }
                        }

                        // An UNKNOWN type never keeps a manual pick.
                        if (mState.cardType === CardType.UNKNOWN) {
                            mState.cardTypePicked = null
                        }
                    } else {
                        // Automatic detection with an animated icon change; null means unknown or
                        // no block layout.
                        mState.cardType = detectCard(cardNumberWithCompletedStateString, true)
                    }

                    // A real brand change clears the field at the end of the pass, after the
                    // watcher is attached again.
                    val cardTypeChanged = hasCardTypeChanged()

                    if (!cardTypeChanged) {
                        if (mState.cardType != null) {
                            if (!isCardNumberEmpty) {
                                mCardComponentPresenter.hideScanButton()
                            }

                            if (mState.cardType === CardType.VISA_LONG) {
                                forceChangeVisaIntoLongVisa()
                            }

                            checkIfCardTypeHasChanged()

                            val maxNumberLength: Int
                            // Example with maxLength 16: 16 digits set the lock. 17 digits are cut
                            // to 16 here, so the next keystroke is reverted.
                            val reachedMinNumberLength: Boolean = cardNumberWithCompletedStateString.length >= mState.cardType!!.minLength
                            mState.isMaxLengthReached = cardNumberWithCompletedStateString.length >= mState.cardType!!.maxLength

                            if (cardNumberWithCompletedStateString.length > mState.cardType!!.maxLength) {
                                maxNumberLength = mState.cardType!!.maxLength
                                cardNumberWithCompletedStateString = cardNumberWithCompletedStateString.substring(0, maxNumberLength)
                            }

                            // One slot is shown per possible digit of the detected type.
                            displayUnderscores(mState.cardType!!.maxLength, cardNumberWithCompletedStateString)

                            // Writes the digits back into the Editable grouped by the type's block
                            // positions; its return value becomes the cursor.
                            mCursorPosition =
                                UIHelper.createBlocks(mCardNumberUnderscores!!, cardNumberWithCompletedStateString, editable, mState.cardType!!.blocks!!, mCursorPosition)

                            mCardComponentPresenter.prepareSecurityCodeLabel()

                            // The number is judged only once it has at least minLength digits and
                            // CardTypeUtil calls it complete.
                            if (reachedMinNumberLength && CardTypeUtil.cardNumberComplete(cardNumberWithCompletedStateString.length, mState.cardType!!)) {

                                if (CardTypeUtil.isValid(cardNumberWithCompletedStateString)) {

                                    // A VISA with 14 or 15 digits stays incomplete even when it
                                    // passes the checks, because VISA can go on to 16.
                                    if (mState.cardType!!.name == "VISA" && cardNumberWithCompletedStateString.length > 13 && cardNumberWithCompletedStateString.length < 16) {
                                        mCardComponentPresenter.onStateChanged(CardFieldState.CARD_NUMBER_INCOMPLETE)
                                    } else {
                                        makeCardNumberValid(cardNumberWithCompletedStateString)

                                        if (mState.cardType === CardType.VISA_LONG && cardNumberWithCompletedStateString.length == mState.cardType!!.maxLength) {
                                            mState.isCanJumpToExpirationDateField = true
                                        }

                                        // A 13-digit VISA shows the expiration date but keeps the
                                        // number open for more digits. At 16 or more, or for other
                                        // brands, the number is hidden first.
                                        if (mState.isCanJumpToExpirationDateField) {
                                            if (mState.cardType!!.name == "VISA") {
                                                if (cardNumberWithCompletedStateString.length == 13) {
                                                    mCardComponentPresenter.showExpirationDateForm(false, false)
                                                } else if (cardNumberWithCompletedStateString.length >= 16) {
                                                    hideCardNumberForm()
                                                    mCardComponentPresenter.showExpirationDateForm(true, false)
                                                }
                                            } else {
                                                hideCardNumberForm()
                                                mCardComponentPresenter.showExpirationDateForm(true, false)
                                            }
                                        } else {
                                            mCardComponentPresenter.showExpirationDateForm(false, false)
                                        }
                                    }

                                } else if (mState.isMaxLengthReached) {//Input numbers are NOT valid

                                    if (mState.cardType!!.name == "VISA" &&
                                        mState.cardType!!.maxLength == 16
                                    ) {

                                        //Change type of card to VISA_LONG, override display underscores, set new blocks
                                        mState.cardType = CardType.VISA_LONG
                                        forceChangeVisaIntoLongVisa()

                                        displayUnderscores(mState.cardType!!.maxLength, cardNumberWithCompletedStateString)

                                        mCursorPosition =
                                            UIHelper.createBlocks(mCardNumberUnderscores!!, cardNumberWithCompletedStateString, editable, mState.cardType!!.blocks!!, mCursorPosition)

                                        mState.isMaxLengthReached = false
                                    } else {
                                        cardNumberView!!.setTextColor(resources.getColor(R.color.wd_ecom_color_error))
                                        mCardComponentPresenter.onStateChanged(CardFieldState.CARD_NUMBER_INVALID)
                                    }
                                }
                            }
                        } else {

                            // No supported type matched, so later fields are hidden.
                            hideAdditionalInputFields()

                            // Digits are cut off only at the second prefix that no supported card matches
                            var unknownPrefixFound = false
                            // The first unmatched prefix only sets the flag; the next one cuts the
                            // number back. If the first digit already matches nothing, a second
                            // digit is removed and one is left.
                            for (i in 1..cardNumberWithCompletedStateString.length) {
                                val testCardNumber = cardNumberWithCompletedStateString.substring(0, i)
                                if (detectCard(testCardNumber, false) == null) {
                                    if (unknownPrefixFound) {
                                        val lastPosToDelete = i - 1
                                        cardNumberWithCompletedStateString = cardNumberWithCompletedStateString.substring(0, lastPosToDelete)
                                        editable.delete(lastPosToDelete, i)
                                        // Removes anything after the cut point, such as separators
                                        // left by earlier formatting.
                                        editable.replace(lastPosToDelete, editable.length, "")

                                        if (mCursorPosition > editable.length) {
                                            mCursorPosition = editable.length
                                        }
                                        break
                                    }
                                    unknownPrefixFound = true
                                }
                            }
                            if (!isCardNumberEmpty) {
                                cardNumberView!!.setTextColor(resources.getColor(R.color.wd_ecom_color_error))
                                mCardComponentPresenter.onStateChanged(CardFieldState.CARD_BRAND_UNSUPPORTED)
                                // Unsupported numbers still get 16 slots and blocks at positions
                                // 4, 8, 12 and 16.
                                displayUnderscores(DEFAULT_UNDERSCORE_COUNT, cardNumberWithCompletedStateString)
                                mCursorPosition = UIHelper.createBlocks(mCardNumberUnderscores!!, cardNumberWithCompletedStateString, editable, DEFAULT_BLOCK_INDEXES, mCursorPosition)
                            }
                        }
                    }

                    // Filters are restored before the watcher is attached again, so later user
                    // input is filtered as usual.
                    editable.filters = oldFilters

                    cardNumberView!!.addTextChangedListener(this)

                    // Clamped to the final field length, since createBlocks and the cuts change
                    // the text.
                    mCursorPosition = adjustCursorPosition(mCursorPosition)
                    cardNumberView!!.setSelection(mCursorPosition)

                    if (cardTypeChanged) {
                        // setText(null) inside clearAllFields runs this watcher again on empty
                        // text, which resets state through the empty-number branch.
                        clearAllFields()
                    }
                } else {
                    // Max length reached: the edit is undone by writing back the snapshot from
                    // beforeTextChanged and restoring the cursor the field reports.
                    mPreviousCursorPosition = cardNumberView!!.getPreviousCursorPosition()

                    editable.clear()

                    editable.append(mPreviousCardNumberSet)
                    editable.filters = oldFilters

                    cardNumberView!!.addTextChangedListener(this)

                    cardNumberView!!.setSelection(adjustCursorPosition(mPreviousCursorPosition))
                }

                // Past 10 characters the underscores text may outgrow the placeholder, so its
                // width is checked.
                if (editable.length > 10) {
                    resizePlaceHolderWidthIfNecessary()
                }

                // An empty field has no type, whichever branch ran.
                if (editable.isEmpty()) {
                    mState.cardType = null
                }

                if (editable.isEmpty()) {
                    mCardNumberUnderscores!!.setText("")
                }
            }
        })
    }

    /**
     * Measures the underscores text with that field's own paint. The placeholder is widened to
     * that width plus 10 only when it is narrower, never shrunk.
     */
    private fun resizePlaceHolderWidthIfNecessary() {
        val textBounds = Rect()
        val paint = mCardNumberUnderscores!!.paint
        paint.getTextBounds(mCardNumberUnderscores!!.text.toString(), 0, mCardNumberUnderscores!!.text.toString().length, textBounds)
        val textWidth = textBounds.width()

        if (textWidth > mCardNumberPlaceholder!!.width) {
            mCardNumberPlaceholder!!.layoutParams.width = textWidth + 10
        }
    }

    private fun getSpacesCount(charSequence: CharSequence): Int {
        // Trailing empty pieces are dropped by dropLastWhile, so a trailing space is counted back
        // below. "4111 1111 " gives 3 pieces, then 2, minus 1, plus 1, so 2. An empty sequence
        // gives -1.
        var spacesCount = charSequence.split(Regex(" ")).dropLastWhile { it.isEmpty() }.size - 1
        if (charSequence.endsWith(" ")) {
            spacesCount++
        }

        return spacesCount
    }

    /**
     * Marks the number valid, tells the presenter and keeps the last four digits for the masked
     * label; the input needs at least four characters.
     */
    private fun makeCardNumberValid(userCardNumber: String) {
        mState.isCardNumberValid = true

        mCardComponentPresenter.onStateChanged(CardFieldState.CARD_NUMBER_VALID)

        mCardLastFourNumbers = userCardNumber.substring(userCardNumber.length - 4, userCardNumber.length)
    }

    /**
     * Clamps to 0..current field length, the range setSelection accepts.
     */
    private fun adjustCursorPosition(cursorPosition: Int): Int {
        var cursorPosition = cursorPosition
        if (cursorPosition < 0) {
            cursorPosition = 0
        }

        if (cursorPosition > cardNumberView!!.length()) {
            cursorPosition = cardNumberView!!.length()
        }

        return cursorPosition
    }

    /**
     * Runs on focus loss and only recolors the text. It flags an unknown brand, a failed
     * CardTypeUtil.isValid check or an incomplete length, but does not notify the presenter.
     */
    private fun checkIfCardIsValid() {
        val enteredNumber = cardNumberView!!.text.toString()
        var cardNumber = enteredNumber.trim { it <= ' ' }.replace(" ", "")

        val card = CardTypeUtil.detectCard(cardNumber, mState.supportedCardBrands)
        if (card == CardType.UNKNOWN || !CardTypeUtil.isValid(cardNumber) || !CardTypeUtil.cardNumberComplete(cardNumber.length, card)) {
            cardNumberView!!.setTextColor(resources.getColor(R.color.wd_ecom_color_error))
        }
    }

    fun setupFocusListener() {
        cardNumberView!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mCardComponentPresenter.showKeyboard(cardNumberView!!, 0)

                mCardComponentPresenter.onStateChanged(CardFieldState.CARD_NUMBER_FORM_FOCUS_GAINED)

                cardNumberView!!.setTextColor(resources.getColor(mState.defaultColorID))

                if (cardNumberView!!.length() == 0) {
                    mCardComponentPresenter.fullScrollLeft()
                    CardTypeUtil.setLongVisa(false)
                }

                mCardComponentPresenter.hideSecurityCodeIcon()
                mCardComponentPresenter.hideSecurityCodeForm()
            } else {
                mCardComponentPresenter.onStateChanged(CardFieldState.CARD_NUMBER_FORM_FOCUS_LOST)

                checkIfCardIsValid()
            }
        }
    }

    fun setupEditorActionListener() {
        // IME Next always moves to the expiration month and consumes the action. The number field
        // is hidden only if the number is already valid.
        cardNumberView!!.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                handled = true
                mCardComponentPresenter.selectExpirationMonth()

                if (mState.isCardNumberValid) {
                    hideCardNumberForm()
                }
            }
            handled
        })
    }

    private fun checkIfCardTypeHasChanged() {
        // Compares by name. A change allows the jump to expiration, turns long VISA off and clears
        // the security code already entered.
        if (mPreviousCardType != null &&
            mState.cardType!!.name != mPreviousCardType!!.name
        ) {
            //Card type has changed, we need to manually set that we can jump to expiration field.
            mState.isCanJumpToExpirationDateField = true

            //Set that we're using NON long VISA anymore
            CardTypeUtil.setLongVisa(false)
            //Card type has changed, we need to manually clear security fields.
            mCardComponentPresenter.clearSecurityCodeForm()
        }
    }

    /**
     * Null after a type other than INCOMPLETE counts as a change. INCOMPLETE on either side, an
     * unset previous type, a VISA/VISA_LONG switch or the same type do not. For example, VISA to
     * VISA_LONG gives false.
     */
    private fun hasCardTypeChanged(): Boolean {
        return if (mState.cardType == null && mPreviousCardType != null) {
            if (mPreviousCardType != CardType.INCOMPLETE) {
                true
            } else {
                false
            }
        } else if (mState.cardType == null) {
            false
        } else !(mPreviousCardType == null ||
                mPreviousCardType == CardType.INCOMPLETE ||
                mState.cardType === CardType.INCOMPLETE ||
                mState.cardType === CardType.VISA && mPreviousCardType === CardType.VISA_LONG ||
                    mState.cardType === CardType.VISA_LONG && mPreviousCardType === CardType.VISA ||
                    mState.cardType === mPreviousCardType)
    }

    /**
     * Force changes visa into long visa
     */
    private fun forceChangeVisaIntoLongVisa() {
        // Sets the long-VISA flag held in CardTypeUtil.
        CardTypeUtil.setLongVisa(true)
    }

    private fun hideAdditionalInputFields() {
        // Layout animations are turned back on before the later fields are hidden.
        mParentView.layoutTransition = LayoutTransition()

        mCardComponentPresenter.hideExpirationDateForm()
        mCardComponentPresenter.hideSecurityCodeForm()
    }

    /**
     * Fills the underscores field with the card number followed by 30 '_',
     * showing only the first underscoreCount characters.
     */
    private fun displayUnderscores(underscoreCount: Int, cardNumber: String) {
        // Example: "4111" with count 16 shows "4111" followed by 12 underscores.
        val blockedDisplayArray = CharArray(30)
        Arrays.fill(blockedDisplayArray, '_')
        val unblockedDisplay = cardNumber + String(blockedDisplayArray)


        mCardNumberUnderscores!!.setText(unblockedDisplay.toCharArray(), 0, underscoreCount)
    }

    /**
     * Types without a block layout are treated as UNKNOWN, and UNKNOWN is returned as null. The
     * icon animates only when asked, so prefix probing stays silent.
     */
    private fun detectCard(userCardNumber: String, animateCardIconSwitch: Boolean): CardType? {
        var type = CardTypeUtil.detectCard(userCardNumber, mState.supportedCardBrands)

        if (type.blocks == null) {
            type = CardType.UNKNOWN
        }
        if (animateCardIconSwitch) { animateCardIconSwitch(type, false) }

        return if (type == CardType.UNKNOWN) {
            null
        } else {
            type
        }
    }

    /**
     * Cross-fades from the previous type's icon, or the UNKNOWN icon when forced or when there is
     * none, to the new icon over 300. It is skipped when the name is unchanged unless forced. The
     * tag is updated for onSaveInstanceState.
     */
    private fun animateCardIconSwitch(card: CardType, forceChange: Boolean) {
        var previousCardName = ""
        var previousIcon = CardType.UNKNOWN.iconId

        if (mPreviousCardType != null && !forceChange) {
            previousCardName = mPreviousCardType!!.name
            previousIcon = mPreviousCardType!!.iconId
        }
        if (card.name != previousCardName || forceChange) {
            val layerDrawables = arrayOfNulls<Drawable>(2)

            val oldDrawable = BitmapFactory.decodeResource(context.resources, previousIcon)
            val newDrawable = BitmapFactory.decodeResource(context.resources, card.iconId)

            layerDrawables[0] = BitmapDrawable(resources, oldDrawable)
            layerDrawables[1] = BitmapDrawable(resources, newDrawable)

            val transitionDrawable = TransitionDrawable(layerDrawables)

            cardIcon!!.setImageDrawable(transitionDrawable)
            cardIcon!!.tag = card.iconId
            cardIcon!!.scaleType = ImageView.ScaleType.FIT_CENTER

            transitionDrawable.isCrossFadeEnabled = true
            transitionDrawable.startTransition(300)
        }
    }

    fun refreshCardNumberField() {
        // Writing the same text back runs the TextWatcher again, so formatting and detection are
        // redone.
        cardNumberView!!.setText(cardNumberView!!.text)
    }

    /**
     * Shows the editable field and underscores, hides the masked label and turns the placeholder
     * padding back on through the presenter.
     */
    fun showCardNumberForm(requestFocus: Boolean) {
        mCardNumberUnderscores!!.visibility = View.VISIBLE
        cardNumberView!!.visibility = View.VISIBLE
        mMaskedCardNumberLabel!!.visibility = View.GONE

        mCardComponentPresenter.enableCardNumberPadding()

        if (requestFocus) {
            cardNumberView!!.requestFocus()
        }
    }

    fun hideCardNumberForm() {
        // Label text uses the last four digits saved by makeCardNumberValid.
        mMaskedCardNumberLabel!!.text = "$mEndsWithLabel $mCardLastFourNumbers"

        mCardNumberUnderscores!!.visibility = View.GONE
        cardNumberView!!.visibility = View.GONE
        mMaskedCardNumberLabel!!.visibility = View.VISIBLE

        // Padding is removed only when the field has been laid out with a width.
        if (cardNumberView!!.width > 0) {
            mCardComponentPresenter.disableCardNumberPadding()
        }
    }

    /**
     * Null checks let this run before the views are found. setText(null) fires the watcher, which
     * resets the form state.
     */
    fun clearAllFields() {
        if (cardNumberView != null) {
            cardNumberView!!.setText(null)
        }

        if (securityCodeIcon != null) {
            securityCodeIcon!!.visibility = View.GONE
        }

        if (cardIcon != null) {
            cardIcon!!.setImageResource(CardType.UNKNOWN.iconId)
            cardIcon!!.tag = CardType.UNKNOWN.iconId
            cardIcon!!.visibility = View.VISIBLE
        }
    }

    fun setCustomTextSize(size: Int) {
        // All sizes are in scaled pixels so they follow the user's font scale.
        cardNumberView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
        mCardNumberUnderscores!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
        mMaskedCardNumberLabel!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun setCustomTextColor(colorID: Int) {
        cardNumberView!!.setTextColor(resources.getColor(colorID))
        mCardNumberUnderscores!!.setTextColor(resources.getColor(colorID))
    }

    fun setCustomHintColor(colorID: Int) {
        cardNumberView!!.setHintTextColor(resources.getColor(colorID))
        mCardNumberUnderscores!!.setHintTextColor(resources.getColor(colorID))
        // The masked label uses the hint color for its text.
        mMaskedCardNumberLabel!!.setTextColor(resources.getColor(colorID))
    }

    /**
     * Reloads the localized prefix and hint, and rebuilds the label only if last four digits
     * exist.
     */
    fun updateLocales(res: Resources) {
        mEndsWithLabel = res.getString(R.string.wd_ecom_ends_with)
        cardNumberView!!.hint = res.getString(R.string.wd_ecom_credit_card_number)

        if (mCardLastFourNumbers != null) {
            mMaskedCardNumberLabel!!.text = "$mEndsWithLabel $mCardLastFourNumbers"
        }
    }

    fun cardNumberRequestFocus() {
        cardNumberView!!.requestFocus()
    }

    fun disableCardNumberPadding() {
        // GONE frees the placeholder's space; INVISIBLE below keeps it.
        mCardNumberPlaceholder!!.visibility = View.GONE
    }

    fun enableCardNumberPadding() {
        mCardNumberPlaceholder!!.visibility = View.INVISIBLE
    }

    /**
     * Fills the card number field from a scan result.
     *
     * @param cardNumber the cardNumber
     * @param expDate    the expiration date, or empty if not found
     */
    fun onScanResult(cardNumber: String, expDate: String) {
        // The type and pick are reset so the watcher, run by setText, detects the scanned number
        // afresh. Spaces are removed first and the watcher adds its own separators. Empty input is
        // ignored.
        if (cardNumber.isNotEmpty()) {
            mState.cardType = null
            mState.cardTypePicked = null
            cardNumberView!!.setText(cardNumber.replace(" ".toRegex(), ""))
            mCardComponentPresenter.hideScanButton()
            if (expDate.isNotEmpty()) {
                mCardComponentPresenter.setExpDateFromScanner(expDate)
            }
        }
    }

    fun getFocus() {
        cardNumberView!!.requestFocus()
    }

    private val isVisionApiAvailable: Boolean
        get() {
            // Checked by class lookup on every read; a missing class simply means no scan button.
            var visionApiAvailable = false
            try {
                Class.forName("com.google.android.gms.vision.text.TextRecognizer")
                visionApiAvailable = true
            } catch (ignored: ClassNotFoundException) { }
            return visionApiAvailable
        }


    private fun initializeCardBrandPicker(supportedCardBrands: Set<CardType>) {
        // A pick sets both current and picked type and forces the icon change even when the name
        // matches.
        mCardBrandPicker.initialize(supportedCardBrands, object : CardBrandPicker.Listener {
            override fun onCardBrandPicked(cardType: CardType) {
                mState.cardType = cardType
                mState.cardTypePicked = cardType

                animateCardIconSwitch(cardType, true)
            }
        })

    }

    private fun showCardBrandPicker() {
        mCardBrandPicker.visibility = VISIBLE
    }

    /**
     * The string constants are the Bundle keys used by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    companion object {

        private var DEFAULT_UNDERSCORE_COUNT = 16

        private val DEFAULT_BLOCK_INDEXES = intArrayOf(4, 8, 12, 16)

        private var TAG_SEC_CODE_ICON_ID = "TAG_SEC_CODE_ICON_ID"
        private var TAG_CARD_ICON_ID = "TAG_CARD_ICON_ID"

        private var TAG_INSTANCE_STATE = "TAG_INSTANCE_STATE"
    }
}
