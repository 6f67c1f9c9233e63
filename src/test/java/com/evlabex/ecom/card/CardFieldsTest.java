/*
 * Robolectric tests that embed the card form fragments in a fresh AppCompatActivity, type into
 * their fields and check what getCardBundle returns: null until number, expiry and security code
 * are all valid, then the typed values with the brand and a four-digit year. They also cover
 * locale, focus, the expiry check against the form's current month, stored-card tokens, a scan
 * left without an answer, the number placeholder and the animated card form.
 */
package com.evlabex.ecom.card;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dratezo.Screens;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evlabex.ecom.card.model.CardBundle;
import com.evlabex.ecom.card.ui.cardform.ExpirationDateForm;
import com.evlabex.ecom.cardbrand.CardBrand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

import static com.evlabex.ecom.card.FullScreenCardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The card forms that an app embeds and reads with getCardBundle(). */
@RunWith(RobolectricTestRunner.class)
public class CardFieldsTest {

    /**
     * Static so that aScanLeftUnansweredLeavesNoReceiverBehind can reach the activity embed
     * created; each embed call replaces it.
     */
    private static AppCompatActivity activity;

    private static View embed(Fragment fragment) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.WdEcomTheme);
        // commitNow attaches the fragment and creates its views before returning, so the fields
        // can be looked up right away; the idle that follows runs any posted work.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Screens.idle();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void cardFieldGivesABundleOnlyForValidInput() {
        CardFieldFragment form = new CardFieldFragment.Builder().build();
        View root = embed(form);
        // The number fails the Luhn check, so the form gives no bundle although the date and code
        // are well formed.
        type(Screens.view(root, "paymentsdk_cc_form_cc"), "4111111111111112");
        type(Screens.view(root, "paymentsdk_cc_form_mm"), "12");
        type(Screens.view(root, "paymentsdk_cc_form_yy"), "99");
        type(Screens.view(root, "paymentsdk_cc_form_sec_code"), "123");
        assertNull(form.getCardBundle());

        EditText number = Screens.view(root, "paymentsdk_cc_form_cc");
        // Clearing the field means the new number replaces the refused one; date and code are
        // typed again after it.
        number.setText("");
        type(number, "6011000990139424");
        type(Screens.view(root, "paymentsdk_cc_form_mm"), "12");
        type(Screens.view(root, "paymentsdk_cc_form_yy"), "99");
        type(Screens.view(root, "paymentsdk_cc_form_sec_code"), "123");
        CardBundle bundle = form.getCardBundle();
        assertEquals("6011000990139424", bundle.getCardNumber());
        assertEquals("discover", bundle.getCardBrand());
        // The two-digit year 99 is reported as 2099 in the MM/YYYY date.
        assertEquals("12/2099", bundle.getCardDate());
        assertEquals("123", bundle.getCardSecurityCode());
    }

    @Test
    public void aTurkishFormTakesTheSupportedBrandsByName() {
        Locale device = Locale.getDefault();
        try {
            CardFieldFragment form = new CardFieldFragment.Builder().setLocale("tr")
                    .setSupportedCardBrands(EnumSet.of(CardBrand.VISA, CardBrand.DISCOVER)).build();
            View root = embed(form);
            type(Screens.view(root, "paymentsdk_cc_form_cc"), "6011000990139424");
            type(Screens.view(root, "paymentsdk_cc_form_mm"), "12");
            type(Screens.view(root, "paymentsdk_cc_form_yy"), "99");
            type(Screens.view(root, "paymentsdk_cc_form_sec_code"), "123");
            assertEquals("discover", form.getCardBundle().getCardBrand());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void theNumberIsFocusedOnlyWhenTheAppAsksForIt() {
        View asked = embed(new CardFieldFragment.Builder().setRequestFocus(true).build());
        // With requestFocus set, the number's wrapper holds focus once embedded; without it
        // nothing in the window is focused.
        assertTrue(Screens.view(asked, "paymentsdk_cc_form_cc_wrapper").isFocused());
        View notAsked = embed(new CardFieldFragment.Builder().build());
        assertNull(notAsked.findFocus());
    }

    @Test
    public void aLoneJanuaryAlreadyPastStaysIncomplete() {
        CardFieldFragment form = new CardFieldFragment.Builder().build();
        View root = embed(form);
        EditText month = Screens.view(root, "paymentsdk_cc_form_mm");
        View dateForm = month;
        // Climbs the parents of the month field until it reaches the ExpirationDateForm that owns
        // the date check.
        while (!(dateForm instanceof ExpirationDateForm)) {
            dateForm = (View) dateForm.getParent();
        }
        // Setting the form's current month to December makes every earlier month of the current
        // year already past, while December itself still counts.
        ReflectionHelpers.setField(dateForm, "mCurrentMonth", 12);
        int year = ReflectionHelpers.getField(dateForm, "mCurrentYear");
        type(Screens.view(root, "paymentsdk_cc_form_cc"), "6011000990139424");
        type(month, "12");
        // The assertion below relies on mCurrentYear holding two digits: for 30 the year field
        // gets "30" and the date reads 12/2030.
        type(Screens.view(root, "paymentsdk_cc_form_yy"), String.format("%02d", year));
        type(Screens.view(root, "paymentsdk_cc_form_sec_code"), "123");
        assertEquals("12/20" + String.format("%02d", year), form.getCardBundle().getCardDate());

        month.requestFocus();
        month.setText("");
        // A lone 1 left as the month when focus moves on stays as typed, and January of this year
        // is past, so no bundle is given.
        type(month, "1");
        Screens.view(root, "paymentsdk_cc_form_sec_code").requestFocus();
        Screens.idle();
        assertEquals("1", month.getText().toString());
        assertNull(form.getCardBundle());
    }

    @Test
    public void aStoredCardsSecurityCodeCountsOnlyWhileComplete() {
        // With a token, brand and masked number set, only the security code is typed, and the
        // bundle depends on that code alone.
        CardFieldFragment form = new CardFieldFragment.Builder().setToken("token-1").setCardBrand(CardBrand.VISA)
                .setMaskedCardNumber("************1111").build();
        View root = embed(form);
        EditText code = Screens.view(root, "paymentsdk_cc_form_sec_code");
        type(code, "123");
        assertEquals("123", form.getCardBundle().getCardSecurityCode());
        // Cutting the code to two digits takes the bundle away again; idle lets the field's
        // listeners run first.
        code.setText("12");
        Screens.idle();
        assertNull(form.getCardBundle());
    }

    @Test
    public void aScanLeftUnansweredLeavesNoReceiverBehind() {
        CardFieldFragment form = new CardFieldFragment.Builder().build();
        // Clicking the scan wrapper starts a scan; the fragment is then removed with no result
        // delivered, and LocalBroadcastManager's receiver map, read by reflection, must be empty.
        Screens.click(embed(form), "paymentsdk_scan_card_wrapper");
        activity.getSupportFragmentManager().beginTransaction().remove(form).commitNow();
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mReceivers");
        assertTrue(receivers.isEmpty());
    }

    @Test
    public void anIncompleteNumbersPlaceholderIsInBlocksOfFour() {
        View root = embed(new CardFieldFragment.Builder().build());
        type(Screens.view(root, "paymentsdk_cc_form_cc"), "5");
        // After one digit the underscores stand for the remaining slots in groups of 4, 4, 4, 4
        // and 3, nineteen in all.
        assertEquals("5___ ____ ____ ____ ___", ((EditText) Screens.view(root, "paymentsdk_cc_form_cc_underscores")).getText().toString());
    }

    @Test
    public void animatedCardFieldGivesABundleOnlyForValidInput() {
        // A paused choreographer keeps frames from advancing on their own, so the card's
        // animations do not run while the fields are filled.
        ShadowChoreographer.setPaused(true);
        AnimatedCardFieldFragment form = new AnimatedCardFieldFragment.Builder().build();
        View root = embed(form);
        type(Screens.view(root, "paymentsdk_card_number"), "5555555555554444");
        // The year field takes month and year together, 12 then 99.
        type(Screens.view(root, "paymentsdk_card_year"), "1299");
        // Two digits are too short a code; typing 3 next makes 123 and the bundle appears.
        type(Screens.view(root, "paymentsdk_card_sc"), "12");
        type(Screens.view(root, "paymentsdk_card_holder"), "Jane Doe");
        assertNull(form.getCardBundle());

        type(Screens.view(root, "paymentsdk_card_sc"), "3");
        CardBundle bundle = form.getCardBundle();
        assertEquals("5555555555554444", bundle.getCardNumber());
        assertEquals("mastercard", bundle.getCardBrand());
        assertEquals("123", bundle.getCardSecurityCode());
    }

    @Test
    public void animatedCardTurnsToItsBackForTheSecurityCode() {
        ShadowChoreographer.setPaused(true);
        View root = embed(new AnimatedCardFieldFragment.Builder().build());
        type(Screens.view(root, "paymentsdk_card_number"), "5555555555554444");
        View cards = Screens.view(root, "paymentsdk_v_cards_wrapper");
        // Clearing any animation first means one found after the focus change was started by
        // moving to the security code.
        cards.clearAnimation();
        Screens.view(root, "paymentsdk_card_sc").requestFocus();
        Screens.idle();
        assertNotNull("the card does not turn", cards.getAnimation());
    }
}
