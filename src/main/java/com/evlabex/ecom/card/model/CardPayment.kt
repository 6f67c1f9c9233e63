/*
 * Describes a card payment request: base payment fields plus UI flags, 3-D Secure, token, periodic
 * and sub-merchant settings, and an optional set of allowed card brands. CardPaymentAction reads
 * these fields to build the request and the screen extras. The supportedCardBrands setter rejects
 * a set holding both CUP and UPI. The Builder checks amount/currency pairing and signature, then
 * assigns its stored brand set through that setter.
 */
package com.evlabex.ecom.card.model

import com.evlabex.ecom.PaymentException
import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.card.core.CardPaymentAction
import com.evlabex.ecom.cardbrand.CardBrand
import com.evlabex.ecom.core.PaymentAction
import com.evlabex.ecom.model.BasePayment
import com.evlabex.ecom.model.CardToken
import com.evlabex.ecom.model.Periodic
import com.evlabex.ecom.model.TransactionType

import java.math.BigDecimal

open class CardPayment(
        signature: String,
        requestID: String,
        merchantAccountId: String,
        transactionType: TransactionType,
        amount: BigDecimal?,
        currency: String?
) : BasePayment(signature, requestID, merchantAccountId, transactionType, amount, currency) {

    /**
     * Passed to the card screen as the animated-card extra.
     */
    var animatedCardPayment: Boolean = false

    /**
     * Defines 3DS version which shall be used to process payment.
     */

    var threeDVersion: String? = null

    /**
     * Indicates the attemptThreeD request.
     */
    var attempt3d: Boolean? = null
    /**
     * Indicates the recurring payment.
     */
    var recurring: Boolean = false

    var cardToken: CardToken? = null

    /**
     * Specify whether a credit card token shall be used for a payment transaction or not.
     */
    var tokenUsageIndicator: Boolean? = null

    var periodic: Periodic? = null

    var subMerchantInfo: SubMerchantInfo? = null

    /**
     * Created once per payment instance and returned by getPaymentAction.
     */
    private val paymentAction: PaymentAction? = CardPaymentAction()
    /**
     * By default the security code and cardholder are required and manual brand selection is off;
     * all three are sent to the card screen as extras.
     */
    var requireSecurityCode = true

    var requireCardholder = true

    var requireManualCardBrandSelection = false

    /**
     * List of allowed card brands for payment.
     */
    var supportedCardBrands: Set<CardBrand>? = null
        set(value) {
            // Null, or a set with only one of CUP and UPI, is stored; a set with both throws
            // PaymentException with ERROR_CODE_INVALID_PAYMENT_DATA and keeps the previous value.
            if (value != null && value.contains(CardBrand.CUP) && value.contains(CardBrand.UPI)) {
                throw PaymentException(ResponseCode.ERROR_CODE_INVALID_PAYMENT_DATA, "[CardBrand.CUP] shall not be used in conjunction with " +
                        "[CardBrand.UPI]. [CardBrand.CUP] is deprecated and shall not be used anymore.", null)
            }
            field = value
        }

    override fun getPaymentAction(): PaymentAction? {
        return paymentAction
    }

    class Builder : BasePayment.Builder<Builder>() {
        private var mSupportedCardBrands: Set<CardBrand>? = null

        /**
         * Returns Unit rather than the builder, so it cannot be chained like the other setters.
         */
        fun setSupportedCardBrands(supportedCardBrands: Set<CardBrand>) {
            mSupportedCardBrands = supportedCardBrands
        }

        override fun build(): CardPayment {
            // xor is true when exactly one is null: amount without currency throws, while both
            // null or both set pass.
            if ((amount == null) xor (currency == null)) {
                throw RuntimeException("Currency is mandatory when providing amount and vice versa")
            }
            if (signature == null) {
                throw RuntimeException("Signature must be set")
            }
            // Assigning inside apply runs the setter, so a CUP plus UPI set surfaces as
            // PaymentException only at build time.
            return CardPayment(
                    signature!!, requestId, merchantAccountID, transactionType, amount, currency).apply {
                supportedCardBrands = mSupportedCardBrands
            }
        }
    }

}
