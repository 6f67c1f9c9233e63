/*
 * Runs a card payment entered through a card form. It copies the form's fields into a server
 * payment request, sends it through a ServerApi, and routes the result either to the caller or
 * into a further 3-D Secure or OTP step. handleResult is the callback for each makePayment call
 * here. When it opens the ACS or OTP screen, it first registers the local broadcast receiver, and
 * that screen's reply comes back through the receiver to handleWebViewResult,
 * handleCustomTabsResult or handleOtpResponse. Each of those unregisters the receiver first, then
 * reports a PaymentResponse through onObserve, asks the server to check the payment, or submits
 * the OTP code, which leads back to handleResult. mPayment and mServerApi are set in
 * performPaymentAction and must be set before any handler runs.
 */
package com.evlabex.ecom.card.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.api.ServerApi
import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.model.CardBundle
import com.evlabex.ecom.card.model.CardFieldPayment
import com.evlabex.ecom.card.model.OtpBundle
import com.evlabex.ecom.card.model.ThreeDBundle
import com.evlabex.ecom.card.ui.ACSWebViewActivity
import com.evlabex.ecom.card.ui.OtpActivity
import com.evlabex.ecom.card.utils.ThreeDSecureProcessHandler
import com.evlabex.ecom.core.PaymentAction
import com.evlabex.ecom.core.ResponseHelperListener
import com.evlabex.ecom.model.AccountHolder
import com.evlabex.ecom.model.BasePayment
import com.evlabex.ecom.model.Card
import com.evlabex.ecom.model.CustomField
import com.evlabex.ecom.model.Payment
import com.evlabex.ecom.model.RequestedAmount
import com.evlabex.ecom.model.Status
import com.evlabex.ecom.model.ThreeD
import com.evlabex.ecom.model.out.PaymentResponse
import com.evlabex.ecom.ui.BaseCustomTabsActivity
import com.evlabex.ecom.ui.WebViewActivity
import com.evlabex.ecom.ui.helper.ResponseHelper
import com.evlabex.ecom.util.CardUtil
import com.evlabex.ecom.util.Observer
import com.evlabex.ecom.util.getCustomFieldValue
import com.evlabex.ecom.util.loadCardDataJSON
import io.reactivex.subjects.PublishSubject
import java.net.URISyntaxException

internal class CardFormPaymentAction : PaymentAction() {

    /**
     * Created on each performPaymentAction call with the client's URL and timeout; it carries the
     * payment signature that the check-payment calls read back with !!.
     */
    private lateinit var mServerApi: ServerApi
    /**
     * The caller's payment cast to its card-form type; the OTP and check-payment steps reuse its
     * merchant account, request id, amount and currency.
     */
    private lateinit var mPayment: CardFieldPayment
    /**
     * Number of OTP screens opened so far by this instance; each new OTP screen gets the value
     * before it is incremented, so the first sees 0 and the second 1.
     */
    private var mOtpAttemptsCount = 0

    /**
     * The safe cast yields null when the chosen target does not implement Observer, and then no
     * one is told of the response. The unchecked cast assumes an Observer of PaymentResponse.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onObserve(eventMessage: PaymentResponse) {
        // the calling fragment, if present, takes precedence over the context
        if (mCallingFragment != null) {
            (mCallingFragment as? Observer<PaymentResponse>)?.onObserve(eventMessage)
        } else {
            (mContext as? Observer<PaymentResponse>)?.onObserve(eventMessage)
        }
    }

    /**
     * Receives the local broadcasts sent back by the ACS web view, custom tabs and OTP screens; it
     * is registered only through startReceivingEvents, while a 3-D Secure or OTP step is open.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, data: Intent) {
            // Each action must be one that startReceivingEvents adds.
            if (data.action == WebViewActivity.E_EVLABEX_WEBVIEW_RESPONSE) {
                handleWebViewResult(data)
            } else if (data.action == BaseCustomTabsActivity.E_EVLABEX_CUSTOM_TABS_RESPONSE) {
                handleCustomTabsResult(data)
            } else if (data.action == OtpActivity.E_EVLABEX_OTP_RESPONSE) {
                handleOtpResponse(data)
            }
        }
    }

    /**
     * A back press reports a user cancellation. Otherwise, if the broadcast carries an OtpBundle,
     * the code is sent as a new payment whose result goes to handleResult, which may open the OTP
     * screen again. With no bundle and no back press, nothing is reported.
     */
    private fun handleOtpResponse(data: Intent) {
        unregisterReceiver()
        val otpBundle = data.getSerializableExtra(OtpActivity.TAG_OTP_RESULT_DATA) as? OtpBundle
        val finishReason = data.getSerializableExtra(WebViewActivity.TAG_FINISH_REASON) as? ResponseHelper.FINISH_REASON
        if (finishReason == ResponseHelper.FINISH_REASON.BACK_PRESSED) {
            onObserve(
                PaymentResponse(
                    ResponseCode.ERROR_CODE_USER_CANCELED,
                    null,
                    mContext.getString(R.string.wd_ecom_msg_user_cancelled)
                )
            )
        } else {
            otpBundle?.let { otpBundleNotNull ->
                mPayment.parentTransactionId = otpBundleNotNull.transactionId
                mServerApi.makePayment(
                    createOtpPayment(otpBundleNotNull)
                ) { handleResult(it) }
                // The parent id on mPayment is set only around this call and cleared afterwards,
                // so later requests built from mPayment do not carry it.
                mPayment.parentTransactionId = null
            }
        }
    }

    /**
     * Builds the follow-up request for an OTP step: the same merchant account, request id, amount,
     * currency and transaction type as the original, linked to the OTP transaction as parent, with
     * the entered code as a custom field. Amount, currency and code must be non-null, or the !!
     * throws.
     */
    private fun createOtpPayment(otpBundle: OtpBundle): Payment {
        val payment = Payment().apply {
            merchantAccountId = mPayment.merchantAccountId
            requestId = mPayment.requestId
            requestedAmount = RequestedAmount(mPayment.amount!!, mPayment.currency!!)
            transactionType = mPayment.transactionType.value
            parentTransactionId = otpBundle.transactionId
            customFields = arrayListOf(
                CustomField(
                    "elastic-api.ee.otp_code",
                    otpBundle.code!!
                )
            )
        }
        return payment
    }

    /**
     * Custom tabs return no result payload, only a cancel flag, so the outcome is fetched with a
     * check-payment request keyed by merchant account and request id.
     */
    private fun handleCustomTabsResult(data: Intent) {
        unregisterReceiver()
        // if the user didn't cancel the request, proceed with the check payment request
        if (data.getBooleanExtra(BaseCustomTabsActivity.TAG_USER_CANCELED, false)) {
            onObserve(
                PaymentResponse(
                    ResponseCode.ERROR_CODE_USER_CANCELED,
                    null,
                    mContext.getString(R.string.wd_ecom_msg_user_cancelled)
                )
            )
        } else {
            // The subject is handed to checkPayment before onNext is called, because a
            // PublishSubject passes an item only to subscribers present when it is emitted.
            val checkPaymentResult = PublishSubject.create<Any>()
            mServerApi.checkPayment(
                mServerApi.signature!!,
                mPayment.merchantAccountId,
                mPayment.requestId,
                mServerApi.requestTimeout.toLong(),
                checkPaymentResult
            )
            checkPaymentResult.onNext(Any())
        }
    }

    /**
     * Hands the finish reason and ACS result string to ResponseHelper, which picks the case
     * through the listener below. Each case ends in an onObserve call except onCheckPaymentNeeded,
     * whose outcome comes from checkPayment.
     */
    private fun handleWebViewResult(data: Intent) {
        unregisterReceiver()
        ResponseHelper.handleWebViewResponse(
            data.getSerializableExtra(WebViewActivity.TAG_FINISH_REASON) as ResponseHelper.FINISH_REASON?,
            data.getStringExtra(ACSWebViewActivity.TAG_ACS_RESULT_DATA),
            object : ResponseHelperListener {

                override fun onUserCanceled() {
                    unregisterReceiver()
                    onObserve(
                        PaymentResponse(
                            ResponseCode.ERROR_CODE_USER_CANCELED,
                            null,
                            mContext.getString(R.string.wd_ecom_msg_user_cancelled)
                        )
                    )
                }

                override fun onTimeoutExpired() {
                    unregisterReceiver()
                    onObserve(
                        PaymentResponse(
                            ResponseCode.ERROR_CODE_NETWORK_ISSUE, null, mContext.getString(
                                R.string.wd_ecom_timeout_error_detail
                            )
                        )
                    )
                }

                override fun onConnectionError() {
                    onObserve(
                        PaymentResponse(
                            ResponseCode.ERROR_CODE_NETWORK_ISSUE,
                            null,
                            mContext.getString(R.string.wd_ecom_error_connection)
                        )
                    )
                }

                // Confirms the web view outcome with the same check-payment request as the custom
                // tabs path.
                override fun onCheckPaymentNeeded() {
                    val checkPaymentResult = PublishSubject.create<Any>()
                    mServerApi.checkPayment(
                        mServerApi.signature!!,
                        mPayment.merchantAccountId,
                        mPayment.requestId,
                        mServerApi.requestTimeout.toLong(),
                        checkPaymentResult
                    )
                    checkPaymentResult.onNext(Any())
                }

                // The result string from the web view is turned into a card PaymentResponse.
                override fun onWebViewFlowFinished(resultData: String?) {
                    onObserve(
                        ResponseHelper.createWebViewResponse(
                            resultData,
                            CardPaymentAction.CARD
                        )
                    )
                }

                override fun onPaymentError() {
                    onObserve(
                        PaymentResponse(
                            ResponseCode.ERROR_CODE_GENERAL,
                            null,
                            mContext.getString(R.string.wd_ecom_msg_unsupported_payment_method)
                        )
                    )
                }
            })
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class,
        NoSuchFieldException::class, URISyntaxException::class)
    /**
     * Steps run in this order: card type data is loaded, a base request is built from the payment,
     * 3-D Secure data is attached if asked for, a ServerApi is created with the signature and
     * observers, form fields are copied in by reflection, and the request is sent with
     * handleResult as callback. A payment that is not a CardFieldPayment makes the cast throw
     * ClassCastException before anything is sent.
     */
    override fun performPaymentAction(payment: BasePayment) {

        CardUtil.initCardTypes(loadCardDataJSON(mContext))
        val paymentRequest = Payment(payment, CardPaymentAction.CARD)
        mPayment = payment as CardFieldPayment

        // add 3-D Secure data to payment body if attempt 3d was set
        mPayment.attempt3d?.let {
            // threeD and the cancel URL are set only when attempt3d is non-null, and its value
            // becomes attemptThreeD.
            paymentRequest.threeD = ThreeD().apply {
                attemptThreeD = it
                version = mPayment.threeDVersion
            }
            paymentRequest.cancelRedirectUrl = "https://cancel.mobile.example"
        }

        mServerApi = ServerApi(mClient.url, mClient.requestTimeout)
        mServerApi.signature = payment.signature
        // Observers are added to the ServerApi only when the context or fragment implements
        // Observer; both can be added.
        if (mContext is Observer<*>) {
            mServerApi.addObserver(mContext as Observer<PaymentResponse>)
        }
        if (mCallingFragment is Observer<*>) {
            mServerApi.addObserver(mCallingFragment as Observer<PaymentResponse>)
        }

        paymentRequest.apply { // add payment data
            var currentField: String?

            // set account card data
            val cardData = Card().apply {
                // Card fields are read from CardBundle by reflection on these field names; a name
                // that does not exist there throws NoSuchFieldException.
                accountNumber = getMember(mPayment.cardBundle, "cardNumber")
                cardType = mPayment.cardBundle.cardBrand

                if (mPayment.cardBundle != null) {
                    currentField = getMember(mPayment.cardBundle, "cardDate")
                    currentField?.let {
                        // The date is split at '/', with the first part as month and the second as
                        // year: "12/25" gives month "12" and year "25".
                        expirationMonth = it.split("/")[0]
                        expirationYear = it.split("/")[1]
                    }
                }
            }

            // below Lollipop (api 21) the return url is sent as processing url
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // merchantRtnString throws if the host or scheme resource is empty, which aborts
                // the request before it is sent.
                processingUrl = this@CardFormPaymentAction.merchantRtnString
            }

            if (mPayment.cardToken != null) {
                cardToken = mPayment.cardToken
            }

            // add card security code
            cardData.cardSecurityCode = getMember(mPayment.cardBundle, "cardSecurityCode")

            tokenUsageIndicator = mPayment.tokenUsageIndicator
            periodic = mPayment.periodic

            cancelRedirectUrl = "https://cancel.mobile.example"

            card = cardData

            // set account holder data
            currentField = getMember(mPayment.cardBundle, "firstName")
            // The account holder is set only if a last name is present; the first name may still
            // be null.
            val lastName = getMember(mPayment.cardBundle, "lastName")
            if (lastName != null) {
                accountHolder =
                    AccountHolder(
                        currentField,
                        lastName
                    )
            }
            // card was just assigned cardData, so the selection is written onto the same Card.
            card?.selection = getMember(mPayment.cardBundle, "selection")
        }

        // The server's answer goes to handleResult, which decides whether a 3-D Secure or OTP step
        // follows.
        mServerApi.makePayment(paymentRequest) { handleResult(it) }
    }

    /**
     * Reads a CardBundle field by name through reflection, making it accessible first so that
     * non-public fields can be read. A null bundle gives null, a missing field throws
     * NoSuchFieldException, and a non-String value fails the String? cast.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    private fun getMember(paymentBundle: CardBundle?, fieldName: String): String? {
        return paymentBundle?.let {
            val declaredField = CardBundle::class.java.getDeclaredField(fieldName).apply {
                isAccessible = true
            }
            declaredField[it] as String?
        }
    }

    /**
     * Clearing any earlier registration first means the receiver is registered once, with the
     * three actions added here.
     */
    private fun startReceivingEvents() {
        unregisterReceiver()
        val iFilter = IntentFilter()
        iFilter.addAction(WebViewActivity.E_EVLABEX_WEBVIEW_RESPONSE)
        iFilter.addAction(OtpActivity.E_EVLABEX_OTP_RESPONSE)
        iFilter.addAction(BaseCustomTabsActivity.E_EVLABEX_CUSTOM_TABS_RESPONSE)
        LocalBroadcastManager.getInstance(mContext)
            .registerReceiver(mBroadcastReceiver, iFilter)
    }

    /**
     * Chooses the next step. A 3-D Secure response opens the ACS screen and an OTP status opens
     * the OTP screen; both return false after the receiver is registered. Any other payment
     * returns true and needs nothing more from this class.
     */
    private fun handleResult(payment: Payment): Boolean {

        if (checkIfContinueIn3DSecureFlow(payment)) {
            val threeDBundle = ThreeDBundle().apply {
                // Only the first notification URL is used as the 3-D Secure notification target.
                notificationUrl = payment.notifications?.notifications?.get(0)?.url
                threeD = payment.threeD
                getCustomFieldValue(
                    payment.customFields,
                    "nonce3d"
                )?.let {
                    // When the response carries a nonce3d custom field, its name and value go into
                    // the bundle and from there into the merchant data.
                    nonce3dName = "nonce3d"
                    nonce3dValue = it
                }
                getCustomFieldValue(
                    payment.customFields,
                    "elastic-api.ee.three_d_md"
                )?.let {
                    merchantData = it
                }
            }
            // Registered for each screen that a payment result opens, so its broadcast is caught.
            startReceivingEvents()
            continueInThreeDTransaction(threeDBundle, payment)
            return false
        } else if (checkIfContinueInOtpFlow(payment.statuses)) {

            startReceivingEvents()
            OtpBundle().apply {
                transactionId = payment.transactionId
                amount = payment.requestedAmount?.amount
                currency = payment.requestedAmount?.currency
                otpAttemptsCount = mOtpAttemptsCount
            }.also {
                // Started without a result, the OTP screen answers with the broadcast received here.
                mContext.run {
                    val intent = Intent(this, OtpActivity::class.java).apply {
                        putExtra(OtpActivity.TAG_OTP_RESULT_DATA, it)
                    }
                    startActivity(intent)
                }
            }
            // Counted after the screen is started, so the bundle above carries the number of
            // earlier attempts.
            mOtpAttemptsCount += 1
            return false
        }

        return true
    }

    /**
     * Returns true when any status has code 409.2020, compared case-sensitively; a null list gives
     * false.
     */
    private fun checkIfContinueInOtpFlow(statuses: ArrayList<Status>?): Boolean {
        statuses?.let { stats ->
            // status code signalling that an OTP is required
            val otpStatuses = stats.filter { it.code.equals("409.2020", false) }

            if (otpStatuses.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Merchant data, built from the nonce and the payment's account and transaction type, is
     * packed with the ACS URL, PaReq and notification URL into one URI. The handler opens that URI
     * with the client's timeout and URL.
     */
    private fun continueInThreeDTransaction(threeDBundle: ThreeDBundle, payment: Payment) {

        val createMerchantData = com.evlabex.ecom.card.utils.CardUtil.createMerchantData(
            threeDBundle.nonce3dName,
            threeDBundle.nonce3dValue,
            payment.merchantAccountId,
            payment.transactionType
        )

        val uri3dacs = com.evlabex.ecom.card.utils.CardUtil
            .create3DSecureUrl(
                threeDBundle.threeD?.acsUrl,
                threeDBundle.threeD?.pareq,
                threeDBundle.notificationUrl,
                createMerchantData
            )

        if (!ThreeDSecureProcessHandler()
                .startACSActivity(
                    mContext,
                    mClient.requestTimeout,
                    uri3dacs,
                    mClient.url
                )
        ) {
            // signature missing
            onObserve(
                PaymentResponse(
                    ResponseCode.ERROR_CODE_INVALID_PAYMENT_DATA,
                    null,
                    mContext.getString(R.string.wd_ecom_signature_v2_required)
                )
            )
        }
    }

    /**
     * True only when the response has a threeD block with a PaReq and a first notification URL,
     * the values needed to build the ACS request.
     */
    private fun checkIfContinueIn3DSecureFlow(payment: Payment): Boolean =
        payment.threeD != null && payment.threeD!!.pareq != null
                && payment.notifications?.notifications?.get(0)?.url != null


    private val merchantRtnString: String
        get() {
            val uriHost = mContext.getString(R.string.wd_ecom_card_host)
            val uriScheme = mContext.getString(R.string.wd_ecom_card_scheme)
            if (uriHost.isEmpty() || uriScheme.isEmpty()) {
                throw RuntimeException(
                    "Host and scheme must be set as xml string " +
                            "(wd_ecom_card_host and wd_ecom_card_scheme). {scheme}://{host}"
                )
            }
            return "$uriScheme://$uriHost"
        }

    /**
     * Any IllegalArgumentException from the unregister call is ignored, so each handler can call
     * this without checking whether the receiver is still registered.
     */
    private fun unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver)
        } catch (ignore: IllegalArgumentException) {
        }
    }

}
