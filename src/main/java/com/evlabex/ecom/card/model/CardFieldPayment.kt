/*
 * Defines a serializable card payment that carries a CardBundle of entered card data alongside the
 * base payment fields and the 3-D Secure, token, periodic and sub-merchant settings. Each instance
 * creates its own CardFormPaymentAction and returns it from getPaymentAction. The nested Builder
 * adds the bundle to the base builder and constructs the payment.
 */
package com.evlabex.ecom.card.model

import com.evlabex.ecom.card.core.CardFormPaymentAction
import com.evlabex.ecom.core.PaymentAction
import com.evlabex.ecom.model.BasePayment
import com.evlabex.ecom.model.CardToken
import com.evlabex.ecom.model.Periodic
import com.evlabex.ecom.model.TransactionType

import java.io.Serializable
import java.math.BigDecimal

class CardFieldPayment(
        signature: String,
        requestID: String,
        merchantAccountId: String,
        transactionType: TransactionType,
        amount: BigDecimal?,
        currency: String?,
        var cardBundle: CardBundle
) : BasePayment(signature, requestID, merchantAccountId, transactionType, amount, currency), Serializable {

    var recurring: Boolean = false
    var attempt3d: Boolean? = null
    var tokenUsageIndicator: Boolean? = null
    var periodic: Periodic? = null
    var cardToken: CardToken? = null
    var subMerchantInfo: SubMerchantInfo? = null
    var threeDVersion: String? = null
    /**
     * Created once per payment; as a val, getPaymentAction returns the same object on every call.
     */
    private val paymentAction: PaymentAction? = CardFormPaymentAction()
    var requireSecurityCode = true

    override fun getPaymentAction(): PaymentAction? {
        return paymentAction
    }

    class Builder : BasePayment.Builder<Builder>() {
        private lateinit var cardBundle: CardBundle

        fun setCardBundle(cardBundle: CardBundle) = apply { this.cardBundle = cardBundle }

        /**
         * Only the signature is checked here; there is no amount/currency pairing check. If
         * setCardBundle was never called, reading cardBundle throws
         * UninitializedPropertyAccessException.
         */
        override fun build(): CardFieldPayment {
            if (signature == null) {
                throw RuntimeException("Signature must be set")
            }
            return CardFieldPayment(signature!!, requestId, merchantAccountID, transactionType,
                    amount, currency, cardBundle)
        }
    }
}
