/*
 * Fetches the logistics of the order in the orderId extra on a worker thread, sending the stored
 * token. Once the handler receives the reply, it lists the data array through
 * logisticsItemAdapter. A failed request shows the server message as a toast.
 */
package com.telvorix.petmall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.logisticsItemAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The logistics timeline of the order of the extra orderId, newest entry first.
 */
public class logisticsInfoAct extends BaseActivity {
	/**
	 * The only message code; the handler does not check msg.what.
	 */
	private static final int GETLOGISTICS = 1001;
	private ListView listView;
	private JSONObject logisticsData;
	private CustomProgressDialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logisticsinfo);
		listView = (ListView) findViewById(R.id.listView);
		// Created before the thread starts, so the handler can dismiss it without a null check.
		progDialog = CustomProgressDialog.createDialog(this);
		progDialog.setCancelable(false);
		progDialog.show();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
				params.put("orderId", getIntent().getStringExtra("orderId"));
				// Written off the main thread; the handler reads it only after GETLOGISTICS
				// arrives.
				logisticsData = HttpUtil.doPostObj("getLogistics", params);
				handler.sendEmptyMessage(GETLOGISTICS);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progDialog.dismiss();
			// A null reply closes the dialog and leaves the list empty, with no toast.
			if (logisticsData == null) {
				return;
			}
			if (logisticsData.optString("resultCode").equals("1001")) {
				// Set once with the data: the adapter builds rows only for views it has not made.
				listView.setAdapter(new logisticsItemAdapter(logisticsInfoAct.this, logisticsData.optJSONArray("data")));
			} else {
				Toast toast = Toast.makeText(logisticsInfoAct.this, logisticsData.optString("message"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	public void goback(View view) {
		finish();
	}
}
