/*
 * The screen reads the PayOrder from the order extra and shows it with a Close button. The unpaid
 * result is set during onCreate, so the back key returns it as well as Close does.
 */
package com.allpay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrilix.allpay.util.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AllPay SDK's payment screen (a payment service no registry serves): it shows
 * the order and takes no payment; closing it answers result code 200 with a pay_result JSON that
 * says the order is unpaid.
 */
public class AllPayActivity extends Activity {
    public static final String EXTRA_ORDER = "order";
    public static final int RESULT_PAY = 200;

    private PayOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (PayOrder) getIntent().getSerializableExtra(EXTRA_ORDER);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("AllPay\norder " + order.orderNum + "\n" + order.orderAmount + " " + order.orderCurrency
                + "\nsignature " + order.signature);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(text);
        layout.addView(close);
        setContentView(layout);
        answer();
    }

    private void answer() {
        JSONObject result = new JSONObject();
        try {
            result.put("orderNum", order.orderNum);
            result.put("orderAmount", order.orderAmount);
            result.put("orderCurrency", order.orderCurrency);
            result.put("payStatus", "unpaid");
            result.put("respMsg", "The order is not paid");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_PAY, new Intent().putExtra("pay_result", result.toString()));
    }
}
