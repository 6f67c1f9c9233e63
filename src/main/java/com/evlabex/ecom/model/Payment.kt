/*
 * Maps a payment request or response onto the namespaced payment XML element through Simple XML
 * annotations, with each property bound to one child element, list wrapper or attribute. A payment
 * is built in one of three ways: empty for deserialization, with a single named method, or by
 * copying the request fields of a BasePayment while everything else stays null. No member is
 * required and the root is not strict, so missing elements read back as null, unknown elements are
 * skipped, and null properties are left out when writing.
 */
package com.evlabex.ecom.model

import com.evlabex.ecom.api.networking.converter.IsoTransactionTypeConverter

import java.io.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

/**
 * Simple XML creates instances through the no-argument primary constructor when reading, so that
 * constructor has to stay; the namespace is declared on the payment root element.
 */
@Root(name = "payment", strict = false)
@Namespace(reference = "http://www.elastic-payments.com/schema/payment")
open class Payment() : Serializable {

    /**
     * The field use-site target puts each annotation on the JVM backing field, which is where
     * Simple XML looks. Without it, the annotation would sit on the Kotlin property and the
     * binding would be lost.
     */
    @field:Element(name = "merchant-account-id", required = false)
    var merchantAccountId: String? = null

    @field:Element(name = "merchant-account-resolver-category", required = false)
    var merchantAccountResolverCategory: String? = null

    @field:Element(name = "request-id", required = false)
    var requestId: String? = null

    @field:Element(name = "transaction-type", required = false)
    var transactionType: String? = null

    /**
     * Written as a payment-methods wrapper element whose children take their tag from the root
     * name of PaymentMethod; a null list leaves the whole wrapper out.
     */
    @field:ElementList(name = "payment-methods", required = false, type = PaymentMethod::class)
    var paymentMethods: ArrayList<PaymentMethod>? = null

    @field:Element(name = "parent-transaction-id", required = false)
    var parentTransactionId: String? = null

    @field:Element(name = "group-transaction-id", required = false)
    var groupTransactionId: String? = null

    @field:Element(name = "requested-amount", required = false)
    var requestedAmount: RequestedAmount? = null

    @field:Element(name = "account-holder", required = false)
    var accountHolder: AccountHolder? = null

    @field:Element(name = "ip-address", required = false)
    var ipAddress: String? = null

    @field:Element(name = "order-number", required = false)
    var orderNumber: String? = null

    @field:Element(name = "order-detail", required = false)
    var orderDetail: String? = null

    @field:Element(name = "descriptor", required = false)
    var descriptor: String? = null

    @field:Element(name = "notifications", required = false)
    var notifications: Notifications? = null

    @field:ElementList(name = "order-items", required = false, type = OrderItem::class)
    var orderItems: ArrayList<OrderItem>? = null

    @field:Element(name = "shipping", required = false)
    var shipping: Shipping? = null

    @field:Element(name = "locale", required = false)
    var locale: String? = null

    @field:ElementList(name = "custom-fields", required = false, type = CustomField::class)
    var customFields: ArrayList<CustomField>? = null

    /**
     * The Kotlin name differs from the XML tag processing-redirect-url, so a search by tag will
     * not find this property by name.
     */
    @field:Element(name = "processing-redirect-url", required = false)
    var processingUrl: String? = null

    @field:ElementList(name = "statuses", required = false, type = Status::class)
    var statuses: ArrayList<Status>? = null

    @field:Element(name = "transaction-id", required = false)
    var transactionId: String? = null

    @field:Element(name = "transaction-state", required = false)
    var transactionState: String? = null

    @field:Element(name = "completion-time-stamp", required = false)
    var completionTimestamp: String? = null

    @field:Element(name = "authorization-code", required = false)
    var authorizationCode: String? = null

    @field:Element(name = "cancel-redirect-url", required = false)
    var cancelRedirectUrl: String? = null

    @field:Element(name = "fail-redirect-url", required = false)
    var failRedirectUrl: String? = null

    @field:Element(name = "success-redirect-url", required = false)
    var successRedirectUrl: String? = null

    @field:Element(name = "avs-code", required = false)
    var avsCode: String? = null

    @field:Element(name = "bank-account", required = false)
    var bankAccount: BankAccount? = null

    @field:Element(name = "mandate", required = false)
    var mandate: Mandate? = null

    @field:Element(name = "creditor-id", required = false)
    var creditorId: String? = null

    @field:Element(name = "due-date", required = false)
    var dueDate: String? = null

    @field:Element(name = "periodic", required = false)
    var periodic: Periodic? = null

    /**
     * Written as the text true or false; null omits the element rather than writing false.
     */
    @field:Element(name = "b2b", required = false)
    var b2b: Boolean? = null

    @field:Element(name = "device", required = false)
    var device: Device? = null

    @field:Element(name = "card-token", required = false)
    var cardToken: CardToken? = null

    @field:Element(name = "card", required = false)
    var card: Card? = null

    @field:Element(name = "three-d", required = false)
    var threeD: ThreeD? = null

    @field:Element(name = "settlement", required = false)
    var settlement: Settlement? = null

    @field:Element(name = "browser", required = false)
    var browser: String? = null

    /**
     * Bound to merchant-tokenization-flag even though the property name says otherwise; the XML
     * tag is what goes over the wire.
     */
    @field:Element(name = "merchant-tokenization-flag", required = false)
    var tokenUsageIndicator: Boolean? = null

    @field:Element(name = "risk-reference-id", required = false)
    var riskReferenceId: String? = null

    /**
     * Read and written as an attribute on the payment element itself, not as a child element.
     */
    @field:Attribute(name = "self", required = false)
    var self: String? = null

    @field:Element(name = "api-id", required = false)
    var apiId: String? = null

    @field:Element(name = "provider-transaction-reference-id", required = false)
    var providerTransactionId: String? = null

    @field:Element(name = "parent-transaction-amount", required = false)
    var parentTransactionAmount: String? = null

    @field:Element(name = "instrument-country", required = false)
    var instrumentCountry: String? = null

    @field:Element(name = "wallet", required = false)
    var wallet: Wallet? = null

    @field:Element(name = "csc-code", required = false)
    var cscCode: String? = null

    @field:Element(name = "airline-industry", required = false)
    var airlineIndustry: AirlineIndustry? = null

    @field:Element(name = "card-data", required = false)
    var cardData: CardData? = null

    @field:Element(name = "cryptogram", required = false)
    var cryptogram: Cryptogram? = null

    @field:Element(name = "loyalty-card", required = false)
    var loyaltyCard: LoyaltyCard? = null

    /**
     * Bound to the risk-info tag despite the longer Kotlin name.
     */
    @field:Element(name = "risk-info", required = false)
    var merchantRiskIndicator: MerchantRiskIndicator? = null

    /**
     * The converter replaces default handling of this type. Simple XML honours Convert only when
     * the Persister is built with an AnnotationStrategy; with a plain Persister this annotation is
     * ignored.
     */
    @field:Element(name = "iso-transaction-type", required = false)
    @field:Convert(IsoTransactionTypeConverter::class)
    var isoTransactionType: IsoTransactionType? = null

    @field:Element(name = "consumer-id", required = false)
    var consumerId: String? = null

    /**
     * Produces a payment with exactly one method entry. For example, Payment("card") gives
     * paymentMethods a single PaymentMethod named card, and every other property stays null.
     */
    constructor(paymentMethod: String) : this() {
        paymentMethods = arrayListOf(PaymentMethod(paymentMethod))
    }

    /**
     * Copies the request-side fields of a BasePayment and attaches one method by name. Properties
     * with no counterpart here, such as card, threeD, statuses or transactionId, keep their null
     * defaults.
     */
    constructor(payment: BasePayment, paymentMethod: String) : this() {
        merchantAccountId = payment.merchantAccountId
        requestId = payment.requestId
        // An amount is attached only when both parts exist. With amount set but currency null,
        // requestedAmount stays null and no requested-amount element is written.
        if (payment.amount != null && payment.currency != null) {
            requestedAmount = RequestedAmount(
                    amount = payment.amount!!,
                    currency = payment.currency
            )
        }
        paymentMethods = arrayListOf(PaymentMethod(paymentMethod))
        // Read without a null check, so the BasePayment must always carry a transaction type; its
        // value string becomes the transaction-type text.
        transactionType = payment.transactionType.value
        parentTransactionId = payment.parentTransactionId
        locale = payment.locale
        merchantAccountResolverCategory = payment.merchantAccountResolverCategory
        // The nullable cast passes null through, but throws ClassCastException if the object is
        // not an AccountHolder.
        accountHolder = payment.accountHolder as AccountHolder?
        ipAddress = payment.ipAddress
        orderNumber = payment.orderNumber
        orderDetail = payment.orderDetail
        descriptor = payment.descriptor
        notifications = payment.notifications
        orderItems = payment.orderItems
        // Same rule as for the account holder: null is accepted, and any object that is not a
        // Shipping throws.
        shipping = payment.shippingAddress as Shipping?
        airlineIndustry = payment.airlineIndustry
        loyaltyCard = payment.loyaltyCard
        merchantRiskIndicator = payment.merchantRiskIndicator
        isoTransactionType = payment.isoTransactionType
        consumerId = payment.consumerId
    }

    // cardData and consumerId are not part of the text form
    override fun toString(): String {
        // Values appear in declaration order. Nested objects and lists print through their own
        // toString, and null values print as the word null.
        return "Payment(merchantAccountId=$merchantAccountId, merchantAccountResolverCategory=" +
                "$merchantAccountResolverCategory, requestId=$requestId, transactionType=$transactionType" +
                ", paymentMethods=$paymentMethods, parentTransactionId=$parentTransactionId" +
                ", groupTransactionId=$groupTransactionId, requestedAmount=$requestedAmount" +
                ", accountHolder=$accountHolder, ipAddress=$ipAddress, orderNumber=$orderNumber" +
                ", orderDetail=$orderDetail, descriptor=$descriptor, notifications=$notifications" +
                ", orderItems=$orderItems, shipping=$shipping, locale=$locale, customFields=" +
                "$customFields, processingUrl=$processingUrl, statuses=$statuses, transactionId=" +
                "$transactionId, transactionState=$transactionState, completionTimestamp=" +
                "$completionTimestamp, authorizationCode=$authorizationCode, cancelRedirectUrl=" +
                "$cancelRedirectUrl, failRedirectUrl=$failRedirectUrl, successRedirectUrl=" +
                "$successRedirectUrl, avsCode=$avsCode, bankAccount=$bankAccount, mandate=$mandate" +
                ", creditorId=$creditorId, dueDate=$dueDate, periodic=$periodic, b2b=$b2b" +
                ", device=$device, cardToken=$cardToken, card=$card, threeD=$threeD" +
                ", settlement=$settlement, browser=$browser, tokenUsageIndicator=$tokenUsageIndicator" +
                ", riskReferenceId=$riskReferenceId, self=$self, apiId=$apiId" +
                ", providerTransactionId=$providerTransactionId, parentTransactionAmount=" +
                "$parentTransactionAmount, instrumentCountry=$instrumentCountry, wallet=$wallet" +
                ", cscCode=$cscCode, airlineIndustry=$airlineIndustry, cryptogram=$cryptogram" +
                ", loyaltyCard=$loyaltyCard, merchantRiskIndicator=$merchantRiskIndicator" +
                ", isoTransactionType=$isoTransactionType)"
    }

}
