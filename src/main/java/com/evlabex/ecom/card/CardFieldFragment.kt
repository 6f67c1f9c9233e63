package com.evlabex.ecom.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.evlabex.ecom.PaymentException
import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.card.model.CardBundle
import com.evlabex.ecom.card.ui.EventListener
import com.evlabex.ecom.card.ui.cardform.CardFieldState
import com.evlabex.ecom.card.ui.cardform.CardFormComponent
import com.evlabex.ecom.card.ui.mvp.CardFormView
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.cardbrand.CardBrand
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.util.CardUtil
import com.evlabex.ecom.util.loadCardDataJSON

import io.reactivex.Observable

import java.io.Serializable
import java.util.Locale

/**
 * Fragment for card form usage.
 * Provides card form and some utility method and listener for easier Card UI creation / verification.
 */
class CardFieldFragment : Fragment(), CardFormView {

    private var mListener: EventListener? = null
    private var supportedCardBrands: Set<CardType>? = null
    private lateinit var mCardFormComponent: CardFormComponent

    private var mLocale: String? = null
    private var mNativeLocale: String? = null
    private var mRequireManualCardBrandSelection: Boolean = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.wd_ecom_card_field_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            // Card type data must be loaded before the form detects brands. This step is skipped
            // when no activity is attached.
            CardUtil.initCardTypes(loadCardDataJSON(it))
        }
        // Arguments are required, so the fragment must be created through Builder. The locale is
        // applied here in onCreate, before onCreateView inflates the layout, so the inflated
        // strings use it.
        mLocale = arguments!!.getString(ARG_LOCALE, null)
        mNativeLocale = arguments!!.getString(ARG_NATIVE_LOCALE, null)
        applyLocale()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val token = arguments!!.getString(ARG_TOKEN, null)
        val maskedCardNumber = arguments!!.getString(ARG_MASKED_NUMBER, null)
        val expirationDate = arguments!!.getString(ARG_EXPIRATION_DATE, null)
        val cardBrand = arguments!!.getString(ARG_CARD_BRAND, null)
        supportedCardBrands = CardType.values().toSet()

        // The default set is every CardType except CB and CUP. It is used only when no supported
        // brands were passed to the Builder.
        supportedCardBrands = supportedCardBrands?.minus(CardType.CB)?.minus(CardType.CUP)

        // A caller-supplied set replaces the default set entirely. Each brand name is upper-cased,
        // whatever the locale, and must match a CardType constant, or valueOf throws
        // IllegalArgumentException.
        if (arguments!!.getSerializable(ARG_SUPPORTED_CARD_BRANDS) != null) {
            supportedCardBrands =
                (arguments!!.getSerializable(ARG_SUPPORTED_CARD_BRANDS) as Set<CardBrand>)
                    .map { cardBrand ->
                        CardType.valueOf(
                            cardBrand.cardName.toUpperCase(Locale.ROOT)
                        )
                    }.toSet()
        }

        val requestFocus = arguments!!.getBoolean(ARG_REQUEST_FOCUS, false)
        val hideCardIcon = arguments!!.getBoolean(ARG_HIDE_CARD_ICON, false)
        mRequireManualCardBrandSelection = arguments!!.getBoolean(ARG_MANUAL_CARD_BRAND_SELECTION, false)
        val textSize = arguments!!.getInt(ARG_TEXT_SIZE, 0)

        // A token shows a stored card, so its brand cannot be detected from a number and must be
        // supplied.
        if (!token.isNullOrEmpty() && cardBrand.isNullOrEmpty()) {
            throw RuntimeException("Card brand cannot be null when token is set.")
        }

        mCardFormComponent = CardFormComponent(
            activity!!,
            supportedCardBrands ?: CardType.values().toSet(),
            requestFocus,
            token,
            maskedCardNumber,
            expirationDate,
            cardBrand,
            hideCardIcon,
            mRequireManualCardBrandSelection,
            this
        )
        // A fixed id lets the framework save and restore the form's view state when the fragment
        // is recreated.
        mCardFormComponent.id = R.id.card_form_id
        // The layout's root must be a LinearLayout, or this cast throws.
        val layout = view as LinearLayout
        layout.addView(mCardFormComponent)

        // Custom hint and text colors
        mCardFormComponent.setCustomHintColor(R.color.wd_ecom_color_main_alpha80)
        mCardFormComponent.setCustomTextColor(R.color.wd_ecom_color_main)
        // Zero is the value read when no size was set, so it leaves the form's own text size in
        // place.
        if (textSize != 0) {
            mCardFormComponent.setCustomTextSize(textSize)
        }
    }

    /**
     * Forwards card form events to the listener set through [getEventObserver].
     */
    override fun onEvent(state: CardFieldState) {
        mListener?.onEvent(state)
    }

    /**
     * @return Observable emitting the state changes of the card form
     */
    fun getEventObserver(): Observable<CardFieldState> =
        Observable.create { subscriber ->
            initListener(object : EventListener {
                override fun onEvent(state: CardFieldState) {
                    subscriber.onNext(state)
                }
            })
        }

    /**
     * Only one listener is held, so each new subscription to getEventObserver replaces the
     * previous one and earlier subscribers stop receiving events. Disposing a subscription does
     * not clear it.
     */
    private fun initListener(listener: EventListener) {
        mListener = listener
    }

    /**
     * @return CardBundle containing CVV, card number, expiration date, and card brand,
     * or null if the card data are not valid
     */
    fun getCardBundle(): CardBundle? {
        return if (mCardFormComponent.areCardDataValid()) {
            CardBundle().apply {
                cardSecurityCode = mCardFormComponent.cardSecurityCode
                // In security-code-only mode, such as for a token, only the CVV is filled in and
                // the number, date and brand stay unset.
                if (!mCardFormComponent.isSecurityCodeOnly) {
                    // Builds "MM/20YY" from a two-digit year. For example, month "07" and year
                    // "25" give "07/2025".
                    cardDate = "${mCardFormComponent.cardExpirationMonth}/20${mCardFormComponent
                        .cardExpirationYear}"
                    val cardNumber = mCardFormComponent.cardNumber
                    // Removes all spaces used for grouping. For example, "4111 1111 1111 1111"
                    // becomes "4111111111111111".
                    this.cardNumber = cardNumber.trim { it <= ' ' }.replace(" ", "")
                    // With manual selection on and a brand picked, the cardholder's choice is sent
                    // and marked as "cardholder". Otherwise the brand is detected from the number,
                    // limited to the supported set.
                    if (mRequireManualCardBrandSelection
                        && mCardFormComponent.state.cardTypePicked != null) {
                        selection = "cardholder"
                        cardBrand = mCardFormComponent.state.cardTypePicked!!.cardName
                    } else {
                        cardBrand = CardTypeUtil
                            .detectCard(this.cardNumber!!, supportedCardBrands ?: CardType.values().toSet())
                            .cardName
                    }
                }
            }
        } else {
            null
        }
    }

    /**
     * Clear all fields of the card form.
     */
    fun clearAllFields() {
        mCardFormComponent.clearAllFields()
    }

    private fun applyLocale() {
        // The native locale takes precedence over the plain locale. Null or empty values are
        // ignored, and if both are missing the configuration is left unchanged.
        if (mNativeLocale != null && mNativeLocale!!.isNotEmpty()) {
            changeLocale(mNativeLocale!!)
        } else {
            if (mLocale != null && mLocale!!.isNotEmpty()) {
                changeLocale(mLocale!!)
            }
        }
    }

    private fun changeLocale(locale: String) {
        val res = resources
        val conf = res.configuration
        val myLocale = Locale(locale)
        // This changes the process-wide default locale, so it affects the whole app and not just
        // this form.
        Locale.setDefault(myLocale)
        conf.locale = myLocale
        context!!.resources.updateConfiguration(conf, context!!.resources.displayMetrics)
    }

    class Builder {
        private val args: Bundle = Bundle()

        /**
         * @param supportedCardBrands card brands accepted by the card form.
         * @return [Builder]
         */
        fun setSupportedCardBrands(supportedCardBrands: Set<CardBrand>): Builder {
            // The set must itself be Serializable, or this cast throws ClassCastException.
            args.putSerializable(ARG_SUPPORTED_CARD_BRANDS, supportedCardBrands as Serializable)
            return this
        }

        /**
         * @param expirationDate expiry date of card
         * @return [Builder]
         */
        fun setExpirationDate(expirationDate: String): Builder {
            args.putString(ARG_EXPIRATION_DATE, expirationDate)
            return this
        }

        /**
         * Set whether the Card Number edittext field should be focused on open.
         * The default value is false.
         *
         * @param requestFocus a boolean indicating if the Card Number edittext field should automatically be focused.
         * @return [Builder]
         */
        fun setRequestFocus(requestFocus: Boolean): Builder {
            args.putBoolean(ARG_REQUEST_FOCUS, requestFocus)
            return this
        }

        /**
         * Set whether the card brand icon should be hidden. The default value is false.
         *
         * @param hideCardIcon a boolean indicating if the card icon should be shown/hidden.
         * @return [Builder]
         */
        fun setHideCardIcon(hideCardIcon: Boolean): Builder {
            args.putBoolean(ARG_HIDE_CARD_ICON, hideCardIcon)
            return this
        }

        /**
         * When a token is set, the card brand shall be specified too.
         *
         * @param token card token
         * @return [Builder]
         */
        fun setToken(token: String): Builder {
            args.putString(ARG_TOKEN, token)
            return this
        }

        /**
         * @param maskedCardNumber masked card number to display.
         * @return [Builder]
         */
        fun setMaskedCardNumber(maskedCardNumber: String): Builder {
            args.putString(ARG_MASKED_NUMBER, maskedCardNumber)
            return this
        }

        /**
         * @param cardBrand brand of the card.
         * @return [Builder]
         */
        fun setCardBrand(cardBrand: CardBrand): Builder {
            args.putString(ARG_CARD_BRAND, cardBrand.cardName)
            return this
        }

        /**
         * Set custom text size for the card form fields.
         *
         * @param textSize new set text size.
         * @return [Builder]
         */
        fun setTextSize(textSize: Int): Builder {
            args.putInt(ARG_TEXT_SIZE, textSize)
            return this
        }


        /**
         * Set custom locale. This property will be ignored while [setNativeLocale] is used. Only one of them will be applied.
         *
         * @param locale new set locale similar with Locale java class need to be set as String (eg: "ro"/"en"/"de")
         * @return [Builder]
         */
        fun setLocale(locale: String): Builder {
            args.putString(ARG_LOCALE, locale)
            return this
        }

        /**
         * Set the native screen's locale.
         *
         * @param nativeLocale new set locale similar with Locale java class need to be set as String (eg: "ro"/"en"/"de")
         * @return [Builder]
         */
        fun setNativeLocale(nativeLocale: String): Builder {
            args.putString(ARG_NATIVE_LOCALE, nativeLocale)
            return this
        }

        /**
         * @param requireManualCardBrandSelection enabling the manual card brand selection
         * @return [Builder]
         */
        fun setRequireManualCardBrandSelection(
            requireManualCardBrandSelection: Boolean
        ): Builder {
            args.putBoolean(ARG_MANUAL_CARD_BRAND_SELECTION, requireManualCardBrandSelection)
            return this
        }

        /**
         * Creates CardFieldFragment according to provided arguments
         *
         * @return CardFieldFragment.
         */
        fun build(): CardFieldFragment {
            (args.getSerializable(ARG_SUPPORTED_CARD_BRANDS) as? Set<*>)?.let {
                // CUP and UPI together are rejected with code -2 when the fragment is built,
                // rather than later when the view is created.
                if (it.contains(CardBrand.CUP) && it.contains(CardBrand.UPI)) {
                    throw PaymentException(
                        ResponseCode.ERROR_CODE_INVALID_PAYMENT_DATA,
                        "[CardBrand.CUP] shall not be used in conjunction " +
                                "with [CardBrand.UPI]. [CardBrand.CUP] is deprecated and shall not " +
                                "be used anymore."
                    )
                }
            }
            // Every fragment built by this Builder shares the same Bundle instance.
            return CardFieldFragment().apply { arguments = args }
        }
    }

    companion object {
        const val INPUT_UNSPECIFIED = -1

        private const val ARG_SUPPORTED_CARD_BRANDS = "ARG_SUPPORTED_CARD_BRANDS"
        private const val ARG_EXPIRATION_DATE = "ARG_EXPIRATION_DATE"

        private const val ARG_MANUAL_CARD_BRAND_SELECTION = "ARG_MANUAL_CARD_BRAND_SELECTION"

        private const val ARG_REQUEST_FOCUS = "ARG_REQUEST_FOCUS"
        private const val ARG_HIDE_CARD_ICON = "ARG_HIDE_CARD_ICON"
        private const val ARG_LOCALE = "ARG_LOCALE"
        private const val ARG_NATIVE_LOCALE = "ARG_NATIVE_LOCALE"
        private const val ARG_TEXT_SIZE = "ARG_TEXT_SIZE"

        private const val ARG_TOKEN = "ARG_TOKEN"
        private const val ARG_MASKED_NUMBER = "ARG_MASKED_NUMBER"
        private const val ARG_CARD_BRAND = "ARG_CARD_BRAND"
    }
}
