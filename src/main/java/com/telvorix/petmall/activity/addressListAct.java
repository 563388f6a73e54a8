/*
 * Address book screen. loadData posts getAddressList and submit posts a default or delete action,
 * each from a worker thread that stores its reply in listData or submitData before signalling
 * handler. handler picks the reply by message code, shows the server message on failure, rebuilds
 * the list after GETADDRESSLIST and reloads after a successful submit. Row buttons reach
 * subClickListener through addressAdapter, while add and edit open addressInfoAct under
 * EDITADDRESS. addressIntent is the result shape shared by this screen and addressInfoAct.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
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
import com.telvorix.petmall.adapter.addressAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's addresses: edit, set default, delete by swipe, add. With the extra type
 * "orderSelect" a tap on a row returns that address to the order confirmation.
 */
public class addressListAct extends BaseActivity {
	private static final int GETADDRESSLIST = 1001;
	private static final int SUBMITCALLBACK = 1002;
	/**
	 * Request code for both the add and the edit screens.
	 */
	private static final int EDITADDRESS = 1;
	private ListView listView;
	private String type;
	/**
	 * The rows last shown; positions from row taps and row buttons index into it.
	 */
	private JSONArray addressData;
	private JSONObject listData, submitData;
	private CustomProgressDialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresslist);
		type = getIntent().getStringExtra("type");
		listView = (ListView) findViewById(R.id.listView);
		if ("orderSelect".equals(type)) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped row's address goes back as the result and this screen closes.
					setResult(RESULT_OK, addressIntent(addressData.optJSONObject(position)));
					finish();
				}
			});
		}
		loadData();
	}

	/** The address as the extras petOrderConfirmAct reads: refresh, addressId, name, phone, country, address. */
	static Intent addressIntent(JSONObject address) {
		Intent intent = new Intent();
		// refresh is "true" for a chosen or saved address; goback sends "false".
		intent.putExtra("refresh", "true");
		intent.putExtra("addressId", address.optString("id"));
		for (String key : new String[]{"name", "phone", "country", "address"}) {
			intent.putExtra(key, address.optString(key));
		}
		return intent;
	}

	private void loadData() {
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
				listData = HttpUtil.doPostObj("getAddressList", params);
				handler.sendEmptyMessage(GETADDRESSLIST);
			}
		}).start();
	}

	/** Posts setDefaultAddress or delAddress for the address id; the list reloads on success. */
	private void submit(final String action, final String id) {
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
				params.put("id", id);
				submitData = HttpUtil.doPostObj(action, params);
				handler.sendEmptyMessage(SUBMITCALLBACK);
			}
		}).start();
	}

	private addressAdapter.ClickListener subClickListener = new addressAdapter.ClickListener() {
		@Override
		public void onClick(String sub, int position) {
			JSONObject address = addressData.optJSONObject(position);
			if (sub.equals("edit")) {
				// The extras built for a result double as the form's prefill; setClass turns that
				// result intent into a launch intent.
				Intent tonext = addressIntent(address);
				tonext.setClass(addressListAct.this, addressInfoAct.class);
				tonext.putExtra("type", "edit");
				startActivityForResult(tonext, EDITADDRESS);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else if (sub.equals("isDefalut")) {
				submit("setDefaultAddress", address.optString("id"));
			} else if (sub.equals("del")) {
				submit("delAddress", address.optString("id"));
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progDialog != null) {
				progDialog.dismiss();
			}
			// Both requests end here; the message code says which stored reply to read.
			JSONObject result = msg.what == GETADDRESSLIST ? listData : submitData;
			if (result == null) {
				return;
			}
			if (!result.optString("resultCode").equals("1001")) {
				showToast(result.optString("message"));
			} else if (msg.what == GETADDRESSLIST) {
				addressData = result.optJSONArray("data");
				// A new adapter each time: addressAdapter hands recycled rows back unchanged.
				addressAdapter adapter = new addressAdapter(addressListAct.this, addressData);
				adapter.setsubClickListener(subClickListener);
				listView.setAdapter(adapter);
			} else {
				// A successful default or delete refreshes from the server rather than changing
				// the rows locally; loadData shows the dialog again.
				loadData();
			}
		}
	};

	public void add(View view) {
		Intent tonext = new Intent(this, addressInfoAct.class);
		tonext.putExtra("type", "add");
		startActivityForResult(tonext, EDITADDRESS);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the result code, so a cancelled form also refreshes the list.
		if (requestCode == EDITADDRESS) {
			loadData();
		}
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = CustomProgressDialog.createDialog(this);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	@Override
	public void onBackPressed() {
		// System Back takes the same path as the back button, so the caller always receives a
		// refresh extra.
		goback(null);
	}

	/** petOrderConfirmAct reads refresh from any result, so Back answers "false". */
	public void goback(View view) {
		setResult(RESULT_OK, new Intent().putExtra("refresh", "false"));
		finish();
	}
}
