/*
 * Loads the invoiceable orders on a worker thread, keeps one Boolean per row in checkradio, and on
 * apply sends the marked orderIds joined by commas. Each request writes its reply to its own field
 * (listData or applyData) and posts a message code. The main-thread handler dismisses the dialog
 * and reads the field for that code. A successful apply calls loadData again, which rebuilds every
 * flag as false.
 */
package com.telvorix.petmall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.invoiceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paid orders not yet invoiced: a tap marks or unmarks one, apply requests an invoice for the
 * marked orders; they then leave the list.
 */
public class invoiceAct extends BaseActivity {
	/**
	 * Message codes the worker threads post to handler, which uses them to choose between listData
	 * and applyData.
	 */
	private static final int GETORDERLIST = 1001;
	private static final int APPLYCALLBACK = 1002;
	private ListView listView;
	private invoiceAdapter adapter;
	private JSONArray orderData;
	/**
	 * Parallel to orderData: index i marks row i. A successful load replaces it with a fresh
	 * all-false list and hands that list to the adapter; the click listener reads the field, so it
	 * always works on the current list.
	 */
	private List<Boolean> checkradio = new ArrayList<Boolean>();
	private JSONObject listData, applyData;
	private CustomProgressDialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new invoiceAdapter(this, null, checkradio);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the row's flag. Rows exist only after a load has filled checkradio to
				// match them, so position stays in range.
				checkradio.set(position, !checkradio.get(position));
				adapter.refreshRadio(checkradio);
			}
		});
		loadData();
	}

	private void loadData() {
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
				listData = HttpUtil.doPostObj("getInvoiceOrderList", params);
				handler.sendEmptyMessage(GETORDERLIST);
			}
		}).start();
	}

	public void apply(View view) {
		final StringBuilder orderIds = new StringBuilder();
		for (int i = 0; i < checkradio.size(); i++) {
			if (checkradio.get(i)) {
				// Joins in list order: flags true, false, true over orders A, B, C give "A,C".
				orderIds.append(orderIds.length() > 0 ? "," : "").append(orderData.optJSONObject(i).optString("orderId"));
			}
		}
		// With nothing marked, only the tip toast shows and no request is sent.
		if (orderIds.length() == 0) {
			showToast(getResources().getString(R.string.ord_invoice_tip));
			return;
		}
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
				params.put("orderIds", orderIds.toString());
				applyData = HttpUtil.doPostObj("applyInvoice", params);
				handler.sendEmptyMessage(APPLYCALLBACK);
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
			// Both replies arrive here; a null reply only dismisses the dialog.
			JSONObject result = msg.what == GETORDERLIST ? listData : applyData;
			if (result == null) {
				return;
			}
			if (msg.what == GETORDERLIST && result.optString("resultCode").equals("1001")) {
				orderData = result.optJSONArray("data");
				// A fresh all-false list clears any marks made before the reload.
				checkradio = new ArrayList<Boolean>();
				for (int i = 0; i < orderData.length(); i++) {
					checkradio.add(false);
				}
				adapter.refresh(orderData, checkradio);
				return;
			}
			showToast(result.optString("message"));
			// The message is toasted for a failed load and for every apply reply; only a
			// successful apply reloads.
			if (msg.what == APPLYCALLBACK && result.optString("resultCode").equals("1001")) {
				loadData();
			}
		}
	};

	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void showProgressDialog() {
		// One dialog is made lazily and reused. It can't be cancelled, so it stays up until the
		// handler dismisses it.
		if (progDialog == null)
			progDialog = CustomProgressDialog.createDialog(this);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	public void goback(View view) {
		finish();
	}
}
