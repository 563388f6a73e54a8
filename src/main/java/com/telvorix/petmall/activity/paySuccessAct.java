/*
 * Shows the payment result for one order. On create it opens a non-cancelable progress dialog and,
 * on a background thread, posts the intent's "orderId" to "getPetOrderPayStatus". The thread
 * stores the response in orderData and signals the handler. The handler, running on the main
 * thread, fills the name, phone, address, amount, status and tips views and only then reveals the
 * main layout. Buttons open the full order list or simply close the screen.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class paySuccessAct extends BaseActivity {

    /**
     * What-code the worker thread sends once orderData has been assigned.
     */
    private static final int GETORDERSTATUS = 1001;
    private CustomProgressDialog progDialog;
    private TextView name, address, phone, amount, status, tips;
    private RelativeLayout mainView;
    /**
     * Written by the worker thread before it sends GETORDERSTATUS and read afterwards by the
     * handler; it is null when the request returned nothing.
     */
    private JSONObject orderData;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETORDERSTATUS:

                    // A null response skips every view update, and only the dialog is dismissed.
                    if (orderData != null) {
                        try {
                            // Fields are filled only when resultCode is "1001"; any other code
                            // shows the response's message as a centered toast.
                            if (orderData.getString("resultCode").equals("1001")) {

                                status.setText(orderData.getString("message"));
                                // Each field uses getString, so a missing key, or a missing "data"
                                // object, throws. Filling stops at that point, the catch logs it,
                                // and mainView is not revealed.
                                tips.setText(orderData.optJSONObject("data").getString("tips"));
                                phone.setText(orderData.optJSONObject("data").getString("phone"));
                                address.setText(getResources().getString(R.string.address) + "：" + orderData.optJSONObject("data").getString("country")
                                        + " " + orderData.optJSONObject("data").getString("address"));
                                amount.setText(getResources().getString(R.string.orderpaytotal) + orderData.optJSONObject("data").getString("amount"));

                                // A type of "2" labels the name with R.string.name and hides the
                                // address. Any other type uses the address-info label and keeps
                                // the address visible.
                                if (orderData.optJSONObject("data").getString("type").equals("2")) {
                                    name.setText(getResources().getString(R.string.name) + "：" + orderData.optJSONObject("data").getString("name"));
                                    address.setVisibility(View.GONE);
                                } else {
                                    name.setText(getResources().getString(R.string.addaddressinfo01) + "：" + orderData.optJSONObject("data").getString("name"));
                                }

                                // Reached only when every field above was set without throwing.
                                mainView.setVisibility(View.VISIBLE);

                            } else {
                                Toast toast = Toast.makeText(paySuccessAct.this, orderData.getString("message"), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Dismissed in every case, including a null response or a caught exception.
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paysucceess);
        initView();
        initData();
    }

    private void initView() {
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        amount = findViewById(R.id.amount);
        tips = findViewById(R.id.tips);
        status = findViewById(R.id.status);
        mainView = findViewById(R.id.mainView);
    }

    private void initData() {
        showProgressDialog();
        // The network call runs off the main thread, and the handler message brings the result
        // back to the main thread for the view updates.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("orderId", getIntent().getStringExtra("orderId"));
                orderData = HttpUtil.doPostObj("getPetOrderPayStatus", paramMap);
                handler.sendEmptyMessage(GETORDERSTATUS);
            }
        }).start();
    }

    public void order(View view) {
        // Opens the order list with type "all" and finishes this screen, so Back does not return
        // here.
        Intent intent = new Intent(paySuccessAct.this, petOrderListAct.class);
        intent.putExtra("type", "all");
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
        finish();
    }

    private void showProgressDialog() {
        // Reuses one dialog and makes it non-cancelable; the handler dismisses it once the status
        // response has been handled.
        if (progDialog == null) {
            progDialog = CustomProgressDialog.createDialog(this);
        }
        progDialog.setCancelable(false);
        progDialog.show();
    }

    public void goback(View view) {
        finish();
    }
}
