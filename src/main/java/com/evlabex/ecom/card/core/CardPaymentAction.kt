package com.evlabex.ecom.card.core

import android.os.Build

import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.model.CardPayment
import com.evlabex.ecom.card.ui.FullScreenCardActivity
import com.evlabex.ecom.core.Extra
import com.evlabex.ecom.core.PaymentAction
import com.evlabex.ecom.model.BasePayment
import com.evlabex.ecom.model.Payment
import com.evlabex.ecom.model.ThreeD
import com.evlabex.ecom.ui.BasePaymentActivity
import com.evlabex.ecom.util.CardUtil
import com.evlabex.ecom.util.loadCardDataJSON

import java.io.Serializable

class CardPaymentAction : PaymentAction() {

    companion object {
        const val CARD = "creditcard"
    }

    /**
     * The payment must be a CardPayment; any other BasePayment fails the cast below with
     * ClassCastException before anything is started.
     */
    override fun performPaymentAction(payment: BasePayment) {
        // Card types are initialised first, so they are in place before the card screen is
        // launched.
        CardUtil.initCardTypes(loadCardDataJSON(mContext))

        // Wrap the payment with the card payment type.
        val newPayment = Payment(payment, CARD)
        // Set 3D secure related data
        val cardPayment = payment as CardPayment
        // With attempt3d null, newPayment gets neither a ThreeD object nor the cancel redirect
        // URL; with true or false both are set.
        if (cardPayment.attempt3d != null) {

            val threeD = ThreeD()
            threeD.attemptThreeD = cardPayment.attempt3d
            threeD.version = cardPayment.threeDVersion
            newPayment.threeD = threeD

            newPayment.cancelRedirectUrl = "https://cancel.mobile.example"
        }

        // Below API 21 the processing URL comes from merchantRtnString, which throws
        // RuntimeException when either string resource is empty, so older devices need both
        // defined.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            newPayment.processingUrl = merchantRtnString
        }

        // These three are copied on every path, null values included.
        newPayment.cardToken = cardPayment.cardToken
        newPayment.tokenUsageIndicator = cardPayment.tokenUsageIndicator
        newPayment.periodic = cardPayment.periodic

        // A null brand set passes the Serializable? cast as null; a non-null set must be
        // Serializable at runtime or the cast throws.
        val extras = ArrayList<Extra<Serializable>>()
        extras.add(Extra(FullScreenCardActivity.EXTRA_ANIMATED_CARD_PAYMENT, cardPayment.animatedCardPayment))
        extras.add(Extra(FullScreenCardActivity.EXTRA_REQUIRE_CARD_BRAND_SELECTION, cardPayment.requireManualCardBrandSelection))
        extras.add(Extra(FullScreenCardActivity.EXTRA_REQUIRE_SECURITY_CODE, cardPayment.requireSecurityCode))
        extras.add(Extra(BasePaymentActivity.EXTRA_FONT_PATH, payment.fontPath))
        extras.add(Extra(BasePaymentActivity.EXTRA_LOCALE_UI_ONLY, payment.nativeUILocale))
        extras.add(Extra(FullScreenCardActivity.EXTRA_CARD_HOLDER_REQUIRED, cardPayment.requireCardholder))
        extras.add(Extra(FullScreenCardActivity.EXTRA_SUPPORTED_CARD_BRANDS, cardPayment.supportedCardBrands as Serializable?))

        // The signature is taken from the original payment, not from the wrapped one.
        startUiAction(FullScreenCardActivity::class.java, payment.signature, newPayment, extras)
    }

    /**
     * Gets return string defined as xml strings
     *
     * wd_ecom_card_host and wd_ecom_card_scheme
     *
     * Follows pattern: {scheme}://{host}
     */
    private val merchantRtnString: String
        get() {
            val host = mContext.getString(R.string.wd_ecom_card_host)
            val scheme = mContext.getString(R.string.wd_ecom_card_scheme)

            // Throws when either is empty.
            if (host.isEmpty() or scheme.isEmpty()) {
                throw RuntimeException("Host and scheme must be set as xml string (wd_ecom_card_host and wd_ecom_card_scheme). " +
                        "{scheme}://{host}")
            }

            return "$scheme://$host"
        }

}
