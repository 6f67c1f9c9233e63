/*
 * A single process-wide instance forwards payment outcomes to at most one merchant listener.
 * Setting a listener replaces the previous one, and each call is dropped silently while none is
 * set.
 */
package com.bramelio.unionpay.plugin.manager.route;

/**
 * Hands each payment result to the merchant's app through the one listener that it sets.
 */
public class MerchantRouteManager {

    public interface MerchantListener {
        void onSuccess();

        void onCancel();

        void onFail(String code, String message);
    }

    private static final MerchantRouteManager instance = new MerchantRouteManager();

    private MerchantListener listener;

    public static MerchantRouteManager getInstance() {
        return instance;
    }

    /**
     * Passing null removes the current listener.
     */
    public void setMerchantListener(MerchantListener listener) {
        this.listener = listener;
    }

    public void callMerchantSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void callMerchantCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * The code and message reach the listener unchanged.
     */
    public void callMerchantFail(String code, String message) {
        if (listener != null) {
            listener.onFail(code, message);
        }
    }
}
