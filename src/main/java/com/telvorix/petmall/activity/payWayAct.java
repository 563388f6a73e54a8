/*
 * Fetches getPetOrderPayStatus by orderId and shows the amount; pay then posts payOrder with the
 * token. Both workers store their reply in their own field and post a code. The handler dismisses
 * the dialog and picks orderData or payData by that code. A successful pay opens paySuccessAct
 * with the same orderId and closes this screen.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pays the order of the extra orderId: shows its amount, posts payOrder to the billing service
 * and opens paySuccessAct, which shows the status the server then reports.
 */
public class payWayAct extends BaseActivity {
	/**
	 * Message codes that select which reply field the handler reads.
	 */
	private static final int GETORDER = 1001;
	private static final int PAYCALLBACK = 1002;
	private TextView amount;
	private String orderId;
	private JSONObject orderData, payData;
	private CustomProgressDialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payway);
		amount = (TextView) findViewById(R.id.amount);
		orderId = getIntent().getStringExtra("orderId");
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderId", orderId);
				orderData = HttpUtil.doPostObj("getPetOrderPayStatus", params);
				handler.sendEmptyMessage(GETORDER);
			}
		}).start();
	}

	public void pay(View view) {
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
				params.put("orderId", orderId);
				payData = HttpUtil.doPostObj("payOrder", params);
				handler.sendEmptyMessage(PAYCALLBACK);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progDialog != null) {
				progDialog.dismiss();
			}
			// A null reply ends here, with only the dialog dismissed.
			JSONObject result = msg.what == GETORDER ? orderData : payData;
			if (result == null) {
				return;
			}
			if (msg.what == GETORDER && result.optString("resultCode").equals("1001")) {
				// The label is the orderpaytotal string followed by the raw amount string, with no
				// formatting applied.
				amount.setText(getResources().getString(R.string.orderpaytotal) + result.optJSONObject("data").optString("amount"));
				return;
			}
			// The billing service's answer (paid or not) is shown; on success the status page follows.
			Toast toast = Toast.makeText(payWayAct.this, result.optString("message"), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Only a successful pay moves on. A failed pay or a failed status load leaves the user
			// here after the toast.
			if (msg.what == PAYCALLBACK && result.optString("resultCode").equals("1001")) {
				Intent tonext = new Intent(payWayAct.this, paySuccessAct.class);
				tonext.putExtra("orderId", orderId);
				startActivity(tonext);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				// Because this screen closes, back from paySuccessAct does not return to the pay
				// screen.
				finish();
			}
		}
	};

	private void showProgressDialog() {
		// Created on first use and reused for both requests. It is not cancelable, so back does
		// not close it while a request runs.
		if (progDialog == null)
			progDialog = CustomProgressDialog.createDialog(this);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	public void goback(View view) {
		finish();
	}
}
