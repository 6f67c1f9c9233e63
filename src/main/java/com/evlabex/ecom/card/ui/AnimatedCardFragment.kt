/*
 * Drives the card payment form as the presenter's view: onActivityCreated resolves the supported
 * brands, checks the requested amount and builds an AnimatedCardPresenter, whose callbacks then
 * update an animated card preview and a card input component in step. User input goes from the
 * input component, through a shared AnimatedCardListenerImpl and the pay button, to the presenter,
 * which calls back here to format the number, flip the card, show errors or open follow-up
 * screens. Results from 3-D Secure, custom tabs, OTP and the card scanner come back through
 * onActivityResult and are passed to the presenter. Views are bound only in initViews, reached
 * through setupWholeUI or showSecurityCodeOnlyUI, so callbacks that touch those views need one of
 * these to have run first. Final outcomes go to the host through BasePaymentActivity.onObserve,
 * and the host is cast to FullScreenCardActivity for its settings.
 */
package com.evlabex.ecom.card.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.model.OtpBundle
import com.evlabex.ecom.card.ui.cardform.animated.AnimatedCardFieldState
import com.evlabex.ecom.card.ui.mvp.AnimatedCardListenerImpl
import com.evlabex.ecom.card.ui.mvp.AnimatedCardPresenter
import com.evlabex.ecom.card.ui.mvp.CardMVP
import com.evlabex.ecom.card.ui.widgets.AnimatedCardComponent
import com.evlabex.ecom.card.ui.widgets.AnimatedCardListener
import com.evlabex.ecom.card.ui.widgets.CardBrandPicker
import com.evlabex.ecom.card.ui.widgets.CardInputDataComponent
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.card.utils.ThreeDSecureProcessHandler
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.model.out.PaymentResponse
import com.evlabex.ecom.ui.BaseCustomTabsActivity
import com.evlabex.ecom.ui.BaseFragment
import com.evlabex.ecom.ui.BasePaymentActivity
import com.evlabex.ecom.ui.HeaderView
import com.evlabex.ecom.ui.helper.KeyboardHelper

import java.io.Serializable
import java.util.Locale

/**
 * Implements CardMVP.AnimatedView, so nearly every override forwards a presenter decision to
 * either the animated preview, the input component, the brand picker or the header.
 */
class AnimatedCardFragment : BaseFragment(), CardMVP.AnimatedView {

    /**
     * Assigned only when a payment exists and the currency check passes, so an early return leaves
     * it unset and any later use would throw.
     */
    private lateinit var mCardPresenter: CardMVP.Presenter
    private lateinit var mEmptyView: View
    private lateinit var mMainWrapper: LinearLayout
    private lateinit var mPlaceholderView: View
    private lateinit var mHeaderView: HeaderView
    private lateinit var mContentView: LinearLayout
    /**
     * A single listener instance is shared by the preview and the input component, so both report
     * events to the same place.
     */
    private lateinit var mAnimatedCardListener: AnimatedCardListener
    private lateinit var mAnimatedCardComponent: AnimatedCardComponent
    private lateinit var mCardInputDataComponent: CardInputDataComponent
    private lateinit var mCardBrandPicker: CardBrandPicker
    private lateinit var mScrollView: ScrollView
    /**
     * These scanner views stay null in security-code-only mode because setupScanner skips looking
     * them up there, which makes the safe-call uses below no-ops.
     */
    private var mScanCardLabel: TextView? = null
    private var mPayButton: TextView? = null
    private var mScanCard: View? = null
    private var mScanImage: ImageView? = null
    /**
     * Kept so that detectCard and startScanner can use the brand set after onActivityCreated has
     * finished.
     */
    private var mSupportedCardBrands: Set<CardType>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wd_ecom_fragment_animated_card, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Defaults to every CardType except CB and CUP. A host-supplied list replaces it: each
        // cardName is upper-cased with Locale.ROOT and resolved with valueOf, so "visa" becomes
        // VISA, and a name with no matching constant throws IllegalArgumentException.
        var supportedCardBrands = CardType.values().toSet().minus(CardType.CB).minus(CardType.CUP)
        (activity as FullScreenCardActivity).mSupportedCardBrands?.let {
            supportedCardBrands = it.map { CardType.valueOf(it.cardName.toUpperCase(Locale.ROOT)) }.toSet()
        }
        // These views are looked up on the host activity, not the fragment's own view, because
        // they belong to the activity layout.
        activity?.let { activity ->
            mHeaderView = activity.findViewById(R.id.wd_ecom_header_view)
            mCardBrandPicker = activity.findViewById(R.id.card_brand_picker)
            mMainWrapper = activity.findViewById(R.id.main_wrapper)
            mPlaceholderView = activity.findViewById(R.id.view_placeholder)
            mEmptyView = activity.findViewById(R.id.view_empty)
            mContentView = activity.findViewById(R.id.content)
            mScrollView = activity.findViewById(R.id.scroll_view)
        }

        mSupportedCardBrands = supportedCardBrands

        // A non-empty amount with no currency cannot be shown or charged, so the flow ends with an
        // invalid-payment-data response before the presenter is ever created.
        payment?.requestedAmount?.let {
            if (!it.amount.isNullOrEmpty() && it.currency.isNullOrEmpty()) {
                (activity as BasePaymentActivity).onObserve(PaymentResponse(ResponseCode.ERROR_CODE_INVALID_PAYMENT_DATA, null, getString(R.string.wd_ecom_msg_unknown_currency)))
                return
            }
        }
        payment?.let {
            // The three requirement flags come from the host activity, which decides whether the
            // security code, the holder name and the manual brand choice are mandatory.
            mCardPresenter = AnimatedCardPresenter(serverApi,
                    it,
                    this,
                    supportedCardBrands,
                    (activity as FullScreenCardActivity).mRequireSecurityCode,
                    (activity as FullScreenCardActivity).mRequireCardHolder,
                    (activity as FullScreenCardActivity).mRequireCardBrandSelection)
            mCardPresenter.setupUI()
        }
        // Keeps this fragment instance, and the presenter it holds, across configuration changes
        // such as rotation.
        retainInstance = true
    }

    private fun hideCardBrandPicker() = mCardBrandPicker.setVisibility(View.GONE)
    override fun requestFocusForPayButton() {}

    override fun setupWholeUI() {
        // The full form runs with isSecurityCodeOnly false, which enables the swipe hint and the
        // card scanner.
        initViews(false)
        mHeaderView.initView(mContentView, mEmptyView, object : HeaderView.OnClosePressedListener {
            override fun onClosePressed() {
                activity!!.onBackPressed()
            }
        })
        applyCustomFont()
        setColorForDrawables()
        adjustLayoutWidth()
    }

    override fun setCardNumber(cardNumber: String, requireCardBrandSelection: Boolean) {
        mCardInputDataComponent.cardNumberSetText(cardNumber)
        if (requireCardBrandSelection) {
            mCardBrandPicker.cardNumberChanged(cardNumber)
        }
    }

    /**
     * On tablets the form width is set to half the screen height, for example 1600 px tall gives
     * an 800 px wide scroll view.
     */
    private fun adjustLayoutWidth() {
        if (resources.getBoolean(com.evlabex.ecom.R.bool.isTablet)) {
            mScrollView.layoutParams.width = resources.displayMetrics.heightPixels / 2
        }
    }

    /**
     * Brand choices made in the picker are only forwarded; the presenter decides what follows.
     */
    override fun initializeCardBrandPicker(supportedCardBrands: Set<CardType>) {
        mCardBrandPicker.initialize(supportedCardBrands, object : CardBrandPicker.Listener {
            override fun onCardBrandPicked(cardType: CardType) {
                mCardPresenter.onCardBrandPicked(cardType)
            }
        })
    }

    override fun showCardBrandPicker() {
        mCardBrandPicker.setVisibility(View.VISIBLE)
    }

    /**
     * The detected type is written into the listener so that later focus and swipe handling know
     * the brand. AMEX prints the security code on the front, so the card does not flip and swiping
     * is turned off; every other brand uses the rear-side code.
     */
    override fun onCardBrandDetected(cardType: CardType, pickedCardType: CardType?) {
        (mAnimatedCardListener as AnimatedCardListenerImpl).mCardType = cardType
        when (cardType) {
            CardType.AMEX -> {
                mAnimatedCardComponent.toggleSecurityCodeLabel(AnimatedCardComponent.SecurityCodePosition.FRONT)
                mAnimatedCardComponent.toggleSwipeAnimationEnabled(false)
            }
            else -> {
                mAnimatedCardComponent.toggleSecurityCodeLabel(AnimatedCardComponent.SecurityCodePosition.REAR)
                mAnimatedCardComponent.toggleSwipeAnimationEnabled(true)
            }
        }
    }

    /**
     * Resets the input, the preview label and the brand icon together so that the three do not
     * drift apart.
     */
    override fun clearCardNumber(requireCardBrandSelection: Boolean) {
        setCardNumber("", requireCardBrandSelection)
        mAnimatedCardComponent.updateCardNumberLabel("")
        mAnimatedCardComponent.updateCardTypeIcon(com.evlabex.ecom.R.drawable.wd_ecom_unknown_logo)
    }

    private fun setColorForDrawables() {}

    /**
     * Builds a new listener on each call and binds both components to it. The non-null assertions
     * on findViewById throw if the fragment view is missing.
     */
    private fun initViews(isSecurityCodeOnly: Boolean) {
        mAnimatedCardListener = AnimatedCardListenerImpl(this, isSecurityCodeOnly)
        mAnimatedCardComponent = view?.findViewById<AnimatedCardComponent>(R.id.animated_card_component)!!
        mCardInputDataComponent = view?.findViewById<CardInputDataComponent>(R.id.input_card_component)!!
        if (isSecurityCodeOnly.not()) {
            mAnimatedCardComponent.animateCardSwipeIcon()
        }
        mAnimatedCardComponent.mAnimatedCardListener = mAnimatedCardListener
        mCardInputDataComponent.mAnimatedCardListener = mAnimatedCardListener
        mCardInputDataComponent.mIsSecurityCodeOnly = isSecurityCodeOnly
        mCardInputDataComponent.initializeTextChangedListeners()
        mPayButton = activity!!.findViewById<Button?>(R.id.btn_pay)
        // Looks up btn_pay again instead of reusing mPayButton; the click sends the current field
        // values to the presenter for validation.
        activity!!.findViewById<Button>(R.id.btn_pay).setOnClickListener({ _ ->
            // The two-digit year of the expiration date is expanded to four digits
            mCardPresenter.validateUserInput(mCardInputDataComponent.cardHolderAsText,
                    mCardInputDataComponent.cardNumberAsText,
                    mCardInputDataComponent.expDateAsText.replace("/", "/20"),
                    mCardInputDataComponent.securityCodeAsText)
        })
        setupScanner(isSecurityCodeOnly)
        // Runs on every layout pass of the wrapper to resize the spacer views, and each call of
        // initViews adds another listener.
        mMainWrapper.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val rootView = mMainWrapper.rootView
                // Example: root 2000 px and wrapper 1100 px give a gap of 900 px; at density
                // 2.625, 300 dp equals 787.5 px, so the keyboard branch is taken.
                val diffHeight = (rootView.height - mMainWrapper.height).toFloat()

                // A large gap between the root view and the wrapper means the soft keyboard is open
                if (diffHeight > dpToPx(activity!!, 300.0f)) {
                    // With the keyboard open the empty view shrinks to weight 0.4 and the
                    // placeholder takes weight 1.0, which pushes the content up; otherwise the
                    // empty view takes all the free space and the placeholder gets none.
                    val emptyParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0.4f)
                    mEmptyView.layoutParams = emptyParams
                    mEmptyView.requestLayout()
                    val contentParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f)
                    mPlaceholderView.layoutParams = contentParams
                    mPlaceholderView.requestLayout()
                } else {
                    val emptyParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f)
                    mEmptyView.layoutParams = emptyParams
                    mEmptyView.requestLayout()
                    val contentParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0.0f)
                    mPlaceholderView.layoutParams = contentParams
                    mPlaceholderView.requestLayout()
                }
            }
        })
        // The scan option is removed entirely when the text recognizer library is not on the
        // classpath.
        if (!isVisionApiAvailable()) {
            mScanCard?.visibility = View.GONE
        }
        mCardInputDataComponent.cardNumber.requestFocus()
    }

    /**
     * Converts density-independent pixels to physical pixels using the display metrics of the
     * given context.
     */
    private fun dpToPx(context: Context, valueInDp: Float): Float {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics)
    }

    override fun disableHeaderView() = mHeaderView.disable()

    override fun adjustUnknownCardNumber(userCardNumber: String, supportedCardBrands: Set<CardType>, requireCardBrandSelection: Boolean) {
        mCardInputDataComponent.adjustUnknownCardNumber(userCardNumber, supportedCardBrands, mCardBrandPicker, requireCardBrandSelection)
    }

    /**
     * The scan button is offered only in the full form and only while the number field is still
     * empty; the brand picker reappears only after it has been initialized.
     */
    override fun cardNumberFieldSelected() {
        mCardInputDataComponent.showCardNumberField()
        animateCardFront()
        if (!mCardInputDataComponent.mIsSecurityCodeOnly) {
            if (mCardInputDataComponent.cardNumberAsText.isEmpty()) {
                showScanButton()
            }
        }
        if (mCardBrandPicker.mIsInitialized) {
            mCardBrandPicker.visibility = View.VISIBLE
        }
    }

    /**
     * After the flip, expiry and holder are validated again so the preview reflects the current
     * input.
     */
    override fun animateCard() {
        mAnimatedCardComponent.animateCard()
        mAnimatedCardListener.validateCardExpDate(mCardInputDataComponent.expDateAsText)
        mAnimatedCardListener.validateCardHolder(mCardInputDataComponent.cardHolderAsText)
    }

    /**
     * The keyboard is shown explicitly because moving focus in code does not always open it; the
     * scan button and brand picker are hidden while the expiry is edited.
     */
    override fun expDateFieldSelected() {
        mCardInputDataComponent.showExpirationDateField()
        mCardInputDataComponent.expDateRequestFocus()
        KeyboardHelper.show(mCardInputDataComponent.expDate!!)
        animateCardFront()
        hideScanButton()
        hideCardBrandPicker()
    }

    /**
     * Rear-side codes flip the preview to its back; the front-side variant below only shows the
     * field, because for AMEX the code is already visible.
     */
    override fun securityCodeFieldRearSideSelected() {
        mCardInputDataComponent.showSecurityCodeField()
        mAnimatedCardComponent.animateCardBack()
        hideScanButton()
        hideCardBrandPicker()
    }

    override fun securityCodeFieldFrontSideSelected() {
        mCardInputDataComponent.showSecurityCodeField()
    }

    override fun cardHolderFieldSelected() {
        mCardInputDataComponent.showCardHolderField()
        mAnimatedCardComponent.animateCardFront()
        hideScanButton()
        hideCardBrandPicker()
    }

    override fun updateSecurityCodeLabel(securityCode: String) {
        mAnimatedCardComponent.updateSecurityCodeLabel(mCardInputDataComponent.securityCodeAsText)
    }

    override fun updateCardHolderLabel(cardHolder: String) {
        mAnimatedCardComponent.updateCardHolderLabel(cardHolder)
    }

    override fun showCardHolderField() {
        mCardInputDataComponent.showCardHolderField()
        animateCardFront()
    }

    override fun showSecurityCodeField() {
        mCardInputDataComponent.showSecurityCodeField()
    }

    override fun animateCardBack() {
        mAnimatedCardComponent.animateCardBack()
    }

    override fun animateCardFront() {
        mAnimatedCardComponent.animateCardFront()
    }

    /**
     * The slash is applied to both the preview and the input so the two expiry displays stay
     * identical.
     */
    override fun appendSlashToExpirationDate(appendToEnd: Boolean) {
        mAnimatedCardComponent.appendSlashToExpDate(appendToEnd)
        mCardInputDataComponent.appendSlashToExpDate(appendToEnd)
    }

    override fun startLoading() {
        showProgressDialog()
    }

    override fun stopLoading() {
        hideProgressDialog()
    }

    override fun showErrorForCardHolder() {
        mCardInputDataComponent.setErrorCardHolder(R.string.wd_ecom_enter_value)
    }

    override fun showErrorForCardNumber() {
        mCardInputDataComponent.setErrorCardNumber(R.string.wd_ecom_enter_creditcard_number)
    }

    override fun showErrorForExpirationDate() {
        mCardInputDataComponent.setErrorExpDate(R.string.wd_ecom_enter_value)
    }

    override fun showErrorForSecurityCode() {
        mCardInputDataComponent.setErrorSecurityCode(R.string.wd_ecom_enter_cvv)
    }

    override fun removeErrorForCardHolder() {
        mCardInputDataComponent.cardHolderClearError()
    }

    override fun removeErrorForCardNumber() {}

    override fun removeErrorForExpirationDate() {
        mCardInputDataComponent.expDateSetClearError()
    }

    override fun removeErrorForSecurityCode() {
        mCardInputDataComponent.securityCodeClearError()
    }

    override fun setAmount(amount: String) {
        mHeaderView.setTitle(amount)
    }

    override fun setCardIcon(resourceId: Int, isDefaultIcon: Boolean) {
        mAnimatedCardComponent.updateCardTypeIcon(if (isDefaultIcon) com.evlabex.ecom.R.drawable.wd_ecom_unknown_logo else resourceId)

    }

    /**
     * The blocks are asserted non-null, so a null array throws here. The preview copies the
     * formatted text back from the input, while the brand picker gets the raw number.
     */
    override fun formatCardNumber(cardNumber: String, blocks: IntArray?, requireCardBrandSelection: Boolean) {
        mCardInputDataComponent.formatCardNumber(cardNumber, blocks!!)
        mAnimatedCardComponent.updateCardNumberLabel(mCardInputDataComponent.cardNumberAsText)
        if (requireCardBrandSelection) {
            mCardBrandPicker.cardNumberChanged(cardNumber)
        }
    }

    override fun requestNextFocus() {
        mCardInputDataComponent.showExpirationDateField()
    }

    /**
     * A length of zero also hides the security code field.
     */
    override fun setSecurityCodeLength(mSecurityCodeLength: Int) {
        mCardInputDataComponent.setLengthForSecurityCodeField(mSecurityCodeLength)
        mCardInputDataComponent.setIsSecCodeFieldVisible(mSecurityCodeLength > 0)
    }

    override fun setSecurityCodeHintResId(securityCodeHintId: Int) {
        mCardInputDataComponent.setSecurityCodeHintText(activity!!.getString(securityCodeHintId))
    }

    /**
     * When the ACS screen cannot be started, the payment ends with an error saying signature v2 is
     * required instead of waiting for a result.
     */
    override fun continueInThreeDTransaction(webViewUrl: String, environment: String, requestTimeout: Int) {
        val started =
                ThreeDSecureProcessHandler().startACSActivity(this.activity, requestTimeout, webViewUrl, environment)
        if (!started) {
            (activity as BasePaymentActivity).onObserve(PaymentResponse(ResponseCode.ERROR_CODE_INVALID_PAYMENT_DATA, null,
                    getString(R.string.wd_ecom_signature_v2_required)))
        }
    }

    override fun continueInOtpFlow(otpBundle: OtpBundle) {
        val intent = Intent(activity, OtpActivity::class.java)
        intent.putExtra(OtpActivity.TAG_OTP_RESULT_DATA, otpBundle)
        // Started from the host activity, so the result reaches onActivityResult here only if the
        // host passes it on to its fragments.
        activity!!.startActivityForResult(intent, OtpActivity.RESULT_CODE_A_OTP)
    }

    /**
     * Each request code is handed to its own presenter method; unknown codes fall through to the
     * base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            ACSWebViewActivity.RESULT_CODE_A_ACS -> {
                // RESULT_OK from the ACS web view tells the presenter that the web view should be
                // cleaned up.
                val shouldCleanWebView = resultCode == Activity.RESULT_OK
                mCardPresenter.webviewFinished(shouldCleanWebView, data)
            }
            BaseCustomTabsActivity.RESULT_CODE_A_CUSTOM_TABS -> {
                // The cancel flag becomes null when no data intent comes back, so the presenter
                // has to handle three states.
                mCardPresenter.customTabsFinished(data?.getBooleanExtra(BaseCustomTabsActivity.TAG_USER_CANCELED, false))
            }
            // Card scanner request code
            FullScreenCardActivity.RESULT_CODE_A_CARD_SCANNER -> {
                mCardPresenter.cardScannerResponse(data)
            }
            OtpActivity.RESULT_CODE_A_OTP -> {
                mCardPresenter.otpFinished(data)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onError(errorCode: Int, errorMessageResId: Int) {
        (activity as BasePaymentActivity).onObserve(PaymentResponse(errorCode, null, getString(errorMessageResId)))
    }

    override fun sendWebViewResponse(paymentResponse: PaymentResponse) {
        (activity as BasePaymentActivity).onObserve(paymentResponse)
    }

    /**
     * The number colour is reset to its default before the presenter handles the change.
     */
    override fun cardNumberChangedInputComponent(cardNumber: String) {
        mCardInputDataComponent.cardNumberSetDefaultColor()
        mCardPresenter.onCardNumberChanged(cardNumber)
    }

    override fun cardNumberBeforeChangedInputComponent(cardNumber: String) {
        mCardPresenter.onCardNumberBeforeTextChanged(cardNumber)
    }

    override fun updateExpirationDateComponents(expDate: String) {
        mCardInputDataComponent.updateExpDate(expDate)
    }

    /**
     * Rebuilds the views in security-code-only mode for an already-known card: only the masked
     * number is shown and the other fields are hidden.
     */
    override fun showSecurityCodeOnlyUI(maskedCardNumber: String?) {
        initViews(true)
        applyCustomFont()
        setColorForDrawables()
        mAnimatedCardComponent.showMaskedCardNumber(maskedCardNumber)
        mCardInputDataComponent.hideFields()
        mAnimatedCardComponent.hideFields()
        maskedCardNumber?.let {
            mCardPresenter.onMaskedCardNumberAdded()
        }
        // AMEX shows the front-side code field at once. Other brands play the swipe hint first
        // and, after 1500 ms, show the field and flip to the back, posted on a Handler bound to
        // the current thread's looper.
        if (detectCard(maskedCardNumber) == CardType.AMEX) {
            mAnimatedCardComponent.toggleSecurityCodeLabel(AnimatedCardComponent.SecurityCodePosition.FRONT)
            mAnimatedCardComponent.toggleSwipeAnimationEnabled(false)
            mCardInputDataComponent.showSecurityCodeField()
        } else {
            mAnimatedCardComponent.animateCardSwipeIcon()
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    mCardInputDataComponent.showSecurityCodeField()
                    animateCardBack()
                }
            }, 1500L)
        }
        mHeaderView.initView(mContentView, mEmptyView, object : HeaderView.OnClosePressedListener {
            override fun onClosePressed() {
                activity!!.onBackPressed()
            }
        })
        hideScanButton()
    }

    /**
     * Returns UNKNOWN when either the masked number or the brand set is null, so the caller falls
     * into the non-AMEX branch.
     */
    private fun detectCard(maskedCardNumber: String?): CardType {
        return if (maskedCardNumber != null && mSupportedCardBrands != null) {
            CardTypeUtil.detectCard(maskedCardNumber, mSupportedCardBrands!!)
        } else {
            CardType.UNKNOWN
        }
    }

    override fun hideUI() {
        // INVISIBLE hides the form but keeps its layout space, unlike GONE.
        view?.visibility = View.INVISIBLE
    }

    override fun updateCardNumberLabel(cardNumber: String) {
        mAnimatedCardComponent.updateCardNumberLabel(mCardInputDataComponent.cardNumberAsText)
    }

    override fun setCardScannerVisible(visible: Boolean) {
        if (visible) {
            showScanButton()
        } else {
            hideScanButton()
        }
    }

    override fun updateAnimatedCardComponentExpirationDate() {
        mAnimatedCardComponent.updateExpDateLabel(mCardInputDataComponent.expDateAsText)
    }

    override fun setExpDate(expDate: String) {
        mCardInputDataComponent.expDateSetDate(expDate)
    }

    override fun setSecurityCode(cvc: String) {
        mCardInputDataComponent.secCodeSetText(cvc)
    }

    override fun onStateChanged(state: AnimatedCardFieldState) {}

    /**
     * The scanner label and pay button may be null and are skipped if so; the header and input
     * component always get the font.
     */
    override fun applyFont(font: Typeface) {
        mScanCardLabel?.typeface = font
        mPayButton?.typeface = font
        mHeaderView.applyFont(font)
        mCardInputDataComponent.applyCustomFont(font)
    }

    override fun hideCardHolderField() {
        mCardInputDataComponent.hideCardHolder()
        mAnimatedCardComponent.hideCardHolder()
    }

    override fun hideScanButton() {
        // INVISIBLE keeps the wrapper's space so the layout does not jump when the button comes
        // back.
        mScanCard?.visibility = View.INVISIBLE
    }

    override fun showScanButton() {
        // Never shows the button when the vision library is absent, even if the presenter asks for
        // it.
        if (isVisionApiAvailable()) {
            mScanCard?.visibility = View.VISIBLE
        }
    }

    /**
     * Tests whether the text recognizer class can be loaded; a ClassNotFoundException means the
     * library is not present.
     */
    private fun isVisionApiAvailable(): Boolean {
        var visionApiAvailable = false
        try {
            Class.forName("com.google.android.gms.vision.text.TextRecognizer")
            visionApiAvailable = true
        } catch (e: ClassNotFoundException) {
        }
        return visionApiAvailable
    }

    private fun setupScanner(isSecurityCodeOnly: Boolean) {
        // In security-code-only mode the wrapper is only hidden and no click handler is set, so
        // mScanCard stays null.
        if (isSecurityCodeOnly) {
            view?.findViewById<View?>(R.id.paymentsdk_scan_card_wrapper)?.visibility = View.INVISIBLE
        } else {
            mScanImage = view?.findViewById<View>(R.id.paymentsdk_scan_card_icon) as ImageView
            mScanCardLabel = view?.findViewById<View>(R.id.paymentsdk_scan_card_label) as TextView
            mScanCard = view?.findViewById(R.id.paymentsdk_scan_card_wrapper)
            setScanButtonColor()

            mScanCard?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startScanner()
                }
            })
        }
    }

    private fun setScanButtonColor() {
        // Tints the icon background with the main colour; SRC_ATOP keeps the drawable's shape
        // while replacing its colours.
        mScanImage?.background?.setColorFilter(resources.getColor(R.color.wd_ecom_color_main), PorterDuff.Mode.SRC_ATOP)
    }

    private fun startScanner() {
        val intent = Intent(context, CardCameraActivity::class.java)
        mSupportedCardBrands?.let {
            // The brand set is passed as Serializable so the scanner can limit detection to
            // supported brands; its result returns under RESULT_CODE_A_CARD_SCANNER and goes to
            // cardScannerResponse.
            intent.putExtra(CardCameraActivity.TAG_SUPPORTED_CARD_TYPES, it as Serializable)
        }
        activity!!.startActivityForResult(intent, FullScreenCardActivity.RESULT_CODE_A_CARD_SCANNER)
    }
}
