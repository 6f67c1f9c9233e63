package com.alrilix.evlabex;

import android.app.Activity;

import com.evlabex.ecom.Client;
import com.evlabex.ecom.card.model.CardPayment;
import com.evlabex.ecom.model.TransactionType;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.math.BigDecimal;

/**
 * React module "RNEvlabex": starts a card payment with the Evlabex SDK on the current activity.
 * The SDK's screen answers the host with request code 1000, and the host forwards the
 * PaymentResponse as the broadcast com.alrilix.PAYMENT_RESPONSE.
 */
public class RNEvlabexModule extends ReactContextBaseJavaModule {

    public RNEvlabexModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNEvlabex";
    }

    /**
     * Fields: url, signature, merchantAccountId, requestId, amount, currency, transactionType
     * (a TransactionType name) and, optionally, attempt3d.
     */
    @ReactMethod
    public void startCardPayment(ReadableMap readableMap, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("E_NO_ACTIVITY", "No current activity");
            return;
        }
        try {
            CardPayment payment = new CardPayment(
                    readableMap.getString("signature"),
                    readableMap.getString("requestId"),
                    readableMap.getString("merchantAccountId"),
                    TransactionType.valueOf(readableMap.getString("transactionType")),
                    BigDecimal.valueOf(readableMap.getDouble("amount")),
                    readableMap.getString("currency"));
            if (readableMap.hasKey("attempt3d")) {
                payment.setAttempt3d(readableMap.getBoolean("attempt3d"));
            }
            new Client(activity, readableMap.getString("url")).startPayment(payment);
            promise.resolve(null);
        } catch (RuntimeException e) {
            promise.reject("E_PAYMENT", e.getMessage(), e);
        }
    }
}
