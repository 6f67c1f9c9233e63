/*
 * Shows a payment card as a two-sided view and flips between the sides with a FlipAnimation. Text
 * entered elsewhere is mirrored onto labels on the front and back of the card. Setup inflates the
 * layout, binds the child views, wires click, swipe and text-size listeners, and defers sizing
 * until the first layout pass. Touches on the overlay go to a HorizontalSwipeDetector: a swipe
 * asks the listener to animate, and a tap is matched by hit rectangle to a front label, whose
 * click is forwarded to AnimatedCardListener. Which side is showing is never stored; it is read
 * back from the visibility of the front and back views.
 */
package com.evlabex.ecom.card.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evlabex.ecom.card.R
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.util.convertDpToPixels

class AnimatedCardComponent : RelativeLayout {
    private lateinit var mCardChip: View

    /**
     * Only the listener constructor assigns this, so other callers must set it before any tap,
     * swipe or animateCard call; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mAnimatedCardListener: AnimatedCardListener

    private lateinit var mCardTypeIcon: ImageView
    private lateinit var mFlipAnimation: FlipAnimation
    private lateinit var mCardViewsOverlay: View
    private lateinit var mCardViewsWrapper: View
    private lateinit var mCardExpDateHint: String
    private lateinit var mCardHolderHint: String
    private lateinit var mCardNumberHint: String
    private lateinit var mCardViewFront: View
    private lateinit var mCardViewBack: View
    /**
     * These placeholders receive the same text as the visible labels, with spaces turned into
     * zeros. Their text-size changes are copied onto mCardNumber and mCardHolder.
     */
    private lateinit var mCardNumberPlaceholder: FixedLineTextView
    private lateinit var mCardHolderPlaceholder: FixedLineTextView
    private lateinit var mCardNumber: TextView
    private lateinit var mCardHolder: TextView
    private lateinit var mExpDate: TextView
    private lateinit var mSecurityCodeBack: TextView
    private lateinit var mSecurityCodeFront: TextView
    private lateinit var mCardStrip: View
    private lateinit var mCardSecCodeView: View
    /**
     * Checked only on the swipe path; direct calls to animateCard, animateCardFront or
     * animateCardBack ignore it.
     */
    private var mFlipAnimationEnabled = true;

    /**
     * This allows us to differentiate if a click was received on the front or back of the card.
     * NOTICE: Clicks on the number, cardholder, expdate fields can only occur
     * in the front of the card; clicks on the security code/strip can only occur on the back.
     */
    private fun isBackOfCardDisplayed(): Boolean {
        // The back counts as displayed whenever the front is INVISIBLE or GONE, not only when the
        // back is VISIBLE.
        return mCardViewFront.visibility != View.VISIBLE
    }

    /**
     * Written by toggleSecurityCodeLabel.
     */
    private var mSecurityCodePosition: SecurityCodePosition = SecurityCodePosition.FRONT

    enum class SecurityCodePosition {
        FRONT,
        REAR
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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    /**
     * The listener is assigned before init runs, so it is already in place when the click and
     * swipe lambdas are created.
     */
    constructor(context: Context, animatedCardListener: AnimatedCardListener) : super(context) {
        mAnimatedCardListener = animatedCardListener
        init(null)
    }

    /**
     * Order matters: inflation must come before initViews because findViewById searches the
     * inflated children, and initViews must run before any step that touches the lateinit view
     * fields.
     */
    private fun init(attrs: AttributeSet?) {
        View.inflate(context, R.layout.wd_ecom_v_card_animated, this)
        initViews()
        mFlipAnimation = FlipAnimation(700, true)
        // A tension of 0.5 makes the flip swing slightly past its end before settling.
        mFlipAnimation.interpolator = OvershootInterpolator(0.5f)
        mCardNumberHint = resources.getString(R.string.wd_ecom_card_number_hint)
        mCardHolderHint = resources.getString(R.string.wd_ecom_cardholder)
        // The hint is the month and year strings joined by a slash, and it is shown until
        // updateExpDateLabel receives text.
        mCardExpDateHint = resources.getString(R.string.wd_ecom_date_mm) + "/" + resources.getString(R.string.wd_ecom_date_yy)
        mExpDate.text = mCardExpDateHint
        initOnClickListeners()
        initSwipeListener()
        initTextSizedChangedListeners()
        calculateCardComponentsSizes()
    }

    fun animateCardSwipeIcon() {
        // The icon is made visible first, and its movement is then deferred to the next global
        // layout.
        val cardSwipeIcon = findViewById<View>(R.id.paymentsdk_card_swipe_icon)
        cardSwipeIcon.visibility = View.VISIBLE
        animateCardSwipeIcon(cardSwipeIcon)
    }

    private fun initTextSizedChangedListeners() {
        mCardNumberPlaceholder.setTextSizeChangedListener(object : TextSizeChangedListener {
            override fun onTextSizeChanged(textSizeInPx: Float) {
                // Pixel units are used so the size copied from the placeholder is not scaled a
                // second time by density.
                mCardNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeInPx)
            }
        })

        mCardHolderPlaceholder.setTextSizeChangedListener(object : TextSizeChangedListener {
            override fun onTextSizeChanged(textSizeInPx: Float) {
                mCardHolder.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeInPx)
            }
        })
    }

    private fun initSwipeListener() {
        val horizontalSwipeListener: HorizontalSwipeListener = object : HorizontalSwipeListener {
            override fun onHorizontalSwipe() {
                if (mFlipAnimationEnabled) {
                    // This asks the listener to flip rather than flipping directly, so the owner
                    // decides what happens.
                    mAnimatedCardListener.animateCard()
                }
            }

            // Returns true only when the tap landed on one of the three front labels and that
            // label's click was fired.
            override fun handleClickEvent(x: Int, y: Int): Boolean {
                // we need to restrict clicks to only the card number, cardholder, expdate
                // text boxes since we want the swipe animation to occur also if a swipe was
                // detected over the card strip, and cvv/cav, so we explicitly check if the clicks
                // occurred over the allowed components. This does NOT apply when the
                // back of the card is displayed
                if (!isBackOfCardDisplayed()) {
                    val cardNumberBounds = Rect()
                    val cardHolderBounds = Rect()
                    val expDateBounds = Rect()
                    mCardNumber.getHitRect(cardNumberBounds)
                    mCardHolder.getHitRect(cardHolderBounds)
                    mExpDate.getHitRect(expDateBounds)

                    // The card number is tested first, so where hit rectangles overlap, the number
                    // wins, then the holder, then the date.
                    if (cardNumberBounds.contains(x, y)) {
                        mCardNumber.performClick()
                        return true
                    } else if (cardHolderBounds.contains(x, y)) {
                        mCardHolder.performClick()
                        return true
                    } else if (expDateBounds.contains(x, y)) {
                        mExpDate.performClick()
                        return true
                    }
                }
                // Taps while the back is shown, or outside the three labels, are reported as not
                // handled.
                return false
            }
        }
        // Screen density (pixels per dp) is passed to the detector together with the listener.
        val scale = resources.displayMetrics.density
        mCardViewsOverlay.setOnTouchListener(
            HorizontalSwipeDetector(
                horizontalSwipeListener,
                scale
            )
        )
    }

    private fun initOnClickListeners() {
        mCardNumber.setOnClickListener { mAnimatedCardListener.cardNumberLabelClicked() }
        mExpDate.setOnClickListener { mAnimatedCardListener.expDateLabelClicked() }
        mCardHolder.setOnClickListener { mAnimatedCardListener.cardHolderLabelClicked() }
        // Only the front security code forwards clicks; the back copy gets no listener here.
        mSecurityCodeFront.setOnClickListener { mAnimatedCardListener.securityCodeFieldClicked() }
    }

    /**
     * The front security code listener is left in place.
     */
    private fun disableOnClickListeners() {
        mCardNumber.setOnClickListener(null)
        mExpDate.setOnClickListener(null)
        mCardHolder.setOnClickListener(null)
    }

    private fun initViews() {
        mCardViewsWrapper = findViewById(R.id.paymentsdk_v_cards_wrapper)
        mCardViewsOverlay = findViewById(R.id.paymentsdk_v_cards_overlay)
        mCardViewFront = findViewById(R.id.paymentsdk_v_card_front)
        mCardViewBack = findViewById(R.id.paymentsdk_v_card_back)
        mCardNumberPlaceholder = findViewById(R.id.paymentsdk_card_number_placeholder_anim)
        mCardHolderPlaceholder = findViewById(R.id.paymentsdk_card_holder_placeholder_anim)
        mCardNumber = findViewById(R.id.paymentsdk_card_number_anim)
        mCardHolder = findViewById(R.id.paymentsdk_card_holder_anim)
        mExpDate = findViewById(R.id.paymentsdk_exp_date_anim)
        mSecurityCodeFront = findViewById(R.id.paymentsdk_sec_code_anim_front)
        mSecurityCodeBack = findViewById(R.id.paymentsdk_sec_code_anim_back)
        mCardTypeIcon = findViewById(R.id.paymentsdk_cc_form_icon_anim)
        mCardChip = findViewById(R.id.paymentsdk_chip)
        mCardStrip = findViewById(R.id.paymentsdk_card_strip)
        mCardSecCodeView = findViewById(R.id.paymentsdk_card_sec_code_view)
        // The starting icon goes through updateCardTypeIcon, so the icon's tag is also set.
        updateCardTypeIcon(CardType.UNKNOWN.iconId)
        calculateCardComponentsSizes()
    }

    private fun animateCardSwipeIcon(cardSwipeIcon: View) {
        cardSwipeIcon.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the animation starts once and not on every
                // later layout.
                cardSwipeIcon.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val translationXAnim = ObjectAnimator.ofFloat(
                    cardSwipeIcon,
                    "translationX", convertDpToPixels(-50f, context)
                )
                translationXAnim.duration = 1000
                // Slides the icon from its current position to 50 dp left over 1000 ms, then fades
                // it from opaque to transparent over 500 ms, for 1.5 s in total.
                val alphaAnim = ObjectAnimator.ofFloat(cardSwipeIcon, View.ALPHA, *floatArrayOf(1f, 0f))
                alphaAnim.duration = 500
                val animSetXY = AnimatorSet()
                animSetXY.playSequentially(translationXAnim, alphaAnim)
                animSetXY.start()
            }
        })
    }

    fun animateCardBack() {
        // Does nothing if the back is already VISIBLE, so repeated calls do not restart the flip.
        if (shouldAnimateCardBack()) {
            mFlipAnimation.setViews(mCardViewFront, mCardViewBack)
            mCardViewsWrapper.startAnimation(mFlipAnimation)
        }
    }

    fun animateCardFront() {
        // Does nothing unless the front is hidden.
        if (shouldAnimateCardFront()) {
            mFlipAnimation.setViews(mCardViewBack, mCardViewFront)
            mCardViewsWrapper.startAnimation(mFlipAnimation)
        }
    }

    private fun shouldAnimateCardFront(): Boolean {
        return isBackOfCardDisplayed()
    }

    private fun shouldAnimateCardBack(): Boolean {
        return mCardViewBack.visibility != View.VISIBLE
    }

    /**
     * Adjusts the component's sizes to achieve a good-looking card when the activity is in
     * landscape mode/too wide, and for a better layout in portrait mode.
     */
    private fun calculateCardComponentsSizes() {
        // For example, at density 2 with a 600 px wrapper, 600 is below 1000 px. The height
        // becomes (237/312 × 600).toInt() = 455, times 0.9 = 409 px, and the width becomes 540 px.
        // A 1200 px wrapper instead gets a width of 624 px and keeps its height.
        mCardViewsWrapper.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mCardViewsWrapper.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val cardViewsWrapperWidth = mCardViewsWrapper.width.toFloat()
                // The wrapper's measured width in pixels is compared against 500 dp in pixels; at or
                // above it, only the width is changed, to 312 dp in pixels.
                if (cardViewsWrapperWidth < convertDpToPixels(CARD_MAX_WIDTH, context)) {
                    // if we are in portrait, use 90% of the width
                    mCardViewsWrapper.layoutParams.height =
                        ((CARD_HEIGHT / CARD_WIDTH * cardViewsWrapperWidth).toInt() * CARD_COEF).toInt()
                    mCardViewsWrapper.layoutParams.width = (cardViewsWrapperWidth * CARD_COEF).toInt()
                } else {
                    // if we are in landscape, we don't want to make the layout too wide
                    mCardViewsWrapper.layoutParams.width = convertDpToPixels(CARD_WIDTH, context).toInt()
                }
            }
        })
    }

    /**
     * An empty value falls back to the hint. For example, "4111 1111" is shown as typed, and the
     * placeholder gets "411101111".
     */
    fun updateCardNumberLabel(cardNumber: String) {
        if (cardNumber.isEmpty()) {
            mCardNumber.text = mCardNumberHint
            mCardNumberPlaceholder.text = mCardNumberHint.replace(" ".toRegex(), "0")
        } else {
            mCardNumber.text = cardNumber
            mCardNumberPlaceholder.text = cardNumber.replace(" ".toRegex(), "0")
        }
    }

    /**
     * The date has no placeholder, so only the visible label changes.
     */
    fun updateExpDateLabel(expDate: String) {
        if (expDate.isEmpty()) {
            mExpDate.text = mCardExpDateHint
        } else {
            mExpDate.text = expDate
        }
    }

    fun updateCardHolderLabel(cardHolder: String) {
        if (cardHolder.isEmpty()) {
            mCardHolder.text = mCardHolderHint
            mCardHolderPlaceholder.text = mCardHolderHint.replace(" ".toRegex(), "0")
        } else {
            mCardHolder.text = cardHolder
            mCardHolderPlaceholder.text = cardHolder.replace(" ".toRegex(), "0")
        }
    }

    fun updateSecurityCodeLabel(securityCode: String) {
        if (securityCode.isEmpty()) {
            // Empty input shows three asterisks on the back and four on the front.
            mSecurityCodeBack.text = "***"
            mSecurityCodeFront.text = "****"
        } else {
            mSecurityCodeBack.text = securityCode
            mSecurityCodeFront.text = securityCode
        }
    }

    /**
     * When appendToEnd is false, a slash is inserted after the first two characters, so "1225"
     * becomes "12/25". This branch needs at least two characters, or subSequence throws
     * IndexOutOfBoundsException.
     */
    fun appendSlashToExpDate(appendToEnd: Boolean) {
        if (appendToEnd) {
            mExpDate.append("/")
        } else {
            val newText = StringBuilder().
            append(mExpDate.text.subSequence(0, 2).toString()).
            append("/").
            append(mExpDate.text.subSequence(2, mExpDate.length())).toString()
            mExpDate.text = newText
        }
    }

    fun updateCardTypeIcon(iconId: Int) {
        // The unknown-card drawable is never displayed: resource 0 clears the image, and the tag
        // is set to 0.
        if (iconId == R.drawable.wd_ecom_ic_unknown_card) {
            mCardTypeIcon.setImageResource(0)
            mCardTypeIcon.tag = 0
        } else {
            mCardTypeIcon.setImageResource(iconId)
            // The tag keeps the id that is shown, so it can be read back from the view.
            mCardTypeIcon.tag = iconId
        }
        // This runs on both branches, so it makes the icon visible again even after hideFields has
        // set it to GONE.
        mCardTypeIcon.visibility = View.VISIBLE
    }

    /**
     * Unlike animateCardBack and animateCardFront, this always flips and then tells the listener
     * which field became selected: the security code after going to the back, the card number
     * after going to the front.
     */
    fun animateCard() {
        if (shouldAnimateCardBack()) {
            mFlipAnimation.setViews(mCardViewFront, mCardViewBack)
            mCardViewsWrapper.startAnimation(mFlipAnimation)
            mAnimatedCardListener.securityCodeFieldSelected()
        } else {
            mFlipAnimation.setViews(mCardViewBack, mCardViewFront)
            mCardViewsWrapper.startAnimation(mFlipAnimation)
            mAnimatedCardListener.cardNumberFieldSelected()
        }
    }

    fun showMaskedCardNumber(maskedNumber: String?) {
        // Only the visible label changes; the placeholder and its text size are left as they were.
        mCardNumber.text = maskedNumber
    }

    fun hideFields() {
        // The card number stays visible but no longer forwards clicks; the front security code
        // keeps its listener.
        disableOnClickListeners()
        mCardHolder.visibility = View.GONE
        mExpDate.visibility = View.GONE
        mCardTypeIcon.visibility = View.GONE
        findViewById<View>(R.id.paymentsdk_card_year_label).visibility = View.GONE
    }

    // TODO: magic numbers
    fun showSecurityCodeUi(maskedCardNumber: String, cardTypeIcon: Int, expirationDate: String?) {
        // The expiration date must be null or at least four characters in MMYY form, for example
        // "0526", which becomes "05/26". A shorter string throws StringIndexOutOfBoundsException,
        // and the catch rethrows it unchanged. A null date leaves the date label as it was.
        showMaskedCardNumber(maskedCardNumber)
        updateCardTypeIcon(cardTypeIcon)
        mCardTypeIcon.visibility = View.VISIBLE
        if (expirationDate != null) {
            try {
                findViewById<View>(R.id.paymentsdk_card_year_label).visibility = View.VISIBLE
                mExpDate.visibility = View.VISIBLE
                mExpDate.text = "${expirationDate.substring(
                    0,
                    2
                )}/${expirationDate.substring(2, 4)}"
            } catch (any: Throwable) {
                throw any
            }
        }
    }

    fun hideCardHolder() {
        // The click listener is also cleared, so a tap routed by the swipe detector finds nothing
        // to forward.
        mCardHolder.visibility = View.GONE
        mCardHolder.setOnClickListener(null)
    }

    fun toggleSecurityCodeLabel(position: SecurityCodePosition) {
        mSecurityCodePosition = position
        when (position) {
            SecurityCodePosition.FRONT -> mSecurityCodeFront.visibility = View.VISIBLE
            // GONE rather than INVISIBLE, so the front security code stops taking up layout space.
            SecurityCodePosition.REAR -> mSecurityCodeFront.visibility = View.GONE
        }
    }


    fun toggleSwipeAnimationEnabled(enabled: Boolean) {
        // Affects only flips triggered by a swipe.
        mFlipAnimationEnabled = enabled
    }

    /**
     * Sizes are in dp; 237/312 gives the card's height-to-width ratio, and 0.9 is the share of
     * narrow wrappers that the card fills.
     */
    companion object {
        private const val CARD_COEF = 0.9f
        private const val CARD_WIDTH = 312f
        private const val CARD_HEIGHT = 237f
        private const val CARD_MAX_WIDTH = 500f
    }

}
