/*
 * Lists the user's orders of the type extra, fetched by loadData on every onResume and after each
 * submit. The extra decides once in onCreate which adapter exists, and the handler refreshes
 * whichever one is non-null. Row buttons call onClick with a sub name: some open another screen
 * with the orderId, cancelOrder asks for confirmation first, and the rest are posted under their
 * own name. Both requests share one handler, which chooses listData or submitData by the message
 * code.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.common.util.IOSDialog;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.logisticsAdapter;
import com.telvorix.petmall.adapter.petOrderAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * My orders of the extra type ("all", a status name, or "logistics" for the shipped orders, listed
 * with logisticsAdapter); one listener serves the buttons of both row kinds. The list reloads
 * whenever the screen comes back and after each action.
 */
public class petOrderListAct extends BaseActivity implements petOrderAdapter.ClickListener, logisticsAdapter.ClickListener {
	/**
	 * Message codes that select which reply field the handler reads.
	 */
	private static final int GETORDERLIST = 1001;
	private static final int SUBMITCALLBACK = 1002;
	private ListView listView;
	private String type;
	private petOrderAdapter orderAdapter;
	/**
	 * Only one of the two adapters is created; the other stays null.
	 */
	private logisticsAdapter logisticAdapter;
	private JSONObject listData, submitData;
	private CustomProgressDialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.petorderlist);
		listView = (ListView) findViewById(R.id.listView);
		type = getIntent().getStringExtra("type");
		// The type extra must be present. Exactly "logistics" selects logisticsAdapter; any other
		// value selects petOrderAdapter.
		if (type.equals("logistics")) {
			logisticAdapter = new logisticsAdapter(this, null);
			logisticAdapter.setsubClickListener(this);
			listView.setAdapter(logisticAdapter);
		} else {
			orderAdapter = new petOrderAdapter(this, null);
			orderAdapter.setsubClickListener(this);
			listView.setAdapter(orderAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also covers the first load, since onResume follows onCreate.
		loadData();
	}

	private void loadData() {
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
				params.put("type", type);
				listData = HttpUtil.doPostObj("getPetOrderList", params);
				handler.sendEmptyMessage(GETORDERLIST);
			}
		}).start();
	}

	/** Posts cancelOrder, confirmReceipt or satisfaction for the order. */
	private void submit(final String action, final String orderId) {
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
				params.put("orderId", orderId);
				// The action string is used as the request name, so sub names from the adapters
				// reach the server unchanged.
				submitData = HttpUtil.doPostObj(action, params);
				handler.sendEmptyMessage(SUBMITCALLBACK);
			}
		}).start();
	}

	@Override
	public void onClick(int position, String sub, final String orderId, String petId) {
		// Stays null for the actions that post instead of opening a screen.
		Intent tonext = null;
		if (sub.equals("orderInfo")) {
			tonext = new Intent(this, paySuccessAct.class);
		} else if (sub.equals("payNow")) {
			tonext = new Intent(this, payWayAct.class);
		} else if (sub.equals("buy")) {
			tonext = new Intent(this, petInfoAct.class);
			tonext.putExtra("id", petId);
		} else if (sub.equals("checkTheLogistics")) {
			tonext = new Intent(this, logisticsInfoAct.class);
			// petId goes along, and orderId is added below, as for every screen opened here.
			tonext.putExtra("petId", petId);
		} else if (sub.equals("cancelOrder")) {
			final IOSDialog dialog = new IOSDialog(this);
			dialog.setContentView(R.layout.tips_dialog);
			((TextView) dialog.findViewById(R.id.title)).setText(getResources().getString(R.string.ord_cancelask));
			Button submit = (Button) dialog.findViewById(R.id.btn_ok);
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// The dialog closes before posting. cancelOrder is sent only after the user
					// confirms; btn_cancel sends nothing.
					submit("cancelOrder", orderId);
				}
			});
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
		} else {
			// confirmReceipt and satisfaction
			submit(sub, orderId);
		}
		// Every screen opened from a row gets the row's orderId.
		if (tonext != null) {
			tonext.putExtra("orderId", orderId);
			startActivity(tonext);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progDialog != null) {
				progDialog.dismiss();
			}
			// A null reply only dismisses the dialog.
			JSONObject result = msg.what == GETORDERLIST ? listData : submitData;
			if (result == null) {
				return;
			}
			if (msg.what == GETORDERLIST && result.optString("resultCode").equals("1001")) {
				// orderAdapter is non-null exactly when type is not "logistics", so the refresh
				// reaches the adapter the list shows.
				if (orderAdapter != null) {
					orderAdapter.refresh(result.optJSONArray("data"));
				} else {
					logisticAdapter.refresh(result.optJSONArray("data"));
				}
				return;
			}
			Toast toast = Toast.makeText(petOrderListAct.this, result.optString("message"), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// After any submit, whether it succeeded or not, the list reloads; a failed list load
			// only toasts.
			if (msg.what == SUBMITCALLBACK) {
				loadData();
			}
		}
	};

	private void showProgressDialog() {
		// One lazily created dialog serves both requests and is dismissed for every handler
		// message.
		if (progDialog == null)
			progDialog = CustomProgressDialog.createDialog(this);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	public void goback(View view) {
		finish();
	}
}
