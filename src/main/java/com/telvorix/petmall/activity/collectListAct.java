/*
 * Collected-pets list. The adapter is set once, empty, in onCreate, and every onResume posts
 * getCollectList from a worker thread with the stored token. The worker keeps the reply in
 * collectData and signals GETDATA_OK. handler then dismisses the progress dialog and either
 * refreshes the adapter with the data array or shows the server's message.
 */
package com.telvorix.petmall.activity;

import android.content.SharedPreferences;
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
import com.telvorix.petmall.adapter.petTrackItemAdapter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's collected pets, grouped by the date they were collected (reloaded on resume, so a
 * pet un-collected on its page drops out).
 */
public class collectListAct extends BaseActivity {

    private static final int GETDATA_OK = 1001;
    private ListView trackList;
    private petTrackItemAdapter trackAdapter;
    private JSONObject collectData;
    private CustomProgressDialog progDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectlist);
        trackList = (ListView) findViewById(R.id.trackList);
        // Starts with no data; refresh fills it once the first reply arrives.
        trackAdapter = new petTrackItemAdapter(this, null);
        trackList.setAdapter(trackAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first show, which is why onCreate does not load on its own.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                Map<String, String> param = new HashMap<String, String>();
                param.put("token", sharedPreferences.getString("token", ""));
                collectData = HttpUtil.doPostObj("getCollectList", param);
                handler.sendEmptyMessage(GETDATA_OK);
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETDATA_OK) {
                if (progDialog != null) {
                    progDialog.dismiss();
                }
                // A null reply only ends the wait; the rows already shown stay.
                if (collectData != null) {
                    if (collectData.optString("resultCode").equals("1001")) {
                        // The same adapter is refreshed instead of being replaced.
                        trackAdapter.refresh(collectData.optJSONArray("data"));
                    } else {
                        Toast toast = Toast.makeText(collectListAct.this, collectData.optString("message"), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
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

    public void goback(View view) {
        finish();
    }
}
