package com.evlabex.ecom.api

import android.annotation.SuppressLint

import com.evlabex.ecom.PaymentException
import com.evlabex.ecom.ResponseCode
import com.evlabex.ecom.api.networking.RestApi
import com.evlabex.ecom.api.rx.ErrorResolver
import com.evlabex.ecom.model.Payment
import com.evlabex.ecom.model.out.PaymentResponse
import com.evlabex.ecom.util.Observer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class ServerApi(val url: String, val requestTimeout: Int) {

    /**
     * Must be set before makePayment, which throws NullPointerException if it is still null.
     */
    var signature: String? = null

    private val restApi = RestApi(url, requestTimeout)

    /**
     * Holds no duplicates, since addObserver checks equality first, so each observer gets each
     * response once.
     */
    private val observers = mutableListOf<Observer<PaymentResponse>>()

    /**
     * Method used to register observers to the server updates
     *
     * @param observer callback used to get updates from server
     */

    fun addObserver(observer: Observer<PaymentResponse>) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }
    /**
     * Method used to remove observers from the server updates
     *
     * @param observer callback used to get updates from server
     */

    fun removeObserver(observer: Observer<PaymentResponse>) {
        if (observers.contains(observer)) {
            observers.remove(observer)
        }
    }

    /**
     * Method used to notify all observers with new information
     *
     * @param message response passed to the observers
     */

    private fun notifyObservers(message: PaymentResponse) {
        // The index range is fixed on entry, so observers must not add or remove observers while
        // being notified.
        for (i in 0 until observers.size) {
            observers[i].onObserve(message)
        }
    }

    /**
     * Method used to make a payment
     *
     * @param payment model representing the payment to be processed
     * @param action used to get hook to determins if result should be passed to the obeservers
     *
     */

    @SuppressLint("CheckResult")
    fun makePayment(payment: Payment, action: (Payment) -> Boolean) {
        restApi.makePayment(payment, signature!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A false result from action drops the success and notifies no observer.
                    if (action(it)) {
                        notifyObservers(PaymentResponse(ResponseCode.RESULT_OK, it))
                    }
                }, {
                    // Errors that are not PaymentException reach no observer.
                    if (it is PaymentException) {
                        notifyObservers(PaymentResponse(it.errorCode, it.payment, it.errorMessage, it.throwable))
                    }
                }, {

                })
    }

    /**
     * Method used to make a payment
     *
     * @param payment model representing the payment to be processed
     *
     */

    fun makePayment(payment: Payment) {
        // Always returning true forwards every successful payment to the observers.
        makePayment(payment, { true })

    }
    /**
     * Method used to check a payment status
     *
     * @param signature the signature for the payment sdk
     * @param merchantId the merchant account id
     * @param requestId the request id
     * @param timeout the request timeout
     * @param hook dispatcher that after finishing dispatches
     *
     */

    fun checkPayment(signature: String, merchantId: String, requestId: String, timeout: Long, hook: PublishSubject<Any>? = null): Disposable {

        // Observers are notified on the main thread, as makePayment does.
        return restApi.checkPayment(signature, merchantId, requestId, timeout, hook)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(ErrorResolver())
                .subscribe({
                    notifyObservers(PaymentResponse(ResponseCode.RESULT_OK, it))
                }, {
                    if (it is PaymentException) {
                        // The payment is always null here, unlike the makePayment error path,
                        // which passes the exception's payment.
                        notifyObservers(PaymentResponse(it.errorCode, null, it.errorMessage, it.throwable))
                    }
                }, {

                })
    }
    /**
     * Method used to check a payment status
     *
     * @param signature the signature for the payment sdk
     * @param merchantId the merchant account id
     * @param requestId the request id
     *
     * @return model of Payment in observable
     */

    fun checkPayment(signature: String, merchantId: String, requestId: String): Observable<Payment> {
        // No schedulers are set here; the subscriber chooses the threads.
        return restApi.checkPayment(signature, merchantId, requestId)
                .onErrorResumeNext(ErrorResolver())
    }

}
