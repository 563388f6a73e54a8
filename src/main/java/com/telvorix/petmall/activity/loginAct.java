/*
 * Checks the phone and password fields, posts login with the chosen dial-code prefix from a worker
 * thread, and hands the reply to handler on the main thread. On a successful reply it commits the
 * user fields to the "user" preferences and sets the push alias to the token. It then runs the IM
 * login on another thread, which posts LOGIN_SUCCESS to close the screen. The prefix comes from
 * the launching intent, else from the first entry of BaseUtil.phoneCodeList, and can be changed
 * through a popup list.
 */
package com.telvorix.petmall.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.pushsdk.MobPush;
import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.phoneCodeAdapter;
import com.telvorix.petmall.app;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login with dial code, phone and password. On success the profile is stored as welComeAct
 * stores it, the push alias is set, the IM account logged in, and the screen closes.
 */
public class loginAct extends BaseActivity {
    /**
     * Message codes: LOGIN_CALLBACK means the login reply is in data; LOGIN_SUCCESS comes after
     * the IM login.
     */
    private static final int LOGIN_CALLBACK = 1001;
    private static final int LOGIN_SUCCESS = 1002;
    private EditText phone, password;
    private TextView phoneCode;
    private CustomProgressDialog progDialog;
    /**
     * Login reply, written by the worker thread and read by handler after LOGIN_CALLBACK; null
     * when the request returned nothing.
     */
    private JSONObject data;
    /** Dial code without the "+", which only phoneCode shows. */
    private String prefix = "";
    /**
     * Set before the IM login thread starts, so that thread reads the account just stored.
     */
    private String imAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        phone = (EditText) findViewById(R.id.phone);
        password = (EditText) findViewById(R.id.password);
        phoneCode = (TextView) findViewById(R.id.phoneCode);
        // registerAct's goback hands back the phone and prefix typed there.
        phone.setText(getIntent().getStringExtra("phone"));
        prefix = getIntent().getStringExtra("prefix");
        // A missing or empty extra falls back to the first dial code when the list has one. With
        // an empty list, prefix ends as "" and the label shows just "+".
        if ((prefix == null || prefix.equals("")) && BaseUtil.phoneCodeList.size() > 0) {
            prefix = BaseUtil.phoneCodeList.get(0);
        }
        if (prefix == null) prefix = "";
        phoneCode.setText("+" + prefix);
    }

    public void login(View view) {
        // The phone is checked before the password, so only one tip shows per tap.
        if (phone.getText().toString().equals("")) {
            showToast(getResources().getString(R.string.reg_phone_tip));
        } else if (password.getText().toString().equals("")) {
            showToast(getResources().getString(R.string.reg_password_tip));
        } else {
            showProgressDialog();
            new Thread(new Runnable() {
                public void run() {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("phone", phone.getText().toString());
                    parameters.put("prefix", prefix);
                    parameters.put("password", password.getText().toString());
                    data = HttpUtil.doPostObj("login", parameters);
                    handler.sendEmptyMessage(LOGIN_CALLBACK);
                }
            }).start();
        }
    }

    public void register(View view) {
        Intent intent = new Intent(this, registerAct.class);
        // Carries the typed phone and prefix to registerAct. This screen then closes, so back from
        // registration does not land here.
        intent.putExtra("phone", phone.getText().toString());
        intent.putExtra("prefix", prefix);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
        finish();
    }

    public void goback(View view) {
        finish();
    }

    public void getPhoneCode(View view) {
        View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.phonecode_popup, null);
        ListView listView = popupView.findViewById(R.id.listView1);
        listView.setAdapter(new phoneCodeAdapter(this, BaseUtil.phoneCodeData));
        final PopupWindow mPopupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
        // The popup has not been laid out yet, so it is measured first to get a width for
        // centering.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centers the popup under the label: a 200px label and a 120px popup give an x offset of
        // 100 - 60 = 40, and it sits 10px below.
        mPopupWindow.showAsDropDown(phoneCode, phoneCode.getWidth() / 2 - popupView.getMeasuredWidth() / 2, 10);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes phoneCodeList, so that list must line up row for row
                // with the phoneCodeData shown by the adapter.
                prefix = BaseUtil.phoneCodeList.get(position);
                phoneCode.setText("+" + prefix);
                mPopupWindow.dismiss();
            }
        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_CALLBACK:
                    try {
                        // A missing resultCode throws and falls to the catch. Only "1001" with a
                        // reply present takes the success path.
                        if (data != null && data.getString("resultCode").equals("1001")) {
                            JSONObject user = data.getJSONObject("user");
                            // Every field is read with getString, which throws on a missing key.
                            // Because commit runs only after all of them, a reply lacking any
                            // field stores nothing and ends in the catch.
                            SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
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
                            imAccount = user.getString("imAccount");
                            MobPush.setAlias(user.getString("token"));
                            // The IM login runs off the main thread; LOGIN_SUCCESS closes the screen.
                            new Thread(new Runnable() {
                                public void run() {
                                    app.IMLogin(imAccount);
                                    handler.sendEmptyMessage(LOGIN_SUCCESS);
                                }
                            }).start();
                            // Returns with the dialog still shown; LOGIN_SUCCESS dismisses it
                            // after the IM login.
                            return;
                        }
                        // A failed login shows the server message and keeps the screen open.
                        if (data != null) showToast(data.getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached on a failed login, on a null reply and after an exception, so the
                    // dialog is closed in each of those cases.
                    if (progDialog != null) progDialog.dismiss();
                    break;
                case LOGIN_SUCCESS:
                    if (progDialog != null) progDialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                    break;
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
}
