/*
 * Defines the common data of a payment request. Required identifiers and the transaction type come
 * through the constructor, while optional details are mutable properties set afterwards.
 * Construction fails unless amount and currency are both present or both absent. A self-typed
 * generic builder gathers the constructor values, so subclasses can chain the base setters, still
 * get their own builder type back, and then call build.
 */
package com.evlabex.ecom.model

import com.evlabex.ecom.core.PaymentAction

import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList

/**
 * Covers the this as T casts in the builder, which hold only when T is the subclass's own builder
 * type.
 */
@Suppress("UNCHECKED_CAST")
abstract class BasePayment protected constructor(
    signature: String,
    requestID: String,
    merchantAccountId: String,
    transactionType: TransactionType,
    amount: BigDecimal?,
    currency: String?
) : Serializable {
    var requestId: String = requestID
    var merchantAccountId: String = merchantAccountId
    var transactionType: TransactionType = transactionType

    var amount: BigDecimal? = amount

    var currency: String? = currency
    var signature: String? = signature
    var descriptor: String? = null
    var ipAddress: String? = null
    var consumerId: String? = null
    var parentTransactionId: String? = null
    var orderNumber: String? = null
    var isoTransactionType: IsoTransactionType? = null
    var orderDetail: String? = null
    var orderItems: ArrayList<OrderItem>? = null
    var airlineIndustry: AirlineIndustry? = null
    var merchantRiskIndicator: MerchantRiskIndicator? = null
    var shippingAddress: CustomerData? = null
    var accountHolder: CustomerData? = null
    var loyaltyCard: LoyaltyCard? = null
    var locale: String? = null
    var nativeUILocale: String? = null
    var fontPath: String? = null
    var merchantAccountResolverCategory: String? = null
    var notifications: Notifications? = null

    init {
        // amount and currency must be given together or not at all
        if (currency == null != (amount == null)) {
            throw RuntimeException("Currency is mandatory when providing amount and vice versa")
        }
    }

    /**
     * Each subclass reports the action its request maps to, or null.
     */
    abstract fun getPaymentAction(): PaymentAction?

    abstract class Builder<T : Builder<T>?> {
        // If a subclass's build reads these lateinit fields before they are set, it throws
        // UninitializedPropertyAccessException.
        protected lateinit var requestId: String
        protected lateinit var merchantAccountID: String
        protected lateinit var transactionType: TransactionType
        protected var amount: BigDecimal? = null
        protected var currency: String? = null

        protected var signature: String? = null

        // Fluent setters return the concrete builder type for chaining
        fun setSignature(signature: String): T {
            this.signature = signature
            return this as T
        }

        fun setRequestId(requestId: String): T {
            this.requestId = requestId
            return this as T
        }

        fun setMerchantAccountId(merchantAccountID: String): T {
            this.merchantAccountID = merchantAccountID
            return this as T
        }

        fun setTransactionType(transactionType: TransactionType): T {
            this.transactionType = transactionType
            return this as T
        }

        @JvmName("setAmoundAndCurrency")
        fun setAmoundAndCurrency(amount: BigDecimal, currency: String) {
            this.amount = amount
            this.currency = currency
        }

        open fun setAmount(amount: BigDecimal?): T {
            this.amount = amount
            return this as T
        }

        open fun setCurrency(currency: String?): T {
            this.currency = currency
            return this as T
        }

        abstract fun build(): BasePayment
    }
}
