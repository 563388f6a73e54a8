/*
 * Feedback form that prefills the phone for a signed-in user and checks that phone and text are
 * filled in. It then posts them with the stored token on a background thread. The reply is parked
 * in the data field, and GETDATA_OK hands it to the main-thread handler. The handler shows the
 * server's message and closes the form when resultCode is "1001".
 */
package com.telvorix.petmall.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class suggestAct extends BaseActivity{
	private EditText phone;
	private EditText content;
	private static final int GETDATA_OK = 1001;
	private CustomProgressDialog progDialog;
	private JSONObject data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		
		initView();
		initData();
	}
	
	private void initView(){
		phone = (EditText)findViewById(R.id.phone);
		content = (EditText)findViewById(R.id.content);
	}
	
	private void initData(){
		SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
		String token = pref.getString("token", "");
		// The phone is prefilled only when a token is stored; otherwise the field starts empty.
		if(!token.equals("")){
			phone.setText(pref.getString("phone", ""));
		}
	}
	
	public void suggest(View v){
		// The phone is checked first, then the content; each must be non-empty before the request
		// is sent.
		if(phone.getText().toString().equals("")){
			Toast toast = Toast.makeText(suggestAct.this, getResources().getString(R.string.reg_phone_tip), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			if(content.getText().toString().equals("")){
				Toast toast = Toast.makeText(suggestAct.this, getResources().getString(R.string.suggest01), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				showProgressDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
						Map<String, String> param = new HashMap();
						param.put("phone", phone.getText().toString());
						param.put("content", content.getText().toString());
						// The token is "" when no account is stored, so feedback is still sent
						// without one.
						param.put("token", pref.getString("token", ""));
						data = HttpUtil.doPostObj("suggest", param);
						handler.sendEmptyMessage(GETDATA_OK);
					}
				}).start();
			}
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == GETDATA_OK){
				// When the request returned nothing, no toast is shown and the form stays open for
				// another try; the dialog is dismissed either way.
				if(data != null){
					try{
						Toast toast = Toast.makeText(suggestAct.this,data.getString("message"), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Any other resultCode keeps the form open so the user can edit and
						// resend.
						if(data.getString("resultCode").equals("1001")){
							finish();
							overridePendingTransition(R.anim.fade,R.anim.hold);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				if(progDialog != null){
					progDialog.dismiss();
				}
			}
		}
	};
	
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = CustomProgressDialog.createDialog(this);
		progDialog.setCancelable(false);

		progDialog.show();
	}
	
	public void goback(View v){
		finish();
	}

}
