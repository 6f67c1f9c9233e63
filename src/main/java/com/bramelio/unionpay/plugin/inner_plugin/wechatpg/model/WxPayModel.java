/*
 * Turns a JSON pay voucher into the seven request fields that WeChat pay needs.
 */
package com.bramelio.unionpay.plugin.inner_plugin.wechatpg.model;

import com.bramelio.unionpay.plugin.presenter.BasePresenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 微信支付凭证
 */
public class WxPayModel {

    /**
     * Each of these keys is put into the output map, whether or not the voucher has it.
     */
    private static final String[] FIELDS = {"appid", "partnerid", "prepayid", "package", "noncestr", "timestamp", "sign"};

    private final BasePresenter presenter;

    public WxPayModel(BasePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The voucher's JSON as the WeChat pay request's fields; null when it does not parse.
     */
    public HashMap<String, String> parsePayVoucher(String payVoucher) {
        try {
            JSONObject voucher = new JSONObject(payVoucher);
            HashMap<String, String> output = new HashMap<>();
            for (String field : FIELDS) {
                // With a null fallback, a missing key is stored as null, so the map always holds
                // seven keys but some values may be null.
                output.put(field, voucher.optString(field, null));
            }
            return output;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
