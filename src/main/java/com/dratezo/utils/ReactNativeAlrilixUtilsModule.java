/*
 * Turns two in-app payment-result broadcasts into JS device events. initialize registers one
 * receiver for both actions, onReceive picks the event by the intent's action, and
 * onCatalystInstanceDestroy unregisters the receiver, so initialize has to have run first. A card
 * result arrives as a serialized PaymentResponse and is flattened into a map; the other action
 * forwards its response extra as a plain string.
 */
package com.dratezo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evlabex.ecom.model.out.PaymentResponse;

/**
 * While its React context lives, receives the payment results that the hosts broadcast inside the
 * app and emits each to JS as a device event.
 */
public class ReactNativeAlrilixUtilsModule extends ReactContextBaseJavaModule {
    public static final String EVENT_PAYMENT_RESPONSE = "EvlabexPaymentResponse";
    public static final String EVENT_ALLPAY_PAYMENT_RESPONSE = "AllPayPaymentResponse";

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With this filter, the else branch only sees ACTION_ALLPAY_PAYMENT_RESPONSE.
            if (Constant.ACTION_PAYMENT_RESPONSE.equals(intent.getAction())) {
                PaymentResponse response = (PaymentResponse) intent.getSerializableExtra("response");
                WritableMap map = Arguments.createMap();
                map.putInt("responseCode", response.getResponseCode());
                map.putString("errorMessage", response.getErrorMessage());
                // Without a payment, the map has no transactionId or transactionState keys, so JS
                // finds them absent rather than null.
                if (response.getPayment() != null) {
                    map.putString("transactionId", response.getPayment().getTransactionId());
                    map.putString("transactionState", response.getPayment().getTransactionState());
                }
                emit(EVENT_PAYMENT_RESPONSE, map);
            } else {
                emit(EVENT_ALLPAY_PAYMENT_RESPONSE, intent.getStringExtra("response"));
            }
        }
    };

    public ReactNativeAlrilixUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactNativeAlrilixUtils";
    }

    @Override
    public void initialize() {
        super.initialize();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_PAYMENT_RESPONSE);
        filter.addAction(Constant.ACTION_ALLPAY_PAYMENT_RESPONSE);
        // RECEIVER_NOT_EXPORTED exists from API 33, and with it the receiver only gets the app's
        // own broadcasts. Older releases use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getReactApplicationContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getReactApplicationContext().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        getReactApplicationContext().unregisterReceiver(mReceiver);
        super.onCatalystInstanceDestroy();
    }

    /**
     * data is either the WritableMap or the raw String from onReceive, and RCTDeviceEventEmitter
     * is given it unchanged.
     */
    private void emit(String event, Object data) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, data);
    }
}
