/*
 * Exercises the SDK's full-screen card form as a host app reaches it. start calls
 * Client.startPayment from a plain host activity, captures the intent started for a result and
 * builds FullScreenCardActivity from it; response reads the PaymentResponse that the screen set as
 * its result. Tests type into views found through Screens by their id names and check formatting,
 * field errors, the pickers, the header layout and the animated card. They also check whether the
 * local PaymentServer stored a payment for the request id. Each test gets a fresh server, stopped
 * afterwards, and Screens.reset runs first in setup.
 */
package com.evlabex.ecom.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;

import com.dratezo.Screens;
import com.evlabex.ecom.Client;
import com.evlabex.ecom.card.model.CardPayment;
import com.evlabex.ecom.card.ui.FullScreenCardActivity;
import com.evlabex.ecom.card.ui.widgets.BetterDatePicker;
import com.evlabex.ecom.cardbrand.CardBrand;
import com.evlabex.ecom.model.TransactionType;
import com.evlabex.ecom.model.out.PaymentResponse;
import com.evlabex.ecom.ui.HeaderView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Locale;

import standin.PaymentServer;

import static com.dratezo.TestFiles.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's full-screen card form, opened by Client.startPayment as the host app does. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenCardTest {
    private PaymentServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone64_x86_64");
        server = new PaymentServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Payment with no card data; the card details are entered on the form.
     */
    static CardPayment payment(String requestId) {
        return new CardPayment("sig", requestId, "merchant-1", TransactionType.PURCHASE, new BigDecimal("10.00"), "EUR");
    }

    static Activity start(Activity host, String url, CardPayment payment) {
        new Client(host, url).startPayment(payment);
        // The SDK must start the form for a result with request code 1000; the outcome then comes
        // back as the screen's result intent, which response reads.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        // Building from the captured intent gives the form the payment extras the SDK put there.
        Activity screen = Robolectric.buildActivity(FullScreenCardActivity.class, started.intent).setup().get();
        Screens.idle();
        return screen;
    }

    static PaymentResponse response(Activity screen) {
        Intent result = shadowOf(screen).getResultIntent();
        assertNotNull("no result", result);
        // The response travels as a Serializable extra under EXTRA_PAYMENT_SDK_RESPONSE; a missing
        // result intent fails with "no result" before the cast.
        return (PaymentResponse) result.getSerializableExtra("EXTRA_PAYMENT_SDK_RESPONSE");
    }

    static void type(EditText field, String text) {
        // Characters go in one at a time, idling after each, so the form's formatting and brand
        // detection see every keystroke as they would from a keyboard.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
            Screens.idle();
        }
    }

    private static CharSequence error(Activity screen, String wrapper) {
        return ((TextInputLayout) Screens.view(screen, wrapper)).getError();
    }

    /**
     * Returns the limit of the field's first LengthFilter, or -1 if it has none; the tests use it
     * to read the security-code length the detected brand set.
     */
    private static int maxLength(EditText field) {
        for (InputFilter filter : field.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) return ((InputFilter.LengthFilter) filter).getMax();
        }
        return -1;
    }

    @Test
    public void goodCardDataPaysAndReturnsTheTransaction() throws Exception {
        Activity screen = start(host, server.url(), payment("req-good"));
        type(Screens.view(screen, "cardnumber"), "4111111111111111");
        ((EditText) Screens.view(screen, "expiration_date")).setText("12/2099");
        type(Screens.view(screen, "security_code"), "123");
        ((EditText) Screens.view(screen, "cardholder")).setText("Jane Doe");
        Screens.click(screen.getWindow().getDecorView(), "btn_pay");
        // Paying is asynchronous: the screen finishes only after the server replies, so the test
        // waits.
        await(screen::isFinishing);
        PaymentResponse response = response(screen);
        assertEquals(0, response.getResponseCode());
        assertEquals("req-good", response.getPayment().getRequestId());
        assertNotNull(response.getPayment().getTransactionId());
    }

    @Test
    public void badCurrencyAndBackEndThePaymentScreenWithTheirCodes() {
        CardPayment euros = payment("req-currency");
        // "EUR1" is refused as soon as the form starts: it finishes before any typing, with
        // response code -2.
        euros.setCurrency("EUR1");
        Activity refused = start(host, server.url(), euros);
        assertTrue(refused.isFinishing());
        assertEquals(-2, response(refused).getResponseCode());

        Activity left = start(host, server.url(), payment("req-back"));
        // Back press leaves this form at once with -3, and the server must have stored nothing for
        // the request.
        left.onBackPressed();
        assertEquals(-3, response(left).getResponseCode());
        assertNull(server.stored("req-back"));
    }

    @Test
    public void typedDigitsAreFormattedInTheDetectedBrandsBlocks() {
        Activity screen = start(host, server.url(), payment("req-format"));
        EditText number = Screens.view(screen, "cardnumber");
        EditText securityCode = Screens.view(screen, "security_code");
        type(number, "378282246310005");
        // The 15-digit number is grouped 4-6-5, so "378282246310005" becomes "3782 822463 10005"
        // with a 4-digit code; the 16-digit number below is grouped in fours with a 3-digit code.
        assertEquals("3782 822463 10005", number.getText().toString());
        assertEquals(4, maxLength(securityCode));

        // Clearing the field and idling lets the form drop the detected brand before the next
        // number is typed.
        number.setText("");
        Screens.idle();
        type(number, "5555555555554444");
        assertEquals("5555 5555 5555 4444", number.getText().toString());
        assertEquals(3, maxLength(securityCode));
        assertNull(error(screen, "cardnumber_wrapper"));
    }

    @Test
    public void invalidDataShowsEachFieldsErrorAndPaysNothing() {
        Activity screen = start(host, server.url(), payment("req-bad"));
        // The number differs in its last digit from the valid one used elsewhere and fails its
        // check digit, the code is one digit short, and expiry and cardholder stay empty, so Pay
        // must flag all four fields, keep the screen open and send nothing.
        type(Screens.view(screen, "cardnumber"), "4111111111111112");
        type(Screens.view(screen, "security_code"), "12");
        Screens.click(screen.getWindow().getDecorView(), "btn_pay");
        assertNotNull(error(screen, "cardnumber_wrapper"));
        assertNotNull(error(screen, "expiration_date_wrapper"));
        assertNotNull(error(screen, "security_code_wrapper"));
        assertNotNull(error(screen, "cardholder_wrapper"));
        assertFalse(screen.isFinishing());
        assertNull(server.stored("req-bad"));
    }

    @Test
    public void expiryPickerWritesTheChosenMonthAndRefusesPastOnes() {
        Activity screen = start(host, server.url(), payment("req-expiry"));
        // Focusing the expiry field opens a dialog whose view is a BetterDatePicker.
        Screens.view(screen, "expiration_date").requestFocus();
        Screens.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        BetterDatePicker picker = (BetterDatePicker) shadowOf(dialog).getView();
        Calendar now = Calendar.getInstance();
        // A year three years back is clamped to the current year, so a past expiry cannot be
        // picked.
        picker.updateDate(now.get(Calendar.YEAR) - 3, 0, 1);
        assertEquals(now.get(Calendar.YEAR), picker.getYear());
        // The month is zero-based: 4 is May, which the field shows as "5/2031" once confirmed.
        picker.updateDate(2031, 4, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("5/2031", ((EditText) Screens.view(screen, "expiration_date")).getText().toString());
    }

    @Test
    public void brandPickerShowsTheBrandsTheNumberAllowsAndTakesThePick() {
        CardPayment payment = payment("req-picker");
        // Manual brand selection shows a picker of brand icons, each tagged with its brand name.
        payment.setRequireManualCardBrandSelection(true);
        Activity screen = start(host, server.url(), payment);
        View picker = Screens.view(screen, "card_brand_picker");
        assertEquals(View.VISIBLE, picker.getVisibility());
        ImageView amex = picker.findViewWithTag("amex");
        ImageView visa = picker.findViewWithTag("visa");

        // After the single digit "4", only brands that number allows stay clickable: visa does,
        // amex does not.
        type(Screens.view(screen, "cardnumber"), "4");
        assertTrue(visa.isClickable());
        assertFalse(amex.isClickable());

        ((EditText) Screens.view(screen, "cardnumber")).setText("");
        Screens.idle();
        amex.performClick();
        Screens.idle();
        assertEquals(4, maxLength(Screens.view(screen, "security_code")));
    }

    @Test
    public void aDisabledHeaderStaysSmallWhateverTheLayout() {
        Activity screen = start(host, server.url(), payment("req-header"));
        View header = Screens.view(screen, "wd_ecom_header_parent");
        // Header height before disabling; after disabling, growing view_empty to 500 and laying
        // out for a second must leave it unchanged.
        int small = header.getHeight();
        ((HeaderView) Screens.view(screen, "wd_ecom_header_view")).disable();
        View empty = Screens.view(screen, "view_empty");
        empty.getLayoutParams().height = 500;
        empty.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(small, header.getHeight());
    }

    @Test
    public void aTurkishAnimatedCardTakesTheSupportedBrandsByName() {
        // The default locale is restored in finally, so a locale the tr form sets cannot leak into
        // later tests.
        Locale device = Locale.getDefault();
        try {
            CardPayment payment = payment("req-tr");
            payment.setAnimatedCardPayment(true);
            payment.setLocale("tr");
            payment.setSupportedCardBrands(EnumSet.of(CardBrand.VISA));
            // Frames are paused for the same reason as in the animated test below.
            ShadowChoreographer.setPaused(true);
            Activity screen = start(host, server.url(), payment);
            EditText number = Screens.view(screen, "paymentsdk_card_number");
            type(number, "4111111111111111");
            // With tr as the locale and VISA as the only supported brand, the number must still be
            // detected and grouped in fours.
            assertEquals("4111 1111 1111 1111", number.getText().toString());
        } finally {
            Locale.setDefault(device);
        }
    }

    /** Views are not drawn here: runs the card's flip animation to its end as drawing would. */
    private static void flip(Activity screen) {
        // The form sets this animation on the card wrapper when it flips.
        Animation flip = Screens.view(screen, "paymentsdk_v_cards_wrapper").getAnimation();
        assertNotNull("the card does not flip", flip);
        // With nothing drawn, nothing else gives the animation its size, so it is set here (100x60
        // for both view and parent).
        flip.initialize(100, 60, 100, 60);
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call starts the animation at now; the second, 10 seconds later, runs it to its
        // end, so the end-of-animation work happens before the visibility checks.
        flip.getTransformation(now, new Transformation());
        flip.getTransformation(now + 10_000, new Transformation());
        // Clearing lets the next flip set a fresh animation for flip() to read.
        Screens.view(screen, "paymentsdk_v_cards_wrapper").clearAnimation();
    }

    @Test
    public void animatedCardFlipsForTheSecurityCodeAndPays() throws Exception {
        CardPayment payment = payment("req-animated");
        payment.setAnimatedCardPayment(true);
        // The animated form lays itself out again on every layout pass: frames come with the clock
        ShadowChoreographer.setPaused(true);
        Activity screen = start(host, server.url(), payment);
        View front = Screens.view(screen, "paymentsdk_v_card_front");
        EditText number = Screens.view(screen, "paymentsdk_card_number");
        type(number, "4111111111111111");
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        assertEquals(View.VISIBLE, front.getVisibility());

        // Typing "1299" gets the slash inserted, giving "12/99"; the card then flips to its back
        // for the security code.
        type(Screens.view(screen, "paymentsdk_card_year"), "1299");
        assertEquals("12/99", ((EditText) Screens.view(screen, "paymentsdk_card_year")).getText().toString());
        flip(screen);
        assertEquals(View.VISIBLE, Screens.view(screen, "paymentsdk_v_card_back").getVisibility());
        assertTrue(front.getVisibility() != View.VISIBLE);

        // The three code digits complete the back; the next flip returns the card to its front.
        type(Screens.view(screen, "paymentsdk_card_sc"), "123");
        flip(screen);
        assertEquals(View.VISIBLE, front.getVisibility());
        type(Screens.view(screen, "paymentsdk_card_holder"), "Jane Doe");
        Screens.click(screen.getWindow().getDecorView(), "btn_pay");
        await(screen::isFinishing);
        assertEquals(0, response(screen).getResponseCode());
        // The server must have stored month "12", taken from the "12/99" typed into the card.
        assertEquals("12", server.stored("req-animated").getCard().getExpirationMonth());
    }
}
