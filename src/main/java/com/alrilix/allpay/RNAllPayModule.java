/*
 * Builds a payment order from a JS map, signs it and opens the AllPay payment activity with the
 * order as an intent extra. pay reads the order's fields, signs thirteen of them together with
 * merReserve and the secret key through PayUtil.getSign, and then starts the activity for a
 * result. The promise only confirms the launch, and the payment's outcome does not come back
 * through it.
 */
package com.alrilix.allpay;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.allpay.sdk.AllPayActivity;
import com.alrilix.allpay.util.PayOrder;
import com.alrilix.allpay.util.PayUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * React module "RNAllPay": signs an order and starts the AllPay payment screen for request code
 * 100. The host forwards the answer as the broadcast com.alrilix.ALLPAY_PAYMENT_RESPONSE.
 */
public class RNAllPayModule extends ReactContextBaseJavaModule {
    /**
     * This value is passed to startActivityForResult, and Android hands it back to the activity's
     * onActivityResult so the result of this screen can be told apart from others.
     */
    public static final int REQUEST_CODE = 100;

    public RNAllPayModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "RNAllPay";
    }

    /**
     * Resolves the order's signature once the payment screen is started.
     */
    @ReactMethod
    public void pay(ReadableMap readableMap, Promise promise) {
        // When the React host has no current activity, the call is rejected before anything is
        // read or signed.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("E_NO_ACTIVITY", "No current activity");
            return;
        }
        PayOrder order = new PayOrder();
        order.version = readableMap.getString("version");
        order.customerId = readableMap.getString("customerId");
        order.secretKey = readableMap.getString("secretKey");
        order.signType = readableMap.getString("signType");
        order.frontURL = readableMap.getString("frontURL");
        order.backURL = readableMap.getString("backURL");
        order.acqID = readableMap.getString("acqID");
        order.paymentSchema = readableMap.getString("paymentSchema");
        order.language = readableMap.getString("language");
        order.transType = readableMap.getString("transType");
        order.merID = readableMap.getString("merID");
        // merReserve is the only optional field; when it is absent it becomes an empty string
        // before signing.
        order.merReserve = readableMap.hasKey("merReserve") ? readableMap.getString("merReserve") : "";
        order.orderAmount = readableMap.getString("orderAmount");
        order.orderNum = readableMap.getString("orderNum");
        order.orderCurrency = readableMap.getString("orderCurrency");
        order.charSet = readableMap.getString("charSet");
        order.OrderDesc = readableMap.getString("OrderDesc");
        order.transTime = readableMap.getString("transTime");

        // The map leaves out customerId, language, OrderDesc, merReserve and secretKey; the last
        // two go to getSign as separate arguments. A HashMap keeps no order of its own.
        Map<String, String> fields = new HashMap<>();
        fields.put("version", order.version);
        fields.put("charSet", order.charSet);
        fields.put("transType", order.transType);
        fields.put("orderNum", order.orderNum);
        fields.put("orderAmount", order.orderAmount);
        fields.put("orderCurrency", order.orderCurrency);
        fields.put("frontURL", order.frontURL);
        fields.put("backURL", order.backURL);
        fields.put("merID", order.merID);
        fields.put("acqID", order.acqID);
        fields.put("paymentSchema", order.paymentSchema);
        fields.put("transTime", order.transTime);
        fields.put("signType", order.signType);
        order.signature = PayUtil.getSign(fields, order.merReserve, order.secretKey);

        Intent intent = new Intent(activity, AllPayActivity.class);
        intent.putExtra(AllPayActivity.EXTRA_ORDER, order);
        activity.startActivityForResult(intent, REQUEST_CODE);
        // This runs right after the launch, before the user has done anything on the payment
        // screen.
        promise.resolve(order.signature);
    }
}
