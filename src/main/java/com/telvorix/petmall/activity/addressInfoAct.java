/*
 * Address form for adding or editing. onCreate fills the fields when editing, getCountry picks a
 * country from BaseUtil.countryList, and save checks the fields and posts saveAddress from a
 * worker thread. The worker leaves the reply in saveData and signals SAVECALLBACK. handler, on the
 * main thread, either returns the saved address to the caller or shows the server's message.
 */
package com.telvorix.petmall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvorix.common.util.ActionSheetDialog;
import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds (extra type "add") or edits (type "edit", with the address as extras) an address; a saved
 * address is returned as addressListAct.addressIntent gives it.
 */
public class addressInfoAct extends BaseActivity {
	private static final int SAVECALLBACK = 1001;
	private EditText name, phone, address;
	private TextView country;
	/**
	 * Stays empty for a new address; set from the addressId extra when editing, and sent as the id
	 * parameter either way.
	 */
	private String id = "";
	private JSONObject saveData;
	private CustomProgressDialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressinfo);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		country = (TextView) findViewById(R.id.country);
		address = (EditText) findViewById(R.id.address);
		// Comparing from the literal side lets a missing type extra fall through to the empty
		// form.
		if ("edit".equals(getIntent().getStringExtra("type"))) {
			id = getIntent().getStringExtra("addressId");
			name.setText(getIntent().getStringExtra("name"));
			phone.setText(getIntent().getStringExtra("phone"));
			country.setText(getIntent().getStringExtra("country"));
			address.setText(getIntent().getStringExtra("address"));
		}
	}

	public void getCountry(View view) {
		ActionSheetDialog dialog = new ActionSheetDialog(this);
		dialog.builder().setTitle(getResources().getString(R.string.pleaseChooseCountry)).setCancelable(false).setCanceledOnTouchOutside(false);
		for (int i = 0; i < BaseUtil.countryList.size(); i++) {
			// Every row gets its own listener, but each one reads the choice from which, not from
			// i.
			dialog.addSheetItem(BaseUtil.countryList.get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// which is taken as counting from 1: the first row gives which 1 and the
					// country at index 0.
					country.setText(BaseUtil.countryList.get(which - 1));
				}
			});
		}
		dialog.show();
	}

	public void save(View view) {
		// The first empty field shows its tip and nothing is sent.
		int[] tips = {R.string.ord_name_tip, R.string.reg_phone_tip, R.string.reg_country_tip, R.string.ord_address_tip};
		// fields and tips line up by index, so a blank phone shows reg_phone_tip; a new field
		// needs its tip at the same place. country is filled only by the picker or the edit
		// extras.
		TextView[] fields = {name, phone, country, address};
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getText().toString().trim().equals("")) {
				showToast(getResources().getString(tips[i]));
				return;
			}
		}
		showProgressDialog();
		// The field texts are read again inside the worker, after the check, and sent untrimmed.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
				params.put("id", id);
				params.put("name", name.getText().toString());
				params.put("phone", phone.getText().toString());
				params.put("country", country.getText().toString());
				params.put("address", address.getText().toString());
				saveData = HttpUtil.doPostObj("saveAddress", params);
				handler.sendEmptyMessage(SAVECALLBACK);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the reply is looked at, so a null reply just ends the
			// wait.
			if (progDialog != null) {
				progDialog.dismiss();
			}
			if (msg.what == SAVECALLBACK && saveData != null) {
				if (saveData.optString("resultCode").equals("1001")) {
					// The reply's data object becomes the result extras, the same shape
					// addressListAct returns for a tapped row.
					setResult(RESULT_OK, addressListAct.addressIntent(saveData.optJSONObject("data")));
					finish();
				} else {
					showToast(saveData.optString("message"));
				}
			}
		}
	};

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

	public void goback(View view) {
		finish();
	}
}
