package com.evlabex.ecom.api.networking

import com.evlabex.ecom.api.rx.ErrorResolver
import com.evlabex.ecom.api.rx.StatusResolver
import com.evlabex.ecom.model.Payment

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister

import java.io.IOException
import java.io.StringWriter
import java.util.concurrent.TimeUnit

/**
 * Talks to the payment server: a payment is POSTed as XML to {url}/payments and a payment is looked
 * up with GET {url}/payments/search by merchant account and request id; the signature travels in
 * the Signature header. Answers are read back into Payment; each call runs on subscription.
 *
 * @param requestTimeout seconds
 */
class RestApi(private val url: String, private val requestTimeout: Int) {

    private val client = OkHttpClient.Builder()
            .connectTimeout(requestTimeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(requestTimeout.toLong(), TimeUnit.SECONDS)
            .build()

    private val serializer = Persister(AnnotationStrategy())

    fun makePayment(payment: Payment, signature: String): Observable<Payment> {
        return call {
            val xml = StringWriter().also { serializer.write(payment, it) }.toString()
            Request.Builder()
                    .url(url.trimEnd('/') + "/payments")
                    .header("Signature", signature)
                    .post(RequestBody.create(XML, xml))
                    .build()
        }
    }

    fun checkPayment(signature: String, merchantAccountId: String, requestId: String): Observable<Payment> {
        return call {
            val searchUrl = HttpUrl.get(url.trimEnd('/') + "/payments/search").newBuilder()
                    .addQueryParameter("merchant-account-id", merchantAccountId)
                    .addQueryParameter("request-id", requestId)
                    .build()
            Request.Builder().url(searchUrl).header("Signature", signature).get().build()
        }
    }

    /**
     * Waits for the hook's first emission (none given: asks at once), then asks; gives up after
     * timeout seconds with the TimeoutException that ErrorResolver maps to -6. The hook is listened
     * to from this call on, so an emission made before the subscription (on another thread) counts.
     */
    fun checkPayment(signature: String, merchantAccountId: String, requestId: String, timeout: Long,
                     hook: PublishSubject<Any>?): Observable<Payment> {
        val trigger: Observable<Any> = hook?.take(1)?.replay(1)?.autoConnect(0) ?: Observable.just(Any())
        return trigger
                .flatMap { checkPayment(signature, merchantAccountId, requestId) }
                .timeout(timeout, TimeUnit.SECONDS)
                .onErrorResumeNext(ErrorResolver())
    }

    private fun call(request: () -> Request): Observable<Payment> {
        return Observable.fromCallable {
            client.newCall(request()).execute().use { response ->
                val body = response.body()?.string()
                if (body.isNullOrEmpty()) {
                    throw IOException("HTTP " + response.code() + " without a payment")
                }
                serializer.read(Payment::class.java, body)
            }
        }.doOnNext(StatusResolver()).onErrorResumeNext(ErrorResolver())
    }

    companion object {
        private val XML = MediaType.get("application/xml; charset=utf-8")
    }
}
