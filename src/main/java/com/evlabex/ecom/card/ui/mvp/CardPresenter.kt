/*
 * Drives a card payment: the validated card fields and holder name are copied into the shared
 * payment, which is sent through the server API. The reply then decides whether the flow moves to
 * a 3-D Secure browser step, an OTP entry step, or ends. Results from those steps come back
 * through otpFinished, webviewFinished and customTabsFinished. These report a cancellation or
 * error to the view, send an OTP follow-up payment, or start a check-payment request. The payment
 * passed in is changed in place across calls, and the OTP attempt counter grows with each OTP
 * round.
 */
package com.evlabex.ecom.card.ui.mvp

import android.content.Intent

import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.api.ServerApi
import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.core.CardPaymentAction
import com.evlabex.ecom.card.model.OtpBundle
import com.evlabex.ecom.card.model.ThreeDBundle
import com.evlabex.ecom.card.ui.ACSWebViewActivity
import com.evlabex.ecom.card.ui.OtpActivity
import com.evlabex.ecom.card.utils.CardUtil
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.core.ResponseHelperListener
import com.evlabex.ecom.model.AccountHolder
import com.evlabex.ecom.model.Card
import com.evlabex.ecom.model.CustomField
import com.evlabex.ecom.model.Payment
import com.evlabex.ecom.model.Status
import com.evlabex.ecom.model.TransactionType
import com.evlabex.ecom.ui.WebViewActivity
import com.evlabex.ecom.ui.helper.ResponseHelper
import com.evlabex.ecom.util.toCurrencyFormat
import com.evlabex.ecom.util.getCustomFieldValue

import io.reactivex.subjects.PublishSubject

open class CardPresenter(
        private val mServerApi: ServerApi,
        private val mPayment: Payment,
        private val mView: CardMVP.View,
        supportedCardBrands: Set<CardType>,
        private val mRequireSecurityCode: Boolean = false,
        private val mRequireCardHolder: Boolean = false,
        private val mIsAnimatedView: Boolean = false,
        mRequireCardBrandSelection: Boolean)
    : BaseCardPresenter(mView, supportedCardBrands, mRequireCardBrandSelection) {

    override fun isAnimatedCardView(): Boolean =
            mIsAnimatedView

    override fun isCardHolderRequired(): Boolean =
            mRequireCardHolder

    override fun isSecurityCodeRequired(): Boolean =
            mRequireSecurityCode

    override fun getToken(): String? =
            mPayment.cardToken?.tokenId

    override fun getMaskedCardNumber(): String? =
            mPayment.cardToken?.maskedAccountNumber

    /**
     * Requires the payment to have a requested amount that formats to a non-null string; otherwise
     * the double-bang throws a NullPointerException.
     */
    override fun getRequestedAmount(): String =
            mPayment.requestedAmount!!.toCurrencyFormat()!!

    /**
     * A null transaction type matches none of the three values, so it counts as not referenced.
     */
    override fun isTransactionReferenced(): Boolean =
            mPayment.transactionType.let {
            it == TransactionType.REFERENCED_PURCHASE.value ||
                    it == TransactionType.REFERENCED_AUTHORIZATION.value ||
                    it == TransactionType.CAPTURE_AUTHORIZATION.value
        }

    override fun showAllInputFields(): Boolean {
        // All input fields are shown only for a fresh transaction: not referenced, no parent id
        // and no card token. For example, a payment with a cardToken.tokenId set hides them.
        return !isTransactionReferenced() && (mPayment.parentTransactionId == null) && mPayment.cardToken?.tokenId == null
    }

    /**
     * The header is hidden when the amount is missing or its amount string is exactly "0"; a value
     * such as "0.00" still shows it.
     */
    override fun isHeaderViewEnabled(): Boolean =
            mPayment.requestedAmount != null && mPayment.requestedAmount?.amount != "0"

    /**
     * Number of OTP prompts already shown. The bundle receives the value before the increment, so
     * the first prompt carries 0.
     */
    private var mOtpAttemptsCount = 0

    override fun onCardDataValidated(accountNumber: String?, accountHolderName: String?, securityCode: String?,
                                     cardType: String?, expirationMonth: String?, expirationYear: String?) {
        request(accountNumber, accountHolderName, securityCode, cardType, expirationMonth, expirationYear)
    }

    private fun request(accountNumber: String?, accountHolderName: String?, securityCode: String?,
                        cardType: String?, expirationMonth: String?, expirationYear: String?) {

        mView.startLoading()

        val card = Card()
        card.accountNumber = accountNumber
        card.cardType = cardType
        card.cardSecurityCode = securityCode
        card.expirationMonth = expirationMonth
        card.expirationYear = expirationYear
        // The selection marker is set only when mCardTypePicked is non-null.
        if (mCardTypePicked != null) {
            card.selection = "cardholder"
        }

        // Replaces any card left on the shared payment by an earlier attempt.
        mPayment.card = card

        // A null or empty name leaves any existing account holder untouched. Otherwise only
        // lastName is written, and the other holder fields are kept.
        if (accountHolderName != null && accountHolderName.isNotEmpty()) {
            if (mPayment.accountHolder == null) {
                val accountHolder = AccountHolder()
                accountHolder.lastName = accountHolderName
                mPayment.accountHolder = accountHolder
            } else {
                val accountHolder = mPayment.accountHolder
                accountHolder!!.lastName = accountHolderName
            }
        }
        // The reply is handled in the callback; the Boolean returned by handleResult is not used
        // here.
        mServerApi.makePayment(mPayment) { payment ->
            handleResult(payment)
        }
    }


    /**
     * @param payment - the payment result
     * @return true if payment finished, false else.
     */
    private fun handleResult(payment: Payment): Boolean {

        mView.stopLoading()

        // The 3-D Secure check runs first, so a reply that qualifies for both steps goes to 3-D
        // Secure.
        if (checkIfContinueIn3DSecureFlow(payment)) {

            val threeDBundle = ThreeDBundle()
            threeDBundle.notificationUrl = payment.notifications?.notifications?.get(0)?.url
            threeDBundle.threeD = payment.threeD

            // The nonce and merchant data are copied only when the reply carries those custom
            // fields.
            val nonce3d = getCustomFieldValue(payment.customFields, "nonce3d")
            if (nonce3d != null) {
                threeDBundle.nonce3dName = "nonce3d"
                threeDBundle.nonce3dValue = nonce3d
            }

            val merchantData = getCustomFieldValue(payment.customFields, "elastic-api.ee.three_d_md")
            if (merchantData != null) {
                threeDBundle.merchantData = merchantData
            }

            continueInThreeDTransaction(threeDBundle)
            return false

        } else if (checkIfContinueInOtpFlow(payment.statuses)) {
            val otpBundle = OtpBundle()
            otpBundle.transactionId = payment.transactionId
            otpBundle.amount = payment.requestedAmount?.amount
            otpBundle.currency = payment.requestedAmount?.currency
            otpBundle.otpAttemptsCount = mOtpAttemptsCount

            mView.continueInOtpFlow(otpBundle)

            // Incremented after the bundle is built, so each bundle carries the number of earlier
            // prompts.
            mOtpAttemptsCount++
            return false
        }

        // Reached only when neither follow-up step applies.
        return true
    }

    private fun checkIfContinueIn3DSecureFlow(payment: Payment): Boolean {
        // All three must be non-null: threeD, its pareq, and the URL of the first notification.
        return payment.threeD != null &&
                payment.threeD!!.pareq != null &&
                payment.notifications?.notifications?.get(0)?.url != null
    }

    private fun continueInThreeDTransaction(threeDBundle: ThreeDBundle) {

        // The merchant data uses the account id and transaction type of the original request, not
        // of the reply.
        val merchantData = CardUtil.createMerchantData(threeDBundle.nonce3dName, threeDBundle.nonce3dValue,
                mPayment.merchantAccountId, mPayment.transactionType)

        val url = CardUtil.create3DSecureUrl(threeDBundle.threeD?.acsUrl, threeDBundle.threeD?.pareq,
                threeDBundle.notificationUrl, merchantData)

        // The view also gets the server base URL and request timeout along with the built ACS URL.
        mView.continueInThreeDTransaction(url, mServerApi.url, mServerApi.requestTimeout)
    }

    private fun checkIfContinueInOtpFlow(status: ArrayList<Status>?): Boolean {
        // A null status list gives false; any single status with this code is enough.
        val CC_OTP = "409.2020"

        if (status == null)
            return false

        // The return inside forEach exits the whole function on the first match.
        status.filter { it.code == CC_OTP }.forEach { return true }

        return false
    }

    private fun makeOtpTransaction(otpBundle: OtpBundle?) {
        // A null bundle sends nothing and shows no error.
        if (otpBundle != null) {
            // The parent id stays on mPayment only while makePayment is being called. It is
            // cleared afterwards, so showAllInputFields and later requests built from mPayment no
            // longer see it.
            mPayment.parentTransactionId = otpBundle.transactionId

            mServerApi.makePayment(createOtpPayment(otpBundle)) { payment ->
                handleResult(payment)
            }
            mPayment.parentTransactionId = null
        }
    }

    /**
     * Builds a minimal follow-up payment with the merchant account, request id, type and amount,
     * plus the OTP transaction as parent. Card and holder data are not copied. The bundle's code
     * must be non-null.
     */
    private fun createOtpPayment(otpBundle: OtpBundle): Payment {

        val OTP_CODE = "elastic-api.ee.otp_code"

        val payment = Payment()

        payment.merchantAccountId = mPayment.merchantAccountId

        payment.requestId = mPayment.requestId

        payment.transactionType = mPayment.transactionType

        payment.requestedAmount = mPayment.requestedAmount

        payment.parentTransactionId = otpBundle.transactionId

        val customField = CustomField(OTP_CODE, otpBundle.code!!)

        val customFields = arrayListOf<CustomField>()
        customFields.add(customField)

        payment.customFields = customFields

        return payment
    }

    /**
     * Maps each ResponseHelper outcome either to a view error (a response code and message) or to
     * a check-payment request.
     */
    private val responseHelperListener = object : ResponseHelperListener {
        override fun onUserCanceled() {
            this@CardPresenter.mView.onError(ResponseCode.ERROR_CODE_USER_CANCELED, R.string.wd_ecom_msg_user_cancelled)
        }

        override fun onTimeoutExpired() {
            this@CardPresenter.mView.onError(ResponseCode.ERROR_CODE_NETWORK_ISSUE, R.string.wd_ecom_timeout_error_detail)
        }

        override fun onConnectionError() {
            this@CardPresenter.mView.onError(ResponseCode.ERROR_CODE_NETWORK_ISSUE, R.string.wd_ecom_error_connection)
        }

        override fun onPaymentError() {
            this@CardPresenter.mView.onError(ResponseCode.ERROR_CODE_GENERAL, R.string.wd_ecom_msg_unsupported_payment_method)
        }

        override fun onCheckPaymentNeeded() {
            this@CardPresenter.checkPayment()
        }

        override fun onWebViewFlowFinished(resultData: String?) {
            val paymentResponse = ResponseHelper.createWebViewResponse(resultData, CardPaymentAction.CARD)
            this@CardPresenter.mView.sendWebViewResponse(paymentResponse)
        }
    }

    override fun otpFinished(data: Intent?) {

        // The safe casts yield null when an extra is missing or has another type.
        val otpBundle = data?.getSerializableExtra(OtpActivity.TAG_OTP_RESULT_DATA) as? OtpBundle

        val finishReason = data?.getSerializableExtra(WebViewActivity.TAG_FINISH_REASON)
                as? ResponseHelper.FINISH_REASON

        // Only a back press cancels. Any other reason, or none, goes on to makeOtpTransaction,
        // which does nothing when the bundle is null.
        if (finishReason != null && finishReason == ResponseHelper.FINISH_REASON.BACK_PRESSED) {
            mView.onError(ResponseCode.ERROR_CODE_USER_CANCELED, R.string.wd_ecom_msg_user_cancelled)

        } else {
            makeOtpTransaction(otpBundle)
        }
    }

    override fun customTabsFinished(userCanceled: Boolean?) {
        // A null flag is treated as not cancelled and leads to a check-payment request.
        if (userCanceled == true) {
            mView.onError(ResponseCode.ERROR_CODE_USER_CANCELED, R.string.wd_ecom_msg_user_cancelled)

        } else {
            // We need to make a check-payment request to see the status of the payment.
            checkPayment()
        }
    }

    private fun checkPayment() {
        mView.startLoading()
        // Checking the payment via the 'check-payment' endpoint.
        val subject = PublishSubject.create<Any>()
        // Signature, merchant account id and request id must all be set, or the double-bang
        // throws.
        mServerApi.checkPayment(mServerApi.signature!!, mPayment.merchantAccountId!!, mPayment.requestId!!, mServerApi.requestTimeout.toLong(), subject)
        // A PublishSubject delivers only to observers already subscribed, so the signal is emitted
        // after the subject has been handed to checkPayment.
        subject.onNext(Any())
    }

    override fun webviewFinished(resultCodeOk: Boolean, data: Intent?) {
        val finishReason = data?.getSerializableExtra(WebViewActivity.TAG_FINISH_REASON)
                as? ResponseHelper.FINISH_REASON

        // When the result code is not OK, nothing is reported to the view.
        if (resultCodeOk) {
            ResponseHelper.handleWebViewResponse(finishReason, data?.getStringExtra(ACSWebViewActivity.TAG_ACS_RESULT_DATA),
                    responseHelperListener)
        }
    }
}
