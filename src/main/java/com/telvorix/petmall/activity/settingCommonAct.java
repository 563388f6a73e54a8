/*
 * Language picker that marks the saved choice and, when a row is tapped, stores the new language
 * through app.setLanguage. A background thread then refetches the app config, plus the user's
 * profile when a token is stored. It parks both results in fields and posts GETCONFIG. The
 * main-thread handler copies the profile into the "user" preferences, re-initialises BaseUtil from
 * the config, relabels the rows in the new language and dismisses the progress dialog. Leaving
 * opens a new settingAct with the same "index" extra.
 */
package com.telvorix.petmall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.app;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class settingCommonAct extends BaseActivity{
	/**
	 * Message id the worker thread posts once both requests have returned.
	 */
	private final int GETCONFIG = 5;
	private TextView title;
	private TextView settingcommon01,settingcommon02,settingcommon03,settingcommon04;
	private CustomProgressDialog progDialog;
	/**
	 * Written by the worker thread and read by handler after the message arrives. Either is null
	 * when its request returned nothing; userData also stays unfetched when no token is stored.
	 */
	private JSONObject baseData,userData;
	private ImageView check1,check2,check3,check4;
	private String index = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_common);
		
		index = this.getIntent().getStringExtra("index");
		
		initView();
		initData();
	}

	private void initView(){
		check1 = (ImageView)findViewById(R.id.check1);
		check2 = (ImageView)findViewById(R.id.check2);
		check3 = (ImageView)findViewById(R.id.check3);
		check4 = (ImageView)findViewById(R.id.check4);
		
		
		title = (TextView)findViewById(R.id.title);
		settingcommon01 = (TextView)findViewById(R.id.settingcommon01);
		settingcommon02 = (TextView)findViewById(R.id.settingcommon02);
		settingcommon03 = (TextView)findViewById(R.id.settingcommon03);
		settingcommon04 = (TextView)findViewById(R.id.settingcommon04);
	}
	
	private void initData(){		
		// Reads the saved choice from the "Language" preferences, with "default" when unset; a
		// value other than the four known ones leaves every check hidden.
		SharedPreferences sp = getSharedPreferences("Language", Context.MODE_PRIVATE);  
		String oldLanguage = sp.getString("Language", "default");
		if(oldLanguage.equals("default")){
			check1.setVisibility(View.VISIBLE);
		}else if(oldLanguage.equals("zh")){
			check2.setVisibility(View.VISIBLE);
		}else if(oldLanguage.equals("en")){
			check3.setVisibility(View.VISIBLE);
		}else if(oldLanguage.equals("ru")){
			check4.setVisibility(View.VISIBLE);
		}
	}
	
	public void changeLanguage_default(View v){
		// Each row tap hides all checks and then shows one, so exactly one row is marked
		// afterwards.
		clearSelect();
		check1.setVisibility(View.VISIBLE);
		changeLanguage("default");
	}
	
	public void changeLanguage_zh(View v){
		clearSelect();
		check2.setVisibility(View.VISIBLE);
		changeLanguage("zh");
	}
	
	public void changeLanguage_en(View v){
		clearSelect();
		check3.setVisibility(View.VISIBLE);
		changeLanguage("en");
	}
	
	public void changeLanguage_ru(View v){
		clearSelect();
		check4.setVisibility(View.VISIBLE);
		changeLanguage("ru");
	}
	
	private void changeLanguage(String type){
		// The dialog is not cancelable, so the user waits until handler dismisses it.
		showProgressDialog();
		// The language is saved before the network calls, so app.getLanguage in handler already
		// returns the new value.
		app.setLanguage(getApplicationContext(), type);
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
				String token = pref.getString("token", "");
				if(!token.equals("")){
					Map<String, String> param = new HashMap<String, String>();
					param.put("token", getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
					userData = HttpUtil.doPostObj("getUserInfo", param);
				}
				
				baseData = HttpUtil.doPostObj("getConfig");
				
				handler.sendEmptyMessage(GETCONFIG);
			}
		}).start();
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may update views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == GETCONFIG){
				try{
					if(userData != null){
						String resultCode = userData.optString("resultCode");
						// Only a resultCode of "1001" updates preferences. getString throws when
						// any listed key is missing, which skips the commit, so no partial profile
						// is saved. The throw also skips the config step and relabelling below.
						if(resultCode.equals("1001")){
							JSONObject user = userData.optJSONObject("user");
							SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("token", user.getString("token"));
							editor.putString("avatar", user.getString("avatar"));
							editor.putString("prefix", user.getString("prefix"));
							editor.putString("phone", user.getString("phone"));
							editor.putString("nickname", user.getString("nickname"));
							
							editor.putString("age", user.getString("age"));
							editor.putString("country", user.getString("country"));
							editor.putString("sex", user.getString("sex"));
							editor.putString("hobby", user.getString("hobby"));
							editor.putString("isbreeder", user.getString("isbreeder"));
							
							editor.putString("keeppet", user.getString("keeppet"));
							editor.putString("imAccount", user.getString("imAccount"));
							editor.commit();
						}
					}
					
					if(baseData != null){
						BaseUtil.Init(baseData.optJSONObject("data"));
					}
					
					// Labels follow the newly stored language: "zh" and "ru" get their own texts,
					// and any other value gets the English set. For example, tapping the zh row
					// puts all four rows and the title into Chinese.
					String language = app.getLanguage(getApplicationContext());
					if(language.equals("zh")){
						settingcommon01.setText("系统默认");
						settingcommon02.setText("简体中文");
						settingcommon03.setText("英语（English）");
						settingcommon04.setText("俄语（русский язык）");
						title.setText("多语言");
					}else if(language.equals("ru")){
						settingcommon01.setText("Настройка языка по умолчанию");
						settingcommon02.setText("简体中文");
						settingcommon03.setText("English");
						settingcommon04.setText("Русский");
						title.setText("Языки");
					}else{
						settingcommon01.setText("Default");
						settingcommon02.setText("简体中文");
						settingcommon03.setText("English");
						settingcommon04.setText("Русский");
						title.setText("Languages");
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				// Sits outside the try, so the dialog closes even when parsing failed.
				if(progDialog != null){
					progDialog.dismiss();
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// The back key and goback both rebuild settingAct with the index, because settingAct
		// finished when it opened this screen.
		Intent intent = new Intent(settingCommonAct.this,settingAct.class);
		intent.putExtra("index", index);
		startActivity(intent);
		overridePendingTransition(R.anim.fade,R.anim.hold);
		finish();
	}
	
	public void goback(View v){
		Intent intent = new Intent(settingCommonAct.this,settingAct.class);
		intent.putExtra("index", index);
		startActivity(intent);
		overridePendingTransition(R.anim.fade,R.anim.hold);
		finish();
	}
	
	private void clearSelect(){
		check1.setVisibility(View.GONE);
		check2.setVisibility(View.GONE);
		check3.setVisibility(View.GONE);
		check4.setVisibility(View.GONE);
	}
	
	private void showProgressDialog() {
		// Built on first use and reused on later taps.
		if (progDialog == null)
			progDialog = CustomProgressDialog.createDialog(this);
		progDialog.setCancelable(false);

		progDialog.show();
	}
}
