/*
 * Card entry fragment that accepts every CardType and exposes its field state changes as an RxJava
 * stream, plus a Builder that packs configuration into fragment arguments. The base class reports
 * state through onStateChanged, which forwards to a single listener that subscribing to
 * eventObserver installs; until something subscribes, states are dropped. The Builder's build step
 * rejects configurations that list both CUP and UPI.
 */
package com.evlabex.ecom.card

import android.os.Bundle
import com.evlabex.ecom.PaymentException
import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.card.model.CardBundle
import com.evlabex.ecom.card.ui.cardform.animated.AnimatedCardFieldState
import com.evlabex.ecom.card.ui.cardform.animated.AnimatedEventListener
import com.evlabex.ecom.card.ui.cardform.animated.BaseAnimatedCardFieldFragment
import com.evlabex.ecom.cardbrand.CardBrand
import com.evlabex.ecom.cardbrand.CardType
import io.reactivex.Observable
import java.io.Serializable

class AnimatedCardFieldFragment : BaseAnimatedCardFieldFragment() {

    /**
     * Holds at most one listener; each new subscription to eventObserver overwrites it.
     */
    private var mListener: AnimatedEventListener? = null

    override fun getSupportedCardBrands(): Set<CardType> = CardType.values().toSet()

    override fun onStateChanged(state: AnimatedCardFieldState) {
        mListener?.onEvent(state)
    }

    /**
     * Each access builds a new cold Observable; the listener is only installed on subscribe, and
     * the emitter never completes or errors, so only the most recent subscriber receives states.
     */
    val eventObserver: Observable<AnimatedCardFieldState>
        get() = Observable.create { subscriber ->
            initListener(object : AnimatedEventListener {
                override fun onEvent(state: AnimatedCardFieldState) {
                    subscriber.onNext(state)
                }
            })
        }

    /**
     * Returns whatever the base class validation yields, which may be null.
     */
    fun getCardBundle(): CardBundle? = getValidatedCardBundle()

    private fun initListener(eventListener: AnimatedEventListener) {
        mListener = eventListener
    }

    class Builder {
        private val args = Bundle()

        fun setSupportedCardBrands(supportedCardBrands: Set<CardBrand?>): Builder {
            // The cast throws ClassCastException when the passed Set implementation is not
            // Serializable; java.util.HashSet is.
            args.putSerializable(ARG_SUPPORTED_CARD_BRANDS, supportedCardBrands as Serializable)
            return this
        }

        fun setExpirationDate(expirationDate: String): Builder {
            args.putString(ARG_EXPIRATION_DATE, expirationDate)
            return this
        }

        fun setRequestFocus(requestFocus: Boolean): Builder {
            args.putBoolean(ARG_REQUEST_FOCUS, requestFocus)
            return this
        }

        fun setHideCardIcon(hideCardIcon: Boolean): Builder {
            args.putBoolean(ARG_HIDE_CARD_ICON, hideCardIcon)
            return this
        }

        fun setHideCardHolder(hideCardHolder: Boolean): Builder {
            args.putBoolean(ARG_HIDE_CARDHOLDER, hideCardHolder)
            return this
        }

        fun setToken(token: String): Builder {
            args.putString(ARG_TOKEN, token)
            return this
        }

        fun setMaskedCardNumber(maskedCardNumber: String): Builder {
            args.putString(ARG_MASKED_NUMBER, maskedCardNumber)
            return this
        }

        fun setCardBrand(cardBrand: CardBrand): Builder {
            // Stores the brand's cardName string rather than the enum itself.
            args.putString(ARG_CARD_BRAND, cardBrand.cardName)
            return this
        }

        fun setLocale(locale: String): Builder {
            args.putString(ARG_LOCALE, locale)
            return this
        }

        fun setNativeLocale(nativeLocale: String): Builder {
            args.putString(ARG_NATIVE_LOCALE, nativeLocale)
            return this
        }

        fun setRequireManualCardBrandSelection(requireManualCardBrandSelection: Boolean): Builder {
            args.putBoolean(ARG_MANUAL_CARD_BRAND_SELECTION, requireManualCardBrandSelection)
            return this
        }

        fun build(): AnimatedCardFieldFragment {
            val supportedCardBrands =
                args.getSerializable(ARG_SUPPORTED_CARD_BRANDS) as? Set<CardBrand>
            // Only checked when brands were set: as? gives null for a missing entry, so {CUP} or
            // no call at all builds fine, while {CUP, UPI} throws.
            if (supportedCardBrands?.contains(CardBrand.CUP) == true
                && supportedCardBrands.contains(CardBrand.UPI)
            ) {
                throw PaymentException(
                    ResponseCode.ERROR_CODE_INVALID_PAYMENT_DATA,
                    "[CardBrand.CUP] shall not be used in conjunction with [CardBrand.UPI]. [CardBrand.CUP] is deprecated and shall not be used anymore.",
                    null
                )
            }
            val fragment = AnimatedCardFieldFragment()
            // The fragment takes the builder's own Bundle, so later setter calls on this builder
            // also change this fragment's arguments.
            fragment.arguments = args
            return fragment
        }
    }
}
