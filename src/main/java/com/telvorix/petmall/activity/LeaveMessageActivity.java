/*
 * Sends a message or reply for the logged-in user. send checks the login and the text, then a
 * worker thread posts leaveMessage, stores the reply in sendData and only then signals
 * SENDCALLBACK. handler, on the main thread, ends the wait and reacts to that stored reply. The
 * progress dialog shown by send cannot be cancelled and stays up until that message arrives.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Leaves a message on a pet (type "pet", with stars) or a reply to a message (type "comment";
 * petId is then the message's id, nickname the "@name" the reply starts with).
 */
public class LeaveMessageActivity extends BaseActivity {

    private static final int SENDCALLBACK = 1001;
    private EditText content;
    private RatingBar star;
    private String petId, type;
    /**
     * Written by the worker thread and read by handler; null when the post gave no result.
     */
    private JSONObject sendData;
    private CustomProgressDialog progDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leavemessage);
        content = (EditText) findViewById(R.id.content);
        star = (RatingBar) findViewById(R.id.star);
        petId = getIntent().getStringExtra("petId");
        type = getIntent().getStringExtra("type");
        // type must be present in the intent; any value other than "pet" hides the rating.
        star.setVisibility(type.equals("pet") ? View.VISIBLE : View.GONE);
        String nickname = getIntent().getStringExtra("nickname");
        if (nickname != null) {
            // The reply prefix goes into the box with the cursor after it, so typing continues the
            // text.
            content.setText(nickname);
            content.setSelection(nickname.length());
        }
    }

    public void send(View view) {
        final String token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        // No stored token means not logged in: the login screen opens and nothing is sent.
        if (token.equals("")) {
            startActivity(new Intent(this, loginAct.class));
            overridePendingTransition(R.anim.fade, R.anim.hold);
            return;
        }
        final String text = content.getText().toString().trim();
        if (text.length() == 0) {
            showToast(getString(R.string.detail_message_empty));
            return;
        }
        // The rating is cut to a whole number, so 3.5 stars is sent as "3"; replies send an empty
        // star value.
        final String stars = type.equals("pet") ? String.valueOf((int) star.getRating()) : "";
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("token", token);
                param.put("petId", petId);
                param.put("type", type);
                param.put("content", text);
                param.put("star", stars);
                sendData = HttpUtil.doPostObj("leaveMessage", param);
                handler.sendEmptyMessage(SENDCALLBACK);
            }
        }).start();
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SENDCALLBACK) {
                if (progDialog != null) {
                    progDialog.dismiss();
                }
                if (sendData != null) {
                    // The server's message is shown whatever the outcome; only resultCode "1001"
                    // closes the screen, otherwise the text stays for another try.
                    showToast(sendData.optString("message"));
                    if (sendData.optString("resultCode").equals("1001")) {
                        finish();
                    }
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
        // One dialog is created and reused across sends.
        if (progDialog == null)
            progDialog = CustomProgressDialog.createDialog(this);
        progDialog.setCancelable(false);
        progDialog.show();
    }

    public void goback(View view) {
        finish();
    }
}
