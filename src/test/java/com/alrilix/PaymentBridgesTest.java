/*
 * Robolectric tests of two payment bridges, end to end. A module starts its payment screen for
 * result; the test checks the launched intent and its extras, feeds a result back into the host
 * activity, and reads the event that ReactNativeAlrilixUtilsModule emits from the JsEvents
 * recorder. Before each test, setUp resumes the host in the React context and registers that
 * module's receiver, so a result has somewhere to go. Two more tests cover calls with no current
 * activity and the fixed output of the order signer.
 */
package com.alrilix;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.allpay.sdk.AllPayActivity;
import com.alrilix.allpay.RNAllPayModule;
import com.alrilix.allpay.util.EncoderUtil;
import com.alrilix.allpay.util.JsonUtil;
import com.alrilix.allpay.util.PayOrder;
import com.alrilix.evlabex.RNEvlabexModule;
import com.dratezo.JsEvents;
import com.dratezo.Promises;
import com.dratezo.Screens;
import com.dratezo.ui.release.LoadAppActivity;
import com.dratezo.utils.ReactNativeAlrilixUtilsModule;
import com.evlabex.ecom.card.ui.FullScreenCardActivity;
import com.evlabex.ecom.model.Payment;
import com.evlabex.ecom.model.out.PaymentResponse;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentBridgesTest {
    private Activity host;
    private JsEvents js;

    @Before
    public void setUp() {
        Screens.reset();
        // Robolectric's host has su and reads as a real device; as the emulator the SDK exempts.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone64_x86_64");
        host = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        js = new JsEvents();
        // Makes host the context's current activity, which the modules start their screens from.
        // The no-host test shows that a context without one rejects.
        js.context.onHostResume(host);
        new ReactNativeAlrilixUtilsModule(js.context).initialize();
    }

    static JavaOnlyMap cardPayment(String url) {
        return JavaOnlyMap.of("url", url, "signature", "sig", "merchantAccountId", "merchant-1",
                "requestId", "req-1", "amount", 12.5, "currency", "EUR", "transactionType", "PURCHASE",
                "attempt3d", false);
    }

    @Test
    public void evlabexStartsTheCardScreenAndItsAnswerReachesJs() {
        Promises started = new Promises();
        new RNEvlabexModule(js.context).startCardPayment(cardPayment("http://127.0.0.1:1/"), started.promise());
        // The promise has already settled once the screen is launched, before any card result
        // comes back.
        assertTrue(started.settled);
        ShadowActivity.IntentForResult card = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1000, card.requestCode);
        assertEquals(FullScreenCardActivity.class.getName(), card.intent.getComponent().getClassName());
        Payment payment = (Payment) card.intent.getSerializableExtra("EXTRA_PAYMENT");
        assertEquals("merchant-1", payment.getMerchantAccountId());
        // The double 12.5 reaches the Payment as the string "12.5".
        assertEquals("12.5", payment.getRequestedAmount().getAmount());
        assertEquals("EUR", payment.getRequestedAmount().getCurrency());

        Payment paid = new Payment();
        paid.setTransactionId("tx-9");
        paid.setTransactionState("success");
        // Result code 0, carrying a PaymentResponse of code 0 whose payment holds tx-9 and
        // success. The event checked below is the map that ReactNativeAlrilixUtilsModule builds
        // from it.
        shadowOf(host).receiveResult(card.intent, 0,
                new Intent().putExtra("EXTRA_PAYMENT_SDK_RESPONSE", new PaymentResponse(0, paid, null, null)));
        Screens.idle();
        assertEquals("EvlabexPaymentResponse", js.names.get(0));
        ReadableMap event = (ReadableMap) js.data.get(0);
        assertEquals(0, event.getInt("responseCode"));
        assertEquals("tx-9", event.getString("transactionId"));
        assertEquals("success", event.getString("transactionState"));
    }

    @Test
    public void allPayStartsTheSignedOrderAndItsUnpaidAnswerReachesJs() {
        Promises started = new Promises();
        new RNAllPayModule(js.context).pay(JavaOnlyMap.of("version", "1.0", "customerId", "c1", "secretKey", "key",
                "signType", "HMAC-SHA256", "frontURL", "https://shop.example/front", "backURL", "https://shop.example/back",
                "acqID", "99", "paymentSchema", "UP", "language", "en", "transType", "PURCHASE", "merID", "m1",
                "orderAmount", "100", "orderNum", "o-1", "orderCurrency", "HKD", "charSet", "UTF-8",
                "OrderDesc", "tea", "transTime", "20261218010203"), started.promise());
        ShadowActivity.IntentForResult pay = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, pay.requestCode);
        PayOrder order = (PayOrder) pay.intent.getSerializableExtra(AllPayActivity.EXTRA_ORDER);
        // The pay promise resolves with the same signature that the PayOrder carries.
        assertEquals(started.value, order.signature);
        // 64 lower-case hex digits, which is the length of a 32-byte digest.
        assertTrue(order.signature.matches("[0-9a-f]{64}"));

        // The real AllPayActivity runs on the launch intent and is finished without paying. Its
        // own result code and intent go back to the host, and the payload JS receives must say
        // unpaid and echo orderNum o-1.
        Activity allPay = Robolectric.buildActivity(AllPayActivity.class, pay.intent).setup().get();
        allPay.finish();
        shadowOf(host).receiveResult(pay.intent, shadowOf(allPay).getResultCode(), shadowOf(allPay).getResultIntent());
        Screens.idle();
        assertEquals("AllPayPaymentResponse", js.names.get(0));
        String result = (String) js.data.get(0);
        assertEquals("unpaid", JsonUtil.getParam(result, "payStatus"));
        assertEquals("o-1", JsonUtil.getParam(result, "orderNum"));
    }

    @Test
    public void callsWithoutACurrentActivityAreRejected() {
        // This context never gets onHostResume, so both modules find no current activity and
        // reject. AllPay rejects even an empty order map.
        JsEvents noHost = new JsEvents();
        Promises evlabex = new Promises();
        new RNEvlabexModule(noHost.context).startCardPayment(cardPayment("http://127.0.0.1:1/"), evlabex.promise());
        assertNotNull(evlabex.error);
        Promises allPay = new Promises();
        new RNAllPayModule(noHost.context).pay(JavaOnlyMap.of(), allPay.promise());
        assertNotNull(allPay.error);
    }

    @Test
    public void ordersAreSignedWithHmacSha256() {
        // A fixed message and key must give this exact lower-case hex digest, so any change to
        // Encrypt's algorithm or output format fails here.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                EncoderUtil.Encrypt("what do ya want for nothing?", "Jefe"));
    }
}
