/*
 * Drives an animated card-entry screen as the view side of an MVP pair, forwarding presenter
 * commands to two widgets (the animated card picture and the input fields) while user edits flow
 * back to the presenter. Setup runs in lifecycle order: onCreate loads card data and applies the
 * locale, and onActivityCreated reads the arguments, builds an AnimatedCardFieldPresenter and
 * calls its setupUI. The widget fields are assigned only in initView, reached through setupWholeUI
 * or showSecurityCodeOnlyUI, so methods that touch them must not run before one of those. Card
 * scanning runs in a separate activity whose result comes back through a local broadcast, and
 * subclasses read the entered data through getValidatedCardBundle.
 */
package com.evlabex.ecom.card.ui.cardform.animated

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.model.CardBundle
import com.evlabex.ecom.card.model.OtpBundle
import com.evlabex.ecom.card.ui.CardScannerActivity
import com.evlabex.ecom.card.ui.mvp.AnimatedCardFieldPresenter
import com.evlabex.ecom.card.ui.mvp.AnimatedCardListenerImpl
import com.evlabex.ecom.card.ui.mvp.CardMVP
import com.evlabex.ecom.card.ui.widgets.AnimatedCardComponent
import com.evlabex.ecom.card.ui.widgets.AnimatedCardListener
import com.evlabex.ecom.card.ui.widgets.CardBrandPicker
import com.evlabex.ecom.card.ui.widgets.CardInputDataComponent
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.cardbrand.CardBrand
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.model.out.PaymentResponse
import com.evlabex.ecom.util.CardUtil
import com.evlabex.ecom.util.loadCardDataJSON

import java.io.Serializable
import java.util.Locale

/**
 * Base fragment holding the shared logic of the animated card field.
 */
abstract class BaseAnimatedCardFieldFragment : Fragment(), CardMVP.AnimatedView {

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////
    private val mCardBrandPicker by lazy { activity!!.findViewById<CardBrandPicker>(R.id.card_brand_picker) }
    /**
     * Stays null in security-code-only mode because setupScanner assigns it only in full mode, so
     * the null-safe calls in showScanButton and hideScanButton do nothing there.
     */
    private var mScanCard: View? = null
    private var mScanCardLabel: TextView? = null
    private var mScanImage: ImageView? = null
    /**
     * Set to UNKNOWN in onCreate, then replaced by ARG_CARD_BRAND, by brand detection or by a
     * picker choice; it selects the AMEX front-side layout and drives security code validation.
     */
    private lateinit var mCardType: CardType
    /**
     * Non-null only after brand detection reports a picked brand, which makes
     * getValidatedCardBundle mark the bundle with selection "cardholder".
     */
    private var mCardTypePicked: CardType? = null
    private lateinit var mCardInputDataComponent: CardInputDataComponent
    private lateinit var mAnimatedCardComponent: AnimatedCardComponent
    private lateinit var mAnimatedCardListener: AnimatedCardListener
    /**
     * When true, an empty cardholder still counts as valid, and the presenter is told not to show
     * the holder field.
     */
    private var mHideCardHolder: Boolean = false
    /**
     * Read from the arguments and used only by the security-code-only layout.
     */
    private var mExpDate: String? = null
    private lateinit var mCardPresenter: CardMVP.Presenter
    /**
     * The native locale takes precedence over this one in applyLocale; this one is also passed to
     * the scanner activity.
     */
    private var mLocale: String? = null
    private var mNativeLocale: String? = null
    /**
     * Subclasses set this to an asset path; while it is null applyCustomFont does nothing.
     */
    protected var fontPath: String? = null

    /**
     * The card brands handed to the presenter and the card scanner. Unless the arguments contain
     * [ARG_SUPPORTED_CARD_BRANDS], this holds every [CardType] except [CardType.CB] and [CardType.CUP].
     */
    private var supportedCardBrands: Set<CardType>? = null

    /**
     * Handles only the scan event: the whole intent goes to the presenter, then the receiver
     * unregisters itself so each scan delivers one result.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, data: Intent) {
            when (data.action) {
                CardScannerActivity.E_EVLABEX_SCAN_EVENT -> {
                    mCardPresenter.cardScannerResponse(data)
                    stopReceivingEvents()
                    return
                }
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Functions (grouped by overridden methods)
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.wd_ecom_animated_card_field, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Card type data is loaded into CardUtil here, before any brand lookup in
            // onActivityCreated or in the presenter.
            CardUtil.initCardTypes(loadCardDataJSON(it))
            mCardType = CardType.UNKNOWN
        }
        // The non-null assertion throws if the fragment was created without an arguments bundle;
        // every argument read in this class relies on it.
        mLocale = arguments!!.getString(ARG_LOCALE, null)
        mNativeLocale = arguments!!.getString(ARG_NATIVE_LOCALE, null)
        // Running in onCreate changes the resource configuration before onCreateView inflates the
        // layout, so the layout's strings resolve in the chosen language.
        applyLocale()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments!!.getBoolean(ARG_REQUEST_FOCUS, false)
        mHideCardHolder = arguments!!.getBoolean(ARG_HIDE_CARDHOLDER, false)
        val token = arguments!!.getString(ARG_TOKEN, null)
        val cardBrand = arguments!!.getString(ARG_CARD_BRAND, null)
        val maskedNo = arguments!!.getString(ARG_MASKED_NUMBER, null)
        mExpDate = arguments!!.getString(ARG_EXPIRATION_DATE, null)

        // default: all card types
        supportedCardBrands = CardType.values().toSet() - CardType.CB - CardType.CUP

        // card brands are in the bundle, override
        if (arguments!!.getSerializable(ARG_SUPPORTED_CARD_BRANDS) != null) {
            // Locale.ROOT keeps upper-casing independent of the default locale that changeLocale
            // may just have replaced; for example "visa" becomes VISA. CardType.valueOf throws
            // IllegalArgumentException for a name with no matching constant.
            supportedCardBrands = (arguments!!.getSerializable(ARG_SUPPORTED_CARD_BRANDS) as Set<CardBrand>).map { cardBrand ->
                CardType.valueOf(cardBrand.cardName.toUpperCase(Locale.ROOT))
            }.toSet()
        }

        // An explicit brand argument sets the card type before the presenter is built, so the
        // security-code-only layout can use it.
        if (cardBrand != null) {
            mCardType = CardTypeUtil.getCardType(cardBrand)
        }

        val needsCardBrandSelection = arguments!!.getBoolean(ARG_MANUAL_CARD_BRAND_SELECTION, false)
        // The presenter gets the token and masked number, the supported set, the inverse of the
        // hide flag, and whether the brand must be picked by hand.
        mCardPresenter = AnimatedCardFieldPresenter(this, token, maskedNo, supportedCardBrands!!, !mHideCardHolder, needsCardBrandSelection)

        // From here the presenter decides which layout to build, and it calls back into this view.
        mCardPresenter.setupUI()
    }

    override fun setupWholeUI() {
        initView()
    }

    override fun showSecurityCodeOnlyUI(maskedCardNumber: String?) {
        // Builds the components with the listener in security-code-only mode, then applies the
        // font before the fields are hidden and reshaped.
        initView(true)
        applyCustomFont()
        mAnimatedCardComponent.showMaskedCardNumber(maskedCardNumber)
        (mAnimatedCardListener as AnimatedCardListenerImpl).mCardType = mCardType

        mCardInputDataComponent.hideFields()
        mAnimatedCardComponent.hideFields()
        // The non-null assertion makes a masked number a precondition of this layout.
        mAnimatedCardComponent.showSecurityCodeUi(maskedCardNumber!!, mCardType.getIconForAnimatedCardId(), mExpDate)

        // AMEX prints the code on the front, so the card stays face up and swiping is disabled;
        // other brands flip to the back.
        if (mCardType == CardType.AMEX) {
            mAnimatedCardComponent.toggleSecurityCodeLabel(AnimatedCardComponent.SecurityCodePosition.FRONT)
            mAnimatedCardComponent.toggleSwipeAnimationEnabled(false)
            mCardInputDataComponent.showSecurityCodeField()
        } else {
            // Handler() binds to the calling thread's looper; after 1500 ms the security code
            // field appears and the card turns over, giving the front side a moment on screen.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    mCardInputDataComponent.showSecurityCodeField()
                    animateCardBack()

                }
            }, 1500)
            hideScanButton()

        }

        // The hint text depends on the brand, so it is resolved from the current card type after
        // the layout has been chosen.
        val hint = activity!!.getString(mCardType.getSecurityCodeHintId())
        mCardInputDataComponent.setSecurityCodeHintText(hint)
    }

    override fun updateExpirationDateComponents(expDate: String) {
        mCardInputDataComponent.updateExpDate(expDate)
    }

    override fun updateSecurityCodeLabel(securityCode: String) {
        mAnimatedCardComponent.updateSecurityCodeLabel(mCardInputDataComponent.securityCodeAsText)
    }

    override fun updateAnimatedCardComponentExpirationDate() {
        mAnimatedCardComponent.updateExpDateLabel(mCardInputDataComponent.expDateAsText)
    }

    override fun updateCardHolderLabel(cardHolder: String) {
        mAnimatedCardComponent.updateCardHolderLabel(cardHolder)
    }

    override fun cardNumberChangedInputComponent(cardNumber: String) {
        // The default colour is restored on each edit before the presenter judges the new number,
        // so an earlier error colour does not remain.
        mCardInputDataComponent.cardNumberSetDefaultColor()
        mCardPresenter.onCardNumberChanged(cardNumber)
    }

    override fun cardNumberBeforeChangedInputComponent(cardNumber: String) {
        mCardPresenter.onCardNumberBeforeTextChanged(cardNumber)
    }

    /**
     * Both views are emptied and the icon returns to the unknown logo; the picker is told about
     * the empty number only when the brand must be chosen by hand.
     */
    override fun clearCardNumber(requireCardBrandSelection: Boolean) {
        mCardInputDataComponent.cardNumberSetText("")
        mAnimatedCardComponent.updateCardNumberLabel("")
        mAnimatedCardComponent.updateCardTypeIcon(com.evlabex.ecom.R.drawable.wd_ecom_unknown_logo)
        if (requireCardBrandSelection) {
            mCardBrandPicker.cardNumberChanged("")
        }
    }

    override fun formatCardNumber(cardNumber: String, blocks: IntArray?, requireCardBrandSelection: Boolean) {
        // The non-null assertion makes the block layout a precondition; the card label then copies
        // the text the input component produced, so both views show the same grouping.
        mCardInputDataComponent.formatCardNumber(cardNumber, blocks!!)
        mAnimatedCardComponent.updateCardNumberLabel(mCardInputDataComponent.cardNumberAsText)
        if (requireCardBrandSelection) {
            mCardBrandPicker.cardNumberChanged(cardNumber)
        }
    }

    override fun adjustUnknownCardNumber(userCardNumber: String, supportedCardBrands: Set<CardType>, requireCardBrandSelection: Boolean) {
        // The picker is passed along so the input component can update it when manual brand
        // selection applies.
        mCardInputDataComponent.adjustUnknownCardNumber(userCardNumber, supportedCardBrands, mCardBrandPicker, requireCardBrandSelection)
    }

    override fun setCardNumber(cardNumber: String, requireCardBrandSelection: Boolean) {
        mCardInputDataComponent.cardNumberSetText(cardNumber)
        if (requireCardBrandSelection) {
            mCardBrandPicker.cardNumberChanged(cardNumber)
        }
    }

    override fun setExpDate(expDate: String) {
        mCardInputDataComponent.expDateSetDate(expDate)
    }

    override fun setSecurityCode(cvc: String) {
        mCardInputDataComponent.secCodeSetText(cvc)
    }

    override fun updateCardNumberLabel(cardNumber: String) {
        mAnimatedCardComponent.updateCardNumberLabel(mCardInputDataComponent.cardNumberAsText)
    }

    override fun appendSlashToExpirationDate(appendToEnd: Boolean) {
        mAnimatedCardComponent.appendSlashToExpDate(appendToEnd)
        mCardInputDataComponent.appendSlashToExpDate(appendToEnd)
    }

    /**
     * A length of zero also hides the field, which covers brands without a security code.
     */
    override fun setSecurityCodeLength(mSecurityCodeLength: Int) {

        mCardInputDataComponent.setLengthForSecurityCodeField(mSecurityCodeLength)
        mCardInputDataComponent.setIsSecCodeFieldVisible(mSecurityCodeLength > 0)
    }

    override fun setSecurityCodeHintResId(securityCodeHintId: Int) {
        val hint = activity!!.getString(securityCodeHintId)
        mCardInputDataComponent.setSecurityCodeHintText(hint)
    }

    override fun setCardScannerVisible(visible: Boolean) {
        if (visible) {
            showScanButton()
        } else {
            hideScanButton()
        }
    }

    override fun animateCardBack() {
        mAnimatedCardComponent.animateCardBack()
    }

    override fun animateCardFront() {
        mAnimatedCardComponent.animateCardFront()
    }

    /**
     * Besides animating, this re-runs expiry date and cardholder validation through the listener
     * with the current field text.
     */
    override fun animateCard() {
        mAnimatedCardComponent.animateCard()
        mAnimatedCardListener.validateCardExpDate(mCardInputDataComponent.expDateAsText)
        mAnimatedCardListener.validateCardHolder(mCardInputDataComponent.cardHolderAsText)
    }

    override fun showScanButton() {
        // The button is shown only when the text recognizer library is present; otherwise it keeps
        // the GONE set in setupScanner.
        if (isVisionApiAvailable()) {
            mScanCard?.visibility = View.VISIBLE
        }
    }

    override fun hideScanButton() {
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used when the library
        // is missing.
        mScanCard?.visibility = View.INVISIBLE
    }

    /**
     * Probes for the Google Play services text recognizer class by name; if the class cannot be
     * loaded, scanning is not offered.
     */
    private fun isVisionApiAvailable(): Boolean {
        return try {
            Class.forName("com.google.android.gms.vision.text.TextRecognizer")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    override fun showSecurityCodeField() {
        mCardInputDataComponent.showSecurityCodeField()
    }

    override fun showCardHolderField() {
        mCardInputDataComponent.showCardHolderField()
        animateCardFront()
    }

    override fun showCardBrandPicker() {
        mCardBrandPicker.visibility = View.VISIBLE
    }

    override fun cardNumberFieldSelected() {
        mCardInputDataComponent.showCardNumberField()
        animateCardFront()

        // The scan button comes back only in full mode while the number field is still empty,
        // because a scan would replace typed digits.
        if (!mCardInputDataComponent.mIsSecurityCodeOnly && mCardInputDataComponent.cardNumberAsText.isEmpty()) {
            showScanButton()
        }
        // The picker reappears only after initializeCardBrandPicker has set it up.
        if (mCardBrandPicker.mIsInitialized) {
            mCardBrandPicker.visibility = View.VISIBLE
        }
    }

    private fun hideCardBrandPicker() {
        mCardBrandPicker.visibility = View.GONE
    }

    /**
     * Leaving the number field hides the scanner and the picker, which belong only to number
     * entry.
     */
    override fun expDateFieldSelected() {
        mCardInputDataComponent.showExpirationDateField()
        animateCardFront()
        hideScanButton()
        hideCardBrandPicker()
    }

    /**
     * The rear-side variant turns the card over; the front-side variant below leaves it face up,
     * as used for AMEX.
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

    /**
     * These payment-flow callbacks from the presenter are accepted and have no effect in this
     * fragment, which handles only card entry.
     */
    override fun onError(errorCode: Int, errorMessageResId: Int) {
    }

    override fun hideUI() {
    }

    override fun setAmount(amount: String) {
    }

    override fun disableHeaderView() {
    }

    override fun sendWebViewResponse(paymentResponse: PaymentResponse) {
    }

    override fun startLoading() {
    }

    override fun stopLoading() {
    }

    override fun requestFocusForPayButton() {
    }

    override fun continueInThreeDTransaction(webViewUrl: String, environment: String, requestTimeout: Int) {
    }

    override fun continueInOtpFlow(otpBundle: OtpBundle) {
    }

    /**
     * After the card number, focus moves on to the expiration date field.
     */
    override fun requestNextFocus() {
        mCardInputDataComponent.showExpirationDateField()
    }

    override fun showErrorForCardHolder() {
        mCardInputDataComponent.setErrorCardHolder(R.string.wd_ecom_enter_value)
    }

    override fun showErrorForCardNumber() {
        mCardInputDataComponent.setErrorCardNumber(R.string.wd_ecom_enter_creditcard_number)
        // Besides the field error, the fragment reports the unsupported-brand state through
        // onStateChanged.
        onStateChanged(AnimatedCardFieldState.CARD_BRAND_UNSUPPORTED)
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

    override fun removeErrorForCardNumber() {
        mCardInputDataComponent.cardNumberClearError()
    }

    override fun removeErrorForExpirationDate() {
        mCardInputDataComponent.expDateSetClearError()
    }

    override fun removeErrorForSecurityCode() {
        mCardInputDataComponent.securityCodeClearError()
    }

    /**
     * The holder is hidden in both the input fields and the card picture so the two views stay in
     * step.
     */
    override fun hideCardHolderField() {
        mCardInputDataComponent.hideCardHolder()
        mAnimatedCardComponent.hideCardHolder()
    }

    override fun setCardIcon(resourceId: Int, isDefaultIcon: Boolean) {
        // isDefaultIcon overrides resourceId with the unknown logo.
        val iconId = if (isDefaultIcon) {
            com.evlabex.ecom.R.drawable.wd_ecom_unknown_logo
        } else {
            resourceId
        }
        mAnimatedCardComponent.updateCardTypeIcon(iconId)
    }

    override fun onCardBrandDetected(cardType: CardType, pickedCardType: CardType?) {
        (mAnimatedCardListener as AnimatedCardListenerImpl).mCardType = cardType
        mCardType = cardType
        mCardTypePicked = pickedCardType
        when (cardType) {
            // AMEX keeps the code label on the front with swiping off; every other brand moves it
            // to the rear and enables swiping.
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

    override fun initializeCardBrandPicker(supportedCardBrands: Set<CardType>) {
        // The presenter is notified first, then mCardType is updated so security code validation
        // in getValidatedCardBundle uses the picked brand.
        mCardBrandPicker.initialize(supportedCardBrands, object : CardBrandPicker.Listener {
            override fun onCardBrandPicked(cardType: CardType) {
                mCardPresenter.onCardBrandPicked(cardType)
                mCardType = cardType
            }
        })
    }

    protected abstract fun getSupportedCardBrands(): Set<CardType>

    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////


    private fun initView(isSecurityCodeOnly: Boolean = false) {
        // A new listener is built on each call and shared by both components, so their events
        // reach the same handler.
        mAnimatedCardListener = AnimatedCardListenerImpl(this, isSecurityCodeOnly)
        val animatedCardView: View = view!!
        mAnimatedCardComponent = animatedCardView.findViewById<AnimatedCardComponent>(R.id.animated_card_component)
        mCardInputDataComponent = animatedCardView.findViewById<CardInputDataComponent>(R.id.input_card_component)

        // The swipe hint runs only for brands whose security code is on the back.
        if (mCardType != CardType.AMEX) {
            mAnimatedCardComponent.animateCardSwipeIcon()
        }
        mAnimatedCardComponent.mAnimatedCardListener = mAnimatedCardListener
        mCardInputDataComponent.mAnimatedCardListener = mAnimatedCardListener
        mCardInputDataComponent.mIsSecurityCodeOnly = isSecurityCodeOnly
        // Text listeners are installed only after the listener and the mode flag are set, since
        // edits report through them.
        mCardInputDataComponent.initializeTextChangedListeners()

        // Initial focus goes to the number field only in full mode and only when the arguments
        // request it.
        if (!isSecurityCodeOnly && arguments!!.getBoolean(ARG_REQUEST_FOCUS, false)) {
            mCardInputDataComponent.cardNumber.requestFocus()
        }

        setupScanner(isSecurityCodeOnly)
    }

    private fun setupScanner(isSecurityCodeOnly: Boolean) {
        if (isSecurityCodeOnly) {
            // In security-code-only mode the scanner views are never looked up, which leaves their
            // fields null.
            view?.findViewById<View>(R.id.paymentsdk_scan_card_wrapper)?.visibility = View.INVISIBLE
        } else {
            mScanImage = view?.findViewById<View>(R.id.paymentsdk_scan_card_icon) as ImageView
            mScanCardLabel = view?.findViewById<View>(R.id.paymentsdk_scan_card_label) as TextView
            mScanCard = view?.findViewById(R.id.paymentsdk_scan_card_wrapper)
            setScanButtonColor()
            mScanCard?.setOnClickListener {
                startScanner()
            }

            if (!isVisionApiAvailable()) {
                // GONE removes the scan area from the layout when the recognizer class is absent.
                mScanCard?.visibility = View.GONE
            }
        }
    }

    private fun startScanner() {
        // The receiver is registered before the scanner starts so its result broadcast cannot
        // arrive unheard.
        startReceivingEvents()
        val intent = Intent(context, CardScannerActivity::class.java)
        intent.putExtra(CardScannerActivity.TAG_LOCALE, mLocale)
        // The scanner gets the same brand set as the presenter, so both accept the same brands.
        intent.putExtra(CardScannerActivity.TAG_SUPPORTED_CARD_TYPES, supportedCardBrands as Serializable)
        activity!!.startActivity(intent)
    }

    private fun startReceivingEvents() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(CardScannerActivity.E_EVLABEX_SCAN_EVENT)
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(mBroadcastReceiver, intentFilter)
    }

    override fun onDestroy() {
        // A scan that never answered leaves the receiver registered, so it goes with the fragment.
        stopReceivingEvents()
        super.onDestroy()
    }

    /**
     * LocalBroadcastManager throws IllegalArgumentException for an unregistered receiver; catching
     * it lets both the receiver and onDestroy call this without tracking state.
     */
    private fun stopReceivingEvents() {
        try {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mBroadcastReceiver)
        } catch (e: IllegalArgumentException) {
            // already unregistered
        }
    }

    private fun setScanButtonColor() {
        // SRC_ATOP tints the icon background with the main colour while keeping its shape.
        mScanImage?.background?.setColorFilter(resources.getColor(R.color.wd_ecom_color_main), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * With a token and a valid security code, only the code is returned, for the stored card.
     * Otherwise every field is checked and null comes back if any fails; with a token but an
     * invalid code this branch returns null too. The selection mark is set even when the bundle is
     * then discarded.
     */
    protected fun getValidatedCardBundle(): CardBundle? {
        val validCard = CardTypeUtil.isValid(mCardInputDataComponent.cardNumberAsText)
        val validCardHolder = mCardInputDataComponent.cardHolderAsText.isNotEmpty() || mHideCardHolder
        val validDate = CardTypeUtil.validateExpirationDate(mCardInputDataComponent.expDateAsText)

        val token = arguments!!.getString(ARG_TOKEN, null)

        val validCVC = CardTypeUtil.validateCardSecurityCode(mCardType, mCardInputDataComponent.securityCodeAsText)

        val cardBundle = CardBundle()
        return if (token == null || !validCVC) {

            if (mCardTypePicked != null) {
                cardBundle.selection = "cardholder"
            }

            if (validCard && validCardHolder && validDate && validCVC) {
                cardBundle.cardBrand = mCardType.cardName

                val expDate =
                    mCardInputDataComponent.expDateAsText
                        .split("/")

                // The expiry text is split on the slash and the year is widened to four digits:
                // "08/27" gives "08/2027".
                cardBundle.cardDate = expDate[0] + "/" + "20" + expDate[1]
                // Grouping spaces are removed, so "4111 1111" becomes "41111111"; the whole holder
                // text goes into lastName.
                cardBundle.cardNumber = mCardInputDataComponent.cardNumberAsText.replace(" ", "")
                cardBundle.lastName = mCardInputDataComponent.cardHolderAsText
                cardBundle.cardSecurityCode = mCardInputDataComponent.securityCodeAsText

                cardBundle

            } else {
                null
            }
        } else {
            cardBundle.cardSecurityCode = mCardInputDataComponent.securityCodeAsText
            cardBundle
        }
    }

    private fun applyLocale() {
        // A non-empty native locale wins; an empty or null one falls back to ARG_LOCALE, and if
        // both are empty the configuration is left as it is.
        if (mNativeLocale?.isNotEmpty() == true) {
            changeLocale(mNativeLocale!!)
        } else {
            mLocale?.let { aLocale ->
                if (aLocale.isNotEmpty()) {
                    changeLocale(aLocale)
                }
            }
        }
    }

    /**
     * Locale(languageToLoad) takes a language code such as "de"; the JVM default locale and the
     * context's resource configuration both change, so the effect reaches beyond this fragment.
     */
    private fun changeLocale(languageToLoad: String) {
        val resources = resources
        val configuration = resources.configuration
        val locale = Locale(languageToLoad)
        Locale.setDefault(locale)
        configuration.locale = locale
        context!!.resources
            .updateConfiguration(configuration, context!!.resources.displayMetrics)
    }


    protected fun applyCustomFont() {
        // Any failure to load the asset is logged and swallowed, so a bad font path leaves the
        // default typeface in place.
        fontPath?.let {
            try {

                val font = Typeface.createFromAsset(activity?.getAssets(), it)
                applyFont(font)
            } catch (e: Exception) {
                Log.e("com.evlabex.ecom", getString(com.evlabex.ecom.R.string.wd_ecom_msg_custom_font_error))
            }
        }
    }

    /**
     * Needs the input component from initView; the scan label exists only in full mode, so in
     * security-code-only mode only the input fields change.
     */
    fun applyFont(font: Typeface) {
        mScanCardLabel?.typeface = font
        mCardInputDataComponent.applyCustomFont(font)
    }

    /**
     * Argument keys read from the fragment's bundle; each constant's value equals its name.
     */
    companion object {

        const val ARG_HIDE_CARDHOLDER = "ARG_HIDE_CARDHOLDER"
        const val ARG_REQUEST_FOCUS = "ARG_REQUEST_FOCUS"
        const val ARG_CARD_BRAND = "ARG_CARD_BRAND"
        const val ARG_LOCALE = "ARG_LOCALE"
        const val ARG_NATIVE_LOCALE = "ARG_NATIVE_LOCALE"
        const val ARG_MASKED_NUMBER = "ARG_MASKED_NUMBER"
        const val ARG_EXPIRATION_DATE = "ARG_EXPIRATION_DATE"
        const val ARG_TOKEN = "ARG_TOKEN"
        const val ARG_SUPPORTED_CARD_BRANDS = "ARG_SUPPORTED_CARD_BRANDS"
        const val ARG_MANUAL_CARD_BRAND_SELECTION = "ARG_MANUAL_CARD_BRAND_SELECTION"
        const val ARG_HIDE_CARD_ICON = "ARG_HIDE_CARD_ICON"
    }

}
