package com.evlabex.ecom.card;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dratezo.Screens;
import com.evlabex.ecom.card.model.CardBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static com.evlabex.ecom.card.FullScreenCardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The card forms that an app embeds and reads with getCardBundle(). */
@RunWith(RobolectricTestRunner.class)
public class CardFieldsTest {

    private static View embed(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.WdEcomTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Screens.idle();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void cardFieldGivesABundleOnlyForValidInput() {
        CardFieldFragment form = new CardFieldFragment.Builder().build();
        View root = embed(form);
        type(Screens.view(root, "paymentsdk_cc_form_cc"), "4111111111111112");
        type(Screens.view(root, "paymentsdk_cc_form_mm"), "12");
        type(Screens.view(root, "paymentsdk_cc_form_yy"), "99");
        type(Screens.view(root, "paymentsdk_cc_form_sec_code"), "123");
        assertNull(form.getCardBundle());

        EditText number = Screens.view(root, "paymentsdk_cc_form_cc");
        number.setText("");
        type(number, "6011000990139424");
        type(Screens.view(root, "paymentsdk_cc_form_mm"), "12");
        type(Screens.view(root, "paymentsdk_cc_form_yy"), "99");
        type(Screens.view(root, "paymentsdk_cc_form_sec_code"), "123");
        CardBundle bundle = form.getCardBundle();
        assertEquals("6011000990139424", bundle.getCardNumber());
        assertEquals("discover", bundle.getCardBrand());
        assertEquals("12/2099", bundle.getCardDate());
        assertEquals("123", bundle.getCardSecurityCode());
    }

    @Test
    public void anIncompleteNumbersPlaceholderIsInBlocksOfFour() {
        View root = embed(new CardFieldFragment.Builder().build());
        type(Screens.view(root, "paymentsdk_cc_form_cc"), "5");
        assertEquals("5___ ____ ____ ____ ___", ((EditText) Screens.view(root, "paymentsdk_cc_form_cc_underscores")).getText().toString());
    }

    @Test
    public void animatedCardFieldGivesABundleOnlyForValidInput() {
        ShadowChoreographer.setPaused(true);
        AnimatedCardFieldFragment form = new AnimatedCardFieldFragment.Builder().build();
        View root = embed(form);
        type(Screens.view(root, "paymentsdk_card_number"), "5555555555554444");
        type(Screens.view(root, "paymentsdk_card_year"), "1299");
        type(Screens.view(root, "paymentsdk_card_sc"), "12");
        type(Screens.view(root, "paymentsdk_card_holder"), "Jane Doe");
        assertNull(form.getCardBundle());

        type(Screens.view(root, "paymentsdk_card_sc"), "3");
        CardBundle bundle = form.getCardBundle();
        assertEquals("5555555555554444", bundle.getCardNumber());
        assertEquals("mastercard", bundle.getCardBrand());
        assertEquals("123", bundle.getCardSecurityCode());
    }
}
