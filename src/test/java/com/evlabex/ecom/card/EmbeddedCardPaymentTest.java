/*
 * Drives an app's embedded card payment end to end under Robolectric: each test starts a
 * CardFieldPayment through Client.startPayment against a local PaymentServer. It then follows
 * whichever screen the SDK opens from the host (the ACS web page, a custom tab or the
 * one-time-code form) and reads the PaymentResponse delivered to the host's Observer. The helpers
 * chain in order: open starts the payment and hands off to opened, which waits for the next intent
 * started from the host, checks its target class and builds that activity. result waits for the
 * first response and asserts it is the only one. A fresh server is created for each test and
 * stopped after it.
 */
package com.evlabex.ecom.card;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratezo.Screens;
import com.evlabex.ecom.Client;
import com.evlabex.ecom.card.model.CardBundle;
import com.evlabex.ecom.card.model.CardFieldPayment;
import com.evlabex.ecom.card.ui.ACSWebViewActivity;
import com.evlabex.ecom.card.ui.CustomTabsActivity;
import com.evlabex.ecom.card.ui.OtpActivity;
import com.evlabex.ecom.model.TransactionType;
import com.evlabex.ecom.model.out.PaymentResponse;
import com.evlabex.ecom.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PaymentServer;

import static com.dratezo.TestFiles.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An app's embedded card form paying through CardFormPaymentAction, with 3-D Secure and one-time codes. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedCardPaymentTest {
    /**
     * Card number used for every payment here; requireOtp is registered under this same number, so
     * it applies to the payments these tests make.
     */
    private static final String CARD = "4111111111111111";

    /** The app's screen that embeds the form and observes the payment. */
    public static class PayingActivity extends AppCompatActivity implements Observer<PaymentResponse> {
        /**
         * Every response the SDK delivered, in arrival order; result() requires exactly one, so a
         * test that pays twice must clear this list between payments.
         */
        final List<PaymentResponse> responses = new ArrayList<>();
        /**
         * Thread of each delivery, index-aligned with responses, so a test can check where the
         * callback ran.
         */
        final List<Thread> threads = new ArrayList<>();

        @Override
        public void onObserve(PaymentResponse eventMessage) {
            responses.add(eventMessage);
            threads.add(Thread.currentThread());
        }
    }

    private PaymentServer server;
    private PayingActivity host;

    @Before
    public void setUp() throws Exception {
        // Build.PRODUCT is set before the server and host are built, so any code that reads it
        // during setup sees this value.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone64_x86_64");
        server = new PaymentServer();
        host = Robolectric.buildActivity(PayingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the payment and returns the activity of the screen that must open next; it fails if a
     * different class opens.
     */
    private Activity pay(String requestId, Boolean attempt3d, Class<? extends Activity> opens) throws Exception {
        return open(requestId, attempt3d, opens).get();
    }

    /**
     * attempt3d is passed through as given, so null stays null rather than false; the tests pass
     * null for the direct and one-time-code paths and true for 3-D Secure.
     */
    private static CardFieldPayment payment(String requestId, Boolean attempt3d) {
        CardBundle card = new CardBundle();
        card.setCardNumber(CARD);
        card.setCardDate("12/2099");
        card.setCardSecurityCode("123");
        card.setCardBrand("visa");
        card.setLastName("Doe");
        card.setSelection("");
        CardFieldPayment payment = new CardFieldPayment("sig", requestId, "merchant-1", TransactionType.PURCHASE,
                new BigDecimal("10.00"), "EUR", card);
        payment.setAttempt3d(attempt3d);
        return payment;
    }

    private ActivityController<? extends Activity> open(String requestId, Boolean attempt3d, Class<? extends Activity> opens) throws Exception {
        // A new Client is built for each payment, so only the shared host and its response lists
        // carry over between payments in one test.
        new Client(host, server.url()).startPayment(payment(requestId, attempt3d));
        return opened(opens);
    }

    /** The screen that the payment opened next from the host. */
    private ActivityController<? extends Activity> opened(Class<? extends Activity> opens) throws Exception {
        // A one-element array lets the await lambda store the intent it found, because a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so a later call to opened sees only screens
        // started after this one; the one-time-code test relies on this to get the retry screen.
        await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertNotNull("nothing opened", started[0]);
        assertEquals(opens.getName(), started[0].getComponent().getClassName());
        // The screen is built from the captured intent, so it gets the extras the SDK put there;
        // setup brings it to resumed and idle runs its posted work.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(opens, started[0]).setup();
        Screens.idle();
        return screen;
    }

    private PaymentResponse result() throws Exception {
        // The response can arrive on a later main-looper turn, hence the wait; the size check then
        // catches a duplicate delivery.
        await(() -> !host.responses.isEmpty());
        assertEquals(1, host.responses.size());
        return host.responses.get(0);
    }

    /**
     * Back press shows a confirmation dialog instead of leaving at once; the positive button
     * confirms, and idling after each step lets the dialog appear and the cancel result be posted.
     */
    private static void confirmCancel(Activity screen) {
        screen.onBackPressed();
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void aDirectAnswerLeavesNoReceiverBehind() throws Exception {
        new Client(host, server.url()).startPayment(payment("req-direct", null));
        assertEquals(0, result().getResponseCode());
        // Reads LocalBroadcastManager's private receiver map: it must be empty, so no receiver
        // remains registered on the host after a payment that opened no other screen.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(host), "mReceivers");
        assertTrue(receivers.isEmpty());
    }

    @Test
    public void threeDSecureOpensTheAcsFormAndEndsWithTheCheckedPayment() throws Exception {
        Activity acs = pay("req-3d", true, ACSWebViewActivity.class);
        WebView webView = Screens.view(acs, "webview");
        String form = shadowOf(webView).getLastLoadedUrl();
        // The ACS form is posted by injected JavaScript: the loaded URL is a javascript: URL aimed
        // at the server's acs page, carrying PaReq, MD and a TermUrl that points back to the
        // notify endpoint.
        assertTrue(form, form.startsWith("javascript:") && form.contains(server.url() + "acs"));
        assertTrue(form, form.contains("PaReq:'pareq-") && form.contains("TermUrl:'" + server.url() + "engine/mobile/v2/notify'")
                && form.contains("MD:'"));

        // Loading the TermUrl must be intercepted (true) rather than shown; that interception
        // finishes the ACS screen and completes the payment.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + "engine/mobile/v2/notify?id=1"));
        assertTrue(acs.isFinishing());
        PaymentResponse response = result();
        assertEquals(0, response.getResponseCode());
        assertEquals("req-3d", response.getPayment().getRequestId());
        // The observer must be called on the main thread.
        assertEquals(Looper.getMainLooper().getThread(), host.threads.get(0));
    }

    @Test
    public void belowLollipopTheBanksRedirectReturnsToTheWaitingCustomTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test simulates API 19, which only makes sense if the manifest's minSdkVersion allows
        // it.
        assertTrue(app.getApplicationInfo().minSdkVersion <= 19);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 19 so that the custom-tab path is taken; the finally block restores
        // it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            // Pausing and stopping moves the tab screen to the background, as when the browser is
            // in front.
            ActivityController<? extends Activity> tabs = open("req-3d-tabs", true, CustomTabsActivity.class).pause().stop();
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("dratezo://evlabex.card"))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolving the redirect through the package manager checks the manifest: it must
            // target CustomTabsActivity in singleTask mode, so the waiting instance receives the
            // redirect as a new intent.
            ActivityInfo target = app.getPackageManager().resolveActivity(redirect, 0).activityInfo;
            assertEquals(CustomTabsActivity.class.getName(), target.name);
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
            // newIntent followed by restart and resume replays what happens when the redirect
            // brings the stopped task back.
            tabs.newIntent(redirect).restart().resume();
            assertTrue(tabs.get().isFinishing());
            PaymentResponse response = result();
            assertEquals(0, response.getResponseCode());
            // The transaction id must match the one the server stored for this request.
            assertEquals(server.stored("req-3d-tabs").getTransactionId(), response.getPayment().getTransactionId());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void oneTimeCodeIsAskedForAndSentWithThePayment() throws Exception {
        // From here on, the server asks this card for a one-time code and accepts only 4321.
        server.requireOtp(CARD, "4321");
        Activity wrong = pay("req-otp", null, OtpActivity.class);
        ((EditText) Screens.view(wrong, "a_otp_input")).setText("1111");
        // Submitting the wrong code makes the SDK open a fresh OtpActivity, which the next
        // opened() call picks up.
        Screens.click(wrong.getWindow().getDecorView(), "a_otp_submit");
        Activity otp = opened(OtpActivity.class).get();
        Button submit = Screens.view(otp, "a_otp_submit");
        // Submit stays disabled while the input is empty and becomes enabled once a code is typed.
        assertFalse(submit.isEnabled());
        ((EditText) Screens.view(otp, "a_otp_input")).setText("4321");
        assertTrue(submit.isEnabled());
        submit.performClick();
        PaymentResponse response = result();
        assertEquals(0, response.getResponseCode());
        assertEquals(server.stored("req-otp").getTransactionId(), response.getPayment().getTransactionId());
    }

    @Test
    public void cancellingTheOneTimeCodeOrTheAcsPageEndsWithUserCancelled() throws Exception {
        confirmCancel(pay("req-3d-cancel", true, ACSWebViewActivity.class));
        assertEquals(-3, result().getResponseCode());

        // Clearing the list lets result() find only the second payment's response.
        host.responses.clear();
        server.requireOtp(CARD, "4321");
        confirmCancel(pay("req-otp-cancel", null, OtpActivity.class));
        assertEquals(-3, result().getResponseCode());
    }

    @Test
    public void acsPageThatNeverLoadsTimesOut() throws Exception {
        Activity acs = pay("req-3d-timeout", true, ACSWebViewActivity.class);
        WebView webView = Screens.view(acs, "webview");
        // Starting the ACS page load without ever finishing it, then advancing the main-looper
        // clock by 31 seconds, must make the screen finish and report -5.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.url() + "acs", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(acs.isFinishing());
        assertEquals(-5, result().getResponseCode());
    }
}
