/*
 * Builds a card entry widget from three sub-forms (card number, expiration date, security code)
 * placed in a horizontal scroll view, and ties them to one presenter and one shared
 * CardFormComponentState. The sub-forms get the same state object and presenter, and this view
 * reads that state to choose focus, animation and which fields exist. Construction inflates the
 * layout, creates and adds the sub-forms, attaches their listeners, and then tells the presenter
 * the UI is ready after a suitable global layout pass. Scanning starts a scanner activity and
 * listens on a local broadcast for its result, which is handed to the card number form.
 */
package com.evlabex.ecom.card.ui.cardform

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.ui.CardCameraActivity
import com.evlabex.ecom.card.ui.CardScannerActivity
import com.evlabex.ecom.card.ui.mvp.CardComponentPresenter
import com.evlabex.ecom.card.ui.mvp.CardComponentPresenterImpl
import com.evlabex.ecom.card.ui.mvp.CardFormView
import com.evlabex.ecom.card.ui.widgets.CardBrandPicker
import com.evlabex.ecom.card.ui.widgets.DeletePressedListener
import com.evlabex.ecom.card.ui.widgets.FlipAnimation
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.util.AnimationHelper
import com.evlabex.ecom.util.UIHelper

import java.io.Serializable
import java.util.Locale

/**
 * Also serves as the DeletePressedListener for all three sub-forms, so a backspace in one field
 * can move focus to a neighbouring section.
 */
class CardFormComponent : RelativeLayout, DeletePressedListener {

    private lateinit var mCardBrandPicker: CardBrandPicker
    lateinit var cardForm: CardForm
        private set
    lateinit var expirationDateForm: ExpirationDateForm
        private set
    lateinit var securityCodeForm: SecurityCodeForm
        private set
    /**
     * The same instance is passed to every sub-form in init, so changes made here (such as
     * isAnimateViews) are seen by them; the full constructor assigns it before init reads it.
     */
    lateinit var state: CardFormComponentState

    private lateinit var mCardComponentPresenter: CardComponentPresenter

    private lateinit var mCardNumberWrapper: View
    private lateinit var mContainerView: LinearLayout
    private lateinit var mParentView: LinearLayout
    private lateinit var mHorizontalScrollViewParent: HorizontalScrollView
    private lateinit var mScanButton: View
    /**
     * Gap in dp kept to the left of the cursor while deleting digits in the card number; set once
     * by calculateNumberSize.
     */
    private var mNumberSize: Int = 0

    /**
     * Holds the last icon flip that was started, so a new flip can finish one that is still
     * running before it begins.
     */
    private var mFlipAnimation: FlipAnimation? = null

    private val mCustomTextSize = -1

    /**
     * Only the full constructor sets this; while it is null the scanner intent carries no brand
     * list.
     */
    private var mSupportedCardBrands: Set<CardType>? = null
    /**
     * Last value given to setLocale and forwarded to the scanner activity; stays null until
     * setLocale is called.
     */
    private var mLocale: String? = null
    private lateinit var mScanImage: ImageView

    /**
     * Registered only while a scan is pending and the view attached, and handles only the scan
     * event action.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, data: Intent) {
            when (data.action) {
                CardScannerActivity.E_EVLABEX_SCAN_EVENT -> {
                    // Either extra may be null if the broadcast lacks it; the card form receives
                    // both as they arrive.
                    cardForm.onScanResult(
                        data.getStringExtra(CardCameraActivity.TAG_CARD),
                        data.getStringExtra(CardCameraActivity.TAG_EXPIRATION_DATE)
                    )
                    // Unregistering after the first result stops a later broadcast from writing
                    // into the form again.
                    stopReceivingEvents()
                }
            }
        }
    }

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
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    /**
     * The sixth state argument is true exactly when a token is given; the other arguments go into
     * state unchanged.
     */
    constructor(
        context: Context,
        supportedCardBrands: Set<CardType>,
        requestFocus: Boolean,
        token: String?,
        maskedNumber: String?,
        expDate: String?,
        cardType: String?,
        hideCardIcon: Boolean,
        requireManualCardBrandSelection: Boolean,
        cardFormView: CardFormView
    ) : super(context) {
        mSupportedCardBrands = supportedCardBrands
        state = CardFormComponentState(
            requestFocus, cardType, maskedNumber, token, expDate,
            token != null, supportedCardBrands, hideCardIcon, requireManualCardBrandSelection
        )
        // state and the presenter must be set before init, because init passes both to each
        // sub-form and reads state for focus and layout.
        mCardComponentPresenter = CardComponentPresenterImpl(this, cardFormView)
        init(null)
    }

    //region Getters and Setters
    val cardBrand: String?
        get() = if(state.cardType != null) state.cardType?.name else null

    val cardNumber: String
        get() = cardForm.cardNumber

    val cardExpirationMonth: String
        get() = expirationDateForm.getCardExpirationMonth()

    val cardExpirationYear: String
        get() = expirationDateForm.getCardExpirationYear()

    val cardSecurityCode: String
        get() = securityCodeForm.cardSecurityCode

    val isSecurityCodeOnly: Boolean
        get() = state.isSecurityCodeOnly

    val isExpirationMonthShown: Boolean
        get() = expirationDateForm.isExpirationMonthShown

    val isCardSecurityCodeVisible: Boolean
        get() = securityCodeForm.isCardSecurityCodeVisible

    val isCardSecurityCodeHidden: Boolean
        get() = securityCodeForm.isCardSecurityCodeHidden

    val isCardSecurityCodeIconHidden: Boolean
        get() = cardForm.isCardSecurityCodeIconHidden

    val isExpirationDateWrapperVisible: Boolean
        get() = expirationDateForm.isExpirationDateWrapperVisible

    val componentWidth: Int
        get() = mParentView.width

    val fullWidth: Int
        get() = mContainerView.width

    //endregion

    private fun init(attrs: AttributeSet?) {
        // The layout must be inflated first, because initViews looks up its children by id.
        View.inflate(context, R.layout.wd_ecom_widget_card_form_component, this)
        initViews()

        // CardForm needs mParentView and mCardBrandPicker, which initViews has just assigned.
        cardForm = CardForm(context, state, mCardComponentPresenter, mParentView, mCardBrandPicker)
        mCardNumberWrapper = cardForm.findViewById<View>(R.id.paymentsdk_cc_form_cc_wrapper)
        expirationDateForm = ExpirationDateForm(getContext(), state, mCardComponentPresenter)
        securityCodeForm = SecurityCodeForm(getContext(), state, mCardComponentPresenter)

        cardForm.setLayoutTransition(AnimationHelper.getLayoutTransition())
        expirationDateForm.setLayoutTransition(AnimationHelper.getLayoutTransition())
        // The security code form appears with a slower transition than the other two sections.
        securityCodeForm.setLayoutTransition(AnimationHelper.getLayoutTransitionWithSlowerAppearing())

        // The order of these addView calls sets the order of the sections inside the parent:
        // number, then expiry, then security code.
        mParentView.addView(cardForm)
        mParentView.addView(expirationDateForm)
        mParentView.addView(securityCodeForm)

        // In security-code-only mode the security code wrapper takes focus. Otherwise the card
        // number wrapper is made focusable and focused. Both branches then clear focus from the
        // expiry and security code fields.
        if (state.isRequestFocus) {
            if (state.isSecurityCodeOnly) {
                securityCodeForm.securityCodeWrapperRequestFocus()
            } else {
                mCardNumberWrapper.isFocusableInTouchMode = true
                mCardNumberWrapper.isFocusable = true
                mCardNumberWrapper.requestFocus()
            }
            expirationDateForm.clearFocus()
            securityCodeForm.securityCodeClearFocus()
        }

        setupFocusListeners()
        setupOnTouchListeners()
        setupEditorActionListeners()
        // In security-code-only mode no text watchers are set on the number and expiry fields;
        // only the security code gets one.
        setupTextChangedListeners(state.isSecurityCodeOnly)
        setupCatchDeleteListeners()
        setupScanButton()
        if (state.isSecurityCodeOnly) {
            setupSecurityCodeOnlyUI()
        }
        // Runs on each layout pass until layoutParams.width is positive, or at once in
        // security-code-only mode. It then removes itself so onUIInitialized fires a single time.
        // A width of zero or below, which includes MATCH_PARENT and WRAP_CONTENT, keeps it
        // waiting.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (layoutParams.width <= 0 && !state.isSecurityCodeOnly) {
                    return
                }
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                mCardComponentPresenter.onUIInitialized()
            }
        })
        // The scroll view is moved only through scrollTo and the scroll animator in this class;
        // this listener consumes every touch on it.
        disableUserScrolling()
        calculateNumberSize()
    }

    private fun setupScanButton() {
        mScanButton.setOnClickListener {
            mCardComponentPresenter.onScanButtonClicked()
        }
    }

    private fun calculateNumberSize() {
        // A font size of 14sp is converted to dp and truncated to an Int.
        mNumberSize = UIHelper.convertSpToDp(14f, context).toInt()
    }

    private fun disableUserScrolling() {
        mHorizontalScrollViewParent.setOnTouchListener { _: View, _: MotionEvent -> true }
    }

    private fun setupCatchDeleteListeners() {
        val deletePressedListener = this as DeletePressedListener
        // All three sub-forms report to this same listener, so onDeletePressed can move focus
        // between them.
        cardForm.setCatchDeleteListener(deletePressedListener)
        expirationDateForm.setCatchDeleteListeners(deletePressedListener)
        securityCodeForm.setCatchDeleteListener(deletePressedListener)
    }

    private fun initViews() {
        mParentView = findViewById<LinearLayout>(R.id.paymentsdk_cc_form_parent)
        // The layout transition on the parent animates sections as they are added, removed or
        // change visibility.
        mParentView.layoutTransition = AnimationHelper.getLayoutTransition()
        mContainerView = findViewById<LinearLayout>(R.id.paymentsdk_cc_form_container)
        mHorizontalScrollViewParent = findViewById<HorizontalScrollView>(R.id.paymentsdk_cc_form_scrollview)
        mScanButton = findViewById(R.id.paymentsdk_scan_card_wrapper)
        mScanImage = findViewById<ImageView>(R.id.paymentsdk_scan_card_icon)
        // This must follow the mScanImage lookup just above, because it tints that view.
        setScanButtonDefaultColor()
        mCardBrandPicker = findViewById(R.id.card_brand_picker)
    }

    private fun setupSecurityCodeOnlyUI() {
        // Animations are switched off so the setup changes apply at once, then switched back on
        // for user interaction.
        state.isAnimateViews = false
        cardForm.setupSecurityCodeOnlyUI()
        expirationDateForm.setupSecurityCodeOnlyUI()
        prepareSecurityCodeLabel()
        showAllFields()
        state.isAnimateViews = true
        // The scan button is hidden because there is no card number to scan in this mode.
        mScanButton.visibility = View.GONE
    }

    private fun showAllFields() {
        cardForm.showAllFields()
    }

    private fun setupOnTouchListeners() {

        // ACTION_UP is 1. Releasing a touch on an expiry or security code field collapses the card
        // number form once the number is valid. Returning false lets the touched field still
        // handle the event.
        val onTouchListener = OnTouchListener { _, event ->
            if (1 == event.action && state.isCardNumberValid) {
                hideCardNumberForm()
            }
            false
        }
        expirationDateForm.setupOnTouchListeners(onTouchListener)
        securityCodeForm.setupOnTouchListener(onTouchListener)
    }

    private fun setupTextChangedListeners(securityCodeOnly: Boolean) {
        if (!securityCodeOnly) {
            cardForm.setupTextChangedListener()
            expirationDateForm.setupTextChangedListeners()
        }
        securityCodeForm.setupTextChangedListener()

    }

    private fun setupFocusListeners() {
        cardForm.setupFocusListener()
        expirationDateForm.setupFocusListeners()
        securityCodeForm.setupFocusListener()
    }

    private fun setupEditorActionListeners() {
        cardForm.setupEditorActionListener()
        expirationDateForm.setupEditorActionListeners()
    }

    //region Show/Hide Views
    fun prepareSecurityCodeLabel() {
        securityCodeForm.prepareSecurityCodeLabel()
    }

    private fun hideCardNumberForm() {
        cardForm.hideCardNumberForm()
    }

    fun showExpirationDateForm(requestFocus: Boolean, expirationYearRequestFocus: Boolean) {
        expirationDateForm.showExpirationDateForm(requestFocus, expirationYearRequestFocus)
    }
    //endregion

    override fun onDeletePressed() {
        // Handles a backspace in an empty field by stepping back one place. From the year it moves
        // to the month with the cursor at the end. From the month it calls the presenter, shows
        // the card number form again and puts the cursor at its end. From the security code it
        // reopens the expiry with the year focused, unless the form is security-code-only.
        if (expirationDateForm.cardExpirationYearView.hasFocus()) {
            expirationDateForm.cardExpirationMonthView.requestFocus()
            expirationDateForm.cardExpirationMonthView.setSelection(expirationDateForm.cardExpirationMonthView.length())
        } else if (expirationDateForm.cardExpirationMonthView.hasFocus()) {
            mCardComponentPresenter.changeVisaIntoLongVisa()
            showCardNumberForm(true)
            cardForm.cardNumberView!!.setSelection(cardForm.cardNumberView!!.length())
        } else if (securityCodeForm.cardSecurityCodeView!!.hasFocus()) {
            if (!isSecurityCodeOnly) {
                showExpirationDateForm(true, true)
            }
        }
    }

    /**
     * Runs for a backspace in a non-empty field and acts only on the card number.
     * isLastSpaceDeleted is set when the text ends in a space and the selection end is at the end
     * of the text. The cursor's x position comes from the text layout at selectionStart; if it is
     * less than mNumberSize dp from the visible left edge, the view scrolls so the cursor sits
     * that far in. For example, with mNumberSize 14 and a factor of 2 pixels per dp, a cursor at
     * 300px with the left edge at 295px is 2.5dp away, so the view scrolls to 300 - 28 = 272px.
     */
    override fun onDeletePressedNonEmpty() {
        if (cardForm.cardNumberView!!.hasFocus()) {
            val cardNumberAsString = cardForm.cardNumberView!!.text.toString()
            if (cardNumberAsString.endsWith(" ") && cardNumberAsString.length == cardForm.cardNumberView!!.selectionEnd) {
                state.isLastSpaceDeleted = true
            }
            val selectionEnd = cardForm.cardNumberView!!.selectionStart
            val cursorPosition = cardForm.cardNumberView!!.layout.getPrimaryHorizontal(selectionEnd).toInt()
            val rect = Rect()
            mHorizontalScrollViewParent.getDrawingRect(rect)

            if (UIHelper.convertPixelsToDp((cursorPosition - rect.left).toFloat(), context) < mNumberSize) {
                mHorizontalScrollViewParent.scrollTo(
                    cursorPosition - UIHelper.convertDpToPixels(mNumberSize.toFloat(), context).toInt(), 0
                )
            }
        }
    }

    /**
     * First finishes a running flip whose starting view is the security icon, so two flips do not
     * overlap. If the icon is gone, it sets the image and the tag to the brand's security code
     * icon. It then flips from the card icon over 300 or, with animations off, swaps the two
     * icons' visibility directly. This needs state.cardType to be non-null.
     */
    fun showSecurityCodeIcon() {
        val imageView = cardForm.securityCodeIcon
        if (state.isAnimateViews && mFlipAnimation != null && !mFlipAnimation!!.hasEnded() && mFlipAnimation!!.fromView!! == imageView) {
            mFlipAnimation!!.finish()
        }
        if (imageView!!.visibility == View.GONE) {

            imageView.setImageResource(CardTypeUtil.getSecurityCodeIcon(state.cardType!!.name))
            imageView.tag = CardTypeUtil.getSecurityCodeIcon(state.cardType!!.name)
            if (state.isAnimateViews) {
                mFlipAnimation = FlipAnimation(300, false)
                mFlipAnimation!!.setViews(cardForm.cardIcon as View, imageView as View)
                cardForm.iconsWrapper!!.startAnimation(mFlipAnimation!!)
            } else {
                cardForm.cardIcon!!.visibility = View.GONE
                imageView.visibility = View.VISIBLE

            }
        }
    }

    /**
     * Mirrors showSecurityCodeIcon. A running flip that did not start from the security icon is
     * finished first, then the icons flip back, or their visibility is swapped when animations are
     * off.
     */
    fun hideSecurityCodeIcon() {
        val imageView = cardForm.securityCodeIcon
        if (state.isAnimateViews && mFlipAnimation != null && !mFlipAnimation!!.hasEnded() && mFlipAnimation!!.fromView!! != imageView) {
            mFlipAnimation!!.finish()
        }
        if (imageView!!.visibility == View.VISIBLE) {
            if (state.isAnimateViews) {
                mFlipAnimation = FlipAnimation(300, false)
                mFlipAnimation!!.setViews(imageView as View, cardForm.cardIcon as View)
                cardForm.iconsWrapper!!.startAnimation(mFlipAnimation)
            } else {
                cardForm.cardIcon!!.visibility = View.VISIBLE
                imageView.visibility = View.GONE
            }
        }
    }

    /**
     * Animations are off while the fields reset, so the number form reappears at once. The state
     * reset comes after the sub-forms clear and the number form is shown.
     */
    fun clearAllFields() {
        state.isAnimateViews = false
        cardForm.clearAllFields()
        expirationDateForm.clearAllFields()
        securityCodeForm.clearAllFields()
        showCardNumberForm(true)
        state.resetState()
        state.isAnimateViews = true
    }

    fun setCustomTextSize(size: Int) {
        cardForm.setCustomTextSize(size)
        expirationDateForm.setCustomTextSize(size)
        securityCodeForm.setCustomTextSize(size)
    }

    fun setCustomTextColor(colorID: Int) {
        // The colour is kept in the shared state as well as applied to the fields now.
        state.defaultColorID = colorID
        cardForm.setCustomTextColor(colorID)
        securityCodeForm.setCustomTextColor(colorID)
        // The full-number text view is looked up by id from this view and coloured here, outside
        // the sub-form calls.
        findViewById<TextView>(R.id.paymentsdk_cc_form_cc_number_full).setTextColor(resources.getColor(colorID))
        setExpirationDateCustomColor(!state.isSecurityCodeOnly, colorID)
        setScanButtonColor(colorID)
    }

    private fun setScanButtonColor(colorID: Int) {
        // A tint is applied only when the scan image has a background; SRC_ATOP colours its drawn
        // pixels.
        mScanImage.background?.let {
            it.setColorFilter(resources.getColor(colorID), PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun setScanButtonDefaultColor() {
        mScanImage.background?.let {
            it.setColorFilter(resources.getColor(R.color.wd_ecom_color_black), PorterDuff.Mode.SRC_ATOP)
        }
    }

    fun setCustomHintColor(colorID: Int) {
        cardForm.setCustomHintColor(colorID)
        expirationDateForm.setCustomHintColor(colorID)
        securityCodeForm.setCustomHintColor(colorID)
        findViewById<TextView>(R.id.paymentsdk_cc_form_cc_number_full).setHintTextColor(resources.getColor(colorID))
        setExpirationDateCustomColor(state.isSecurityCodeOnly, colorID)
    }

    private fun setExpirationDateCustomColor(changeColor: Boolean, colorID: Int) {
        expirationDateForm.setExpirationDateCustomColor(changeColor, colorID)
    }

    /**
     * Switches the shared Resources configuration to the given locale, lets the number and expiry
     * forms reload their texts, then restores the previous locale. updateLocales must run between
     * the two updateConfiguration calls to pick up the new strings. The security code form is not
     * updated here.
     */
    fun setLocale(locale: String) {
        mLocale = locale
        val resources = resources
        val config = resources.configuration
        val previousLocale = config.locale
        config.locale = Locale(locale)
        resources.updateConfiguration(config, null)
        updateLocales(resources)
        config.locale = previousLocale
        resources.updateConfiguration(config, null)
    }

    private fun updateLocales(res: Resources) {
        cardForm.updateLocales(res)
        expirationDateForm.updateLocales(res)
    }

    fun areCardDataValid(): Boolean {
        // Returns the flag held in the shared state; this method does no validation of its own.
        return state.areCardDataValid
    }

    //region Request Focus
    fun clearSecurityCodeForm() {
        securityCodeForm.clearSecurityCodeForm()
    }

    fun selectExpirationMonth() {
        expirationDateForm.selectExpirationMonth()
    }

    fun hideExpirationDateForm() {
        expirationDateForm.hideExpirationDateForm()
    }

    fun hideSecurityCodeForm() {
        securityCodeForm.hideSecurityCodeForm()
    }

    fun showCardNumberForm(requestFocus: Boolean) {
        cardForm.showCardNumberForm(requestFocus)
    }

    fun showSecurityCodeForm(requestFocus: Boolean) {
        // A brand whose securityCodeLength is 0 makes the presenter get SECURITY_CODE_NOT_REQUIRED
        // instead of the field being shown. This needs state.cardType to be non-null.
        if (state.cardType!!.securityCodeLength == 0) {
            mCardComponentPresenter.onStateChanged(CardFieldState.SECURITY_CODE_NOT_REQUIRED)
        } else {
            securityCodeForm.showSecurityCodeForm(requestFocus)
        }
    }

    fun securityCodeRequestFocus() {
        securityCodeForm.securityCodeRequestFocus()
    }

    fun cardNumberRequestFocus() {
        cardForm.cardNumberRequestFocus()
    }

    fun selectCardSecurityCode() {
        securityCodeForm.selectCardSecurityCode()
    }
//endregion

    fun disableCardNumberPadding() {
        cardForm.disableCardNumberPadding()
    }

    fun enableCardNumberPadding() {
        cardForm.enableCardNumberPadding()
    }

    fun setTextColorForExpirationDateFields() {
        expirationDateForm.setTextColors(cardForm.currentTextColor)
    }

    fun fullScrollLeft() {
        // Jumps straight to the leftmost position without animation.
        mHorizontalScrollViewParent.scrollTo(0, 0)
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun smoothScrollLeft() {
        // Runs only when the card number is empty, the form is not security-code-only and the view
        // is scrolled. It animates scrollX from the icons wrapper's width, not from the current
        // position, down to 0 over 200 ms.
        if (cardForm.cardNumberView!!.length() == 0 && !state.isSecurityCodeOnly && mHorizontalScrollViewParent.scrollX != 0) {
            val animator = ObjectAnimator.ofInt(mHorizontalScrollViewParent, "scrollX", cardForm.iconsWrapper!!.width, 0)
            animator.duration = 200
            animator.start()
        }
    }

    fun onScanButtonClicked() {
        // The receiver is registered before the scanner starts, so its result broadcast can be
        // received. The locale extra may be null if setLocale was never called.
        startReceivingEvents()
        val intent = Intent(context, CardScannerActivity::class.java)
        intent.putExtra(CardScannerActivity.TAG_LOCALE, mLocale)
        mSupportedCardBrands?.let {
            intent.putExtra(CardScannerActivity.TAG_SUPPORTED_CARD_TYPES, it as Serializable)
        }
        context.startActivity(intent)
    }

    private fun startReceivingEvents() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(CardScannerActivity.E_EVLABEX_SCAN_EVENT)
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, intentFilter)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A scan that never answered leaves the receiver registered, so it is dropped with the view.
        stopReceivingEvents()
    }

    private fun stopReceivingEvents() {
        // This can run twice, once after a scan result and again on detach; any
        // IllegalArgumentException from the unregister call is swallowed.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver)
        } catch (illegalArgument: IllegalArgumentException) {
            // ignored
        }
    }

    fun setExpDateFromScanner(expDate: String) {
        expirationDateForm.setExpDateFromScanner(expDate)
    }

    fun hideScanButton() {
        mScanButton.visibility = View.GONE
    }

    fun showScanButton() {
        mScanButton.visibility = View.VISIBLE
    }

    /**
     * Chooses which section takes focus, checked in this order. Security-code-only mode focuses
     * the security code. A hidden card number label or a hidden expiry wrapper focuses the card
     * number. A security code that is not visible focuses the expiry. Otherwise the security code
     * gets focus.
     */
    fun getFocus() {
        when {
            isSecurityCodeOnly -> securityCodeForm.getFocus()
            !cardForm.isCardNumberLabelVisible -> cardForm.getFocus()
            !expirationDateForm.isExpirationDateWrapperVisible -> cardForm.getFocus()
            !securityCodeForm.isCardSecurityCodeVisible -> expirationDateForm.getFocus()
            else -> securityCodeForm.getFocus()
        }
    }
}
