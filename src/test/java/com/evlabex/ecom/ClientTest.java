/*
 * Robolectric tests of the payment client against a local PaymentServer started for each test and
 * stopped afterwards. makePayment posts a card payment through ServerApi and waits for the
 * observer's first response; checkPayment is then read in its blocking and listener forms, and a
 * stopped server checks the network error. setUp marks the build as an emulator product; the last
 * test swaps in a device product with test keys and expects the constructor to refuse.
 */
package com.evlabex.ecom;

import android.app.Activity;
import android.os.Build;

import com.dratezo.Screens;
import com.evlabex.ecom.api.ServerApi;
import com.evlabex.ecom.core.ResultListener;
import com.evlabex.ecom.model.Card;
import com.evlabex.ecom.model.Payment;
import com.evlabex.ecom.model.RequestedAmount;
import com.evlabex.ecom.model.out.PaymentResponse;
import com.evlabex.ecom.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import standin.PaymentServer;

import static com.dratezo.TestFiles.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private PaymentServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone64_x86_64");
        server = new PaymentServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a 10.00 EUR purchase for merchant-1 with month 12 and code 123; tests vary only the
     * request id, card number and expiry year. The request id is the key server.stored looks the
     * payment up by.
     */
    public static Payment cardPayment(String requestId, String number, String year) {
        Payment payment = new Payment("creditcard");
        payment.setMerchantAccountId("merchant-1");
        payment.setRequestId(requestId);
        payment.setTransactionType("purchase");
        // BigDecimal from a string keeps the scale of 2 that the amount is written with.
        payment.setRequestedAmount(new RequestedAmount(new BigDecimal("10.00"), "EUR"));
        Card card = new Card();
        card.setAccountNumber(number);
        card.setExpirationMonth("12");
        card.setExpirationYear(year);
        card.setCardSecurityCode("123");
        payment.setCard(card);
        return payment;
    }

    private List<PaymentResponse> makePayment(Payment payment) throws InterruptedException {
        ServerApi api = new ServerApi(server.url(), 5);
        api.setSignature("sig");
        final List<PaymentResponse> responses = new ArrayList<>();
        // The observer is registered before makePayment is called so a response that arrives at
        // once is still collected; await then blocks until at least one has come in.
        api.addObserver(new Observer<PaymentResponse>() {
            @Override
            public void onObserve(PaymentResponse eventMessage) {
                responses.add(eventMessage);
            }
        });
        api.makePayment(payment);
        await(() -> !responses.isEmpty());
        return responses;
    }

    @Test
    public void makePaymentNotifiesTheServersPaymentForAGoodCard() throws Exception {
        List<PaymentResponse> responses = makePayment(cardPayment("req-good", "4111111111111111", "2099"));
        // Response code 0 marks success; the server keeps the payment under its request id with
        // the card number as sent.
        assertEquals(0, responses.get(0).getResponseCode());
        Payment paid = responses.get(0).getPayment();
        assertEquals("success", paid.getTransactionState());
        assertNotNull(paid.getTransactionId());
        assertEquals("4111111111111111", server.stored("req-good").getCard().getAccountNumber());
    }

    @Test
    public void makePaymentNotifiesTheErrorForARefusedCard() throws Exception {
        // The number differs from the good one only in its last digit, which fails the Luhn check;
        // the refusal comes back as code -1 with the server's message.
        List<PaymentResponse> luhn = makePayment(cardPayment("req-luhn", "4111111111111112", "2099"));
        assertEquals(-1, luhn.get(0).getResponseCode());
        assertEquals("The card number is invalid.", luhn.get(0).getErrorMessage());
        // A valid number with year 2001 is refused for its expiry instead.
        List<PaymentResponse> expired = makePayment(cardPayment("req-old", "4111111111111111", "2001"));
        assertEquals("The card has expired.", expired.get(0).getErrorMessage());
    }

    @Test
    public void checkPaymentReturnsTheStoredPaymentInBothForms() throws Exception {
        makePayment(cardPayment("req-check", "4111111111111111", "2099"));
        Client client = new Client(activity, server.url());
        // blockingFirst waits for the first emitted Payment; its transaction id must equal the one
        // the server stored for req-check.
        Payment checked = client.checkPayment("sig", "merchant-1", "req-check").blockingFirst();
        assertEquals(server.stored("req-check").getTransactionId(), checked.getTransactionId());

        // Holds Object because onNext adds a Payment and onError a String; the cast below fails if
        // an error came instead.
        final List<Object> results = new ArrayList<>();
        client.checkPayment("sig", "merchant-1", "req-check", new ResultListener() {
            @Override
            public void onNext(Payment response) {
                results.add(response);
            }

            @Override
            public void onError(String errorResponse) {
                results.add(errorResponse);
            }

            @Override
            public void onComplete() {
            }
        });
        await(() -> !results.isEmpty());
        assertEquals(checked.getTransactionId(), ((Payment) results.get(0)).getTransactionId());
    }

    @Test
    public void checkPaymentReportsANetworkFailureAsAnError() throws Exception {
        // Stopping the server first makes the connection fail while the url still points at it;
        // the client must report that through onError as "Network issue".
        server.stop();
        final List<String> errors = new ArrayList<>();
        new Client(activity, server.url(), 2).checkPayment("sig", "merchant-1", "req-x", new ResultListener() {
            @Override
            public void onNext(Payment response) {
            }

            @Override
            public void onError(String errorResponse) {
                errors.add(errorResponse);
            }

            @Override
            public void onComplete() {
            }
        });
        await(() -> !errors.isEmpty());
        assertEquals("Network issue", errors.get(0));
    }

    @Test
    public void aRootedRealDeviceGetsNoClient() {
        // A non-emulator product with test-keys tags must make the constructor throw
        // PaymentException with error code -4.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "raven");
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        try {
            new Client(activity, server.url());
            fail("a rooted device got a client");
        } catch (PaymentException e) {
            assertEquals(-4, e.getErrorCode());
        }
    }
}
