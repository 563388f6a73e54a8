/*
 * Shows the user center: each resume redraws the header from the "user" preferences and reloads
 * the user's pets. Login is judged only by a non-empty stored token. Logged-out users get the
 * login prompt in the header, an empty pet list, and the login screen in place of orders,
 * logistics and addresses. The pet list loads on a worker thread and reaches the adapter through
 * the handler. The profile screen, opened with request USERINFO, must return result code EDITUSER
 * for the header to be redrawn.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.telvorix.common.util.GlideRoundTransform;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.petManagerAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The UserCenter tab: the stored profile's header, rows to orders, addresses and settings, and
 * "my pets" (petManagerAdapter, whose edit comes back here with request code 1).
 */
public class userActivity extends BaseActivity {

    private static final int GETPETS_OK = 1001;
    /**
     * USERINFO is the request code for the profile screen; EDITUSER is the result code it must
     * send back.
     */
    private static final int USERINFO = 2;
    private static final int EDITUSER = 9998;
    private ImageView avatar;
    private TextView nickname;
    private petManagerAdapter adapter;
    private JSONObject petData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);
        avatar = (ImageView) findViewById(R.id.avatar);
        nickname = (TextView) findViewById(R.id.nickname);
        // The adapter starts with an empty array, so the list is bound before the first load
        // answers.
        adapter = new petManagerAdapter(this, this, new JSONArray());
        ((ListView) findViewById(R.id.petList)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after login or profile screens close, so the header and pets are
        // refreshed every time.
        initHeader();
        getMyPetList();
    }

    /** The stored avatar and nickname, or the login prompt when no token is stored. */
    private void initHeader() {
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        // CenterCrop runs first, then GlideRoundTransform. avatarloading shows while loading and
        // defaultavatar if the load fails.
        Glide.with(this).load(preferences.getString("avatar", "")).transform(new CenterCrop(this),
                new GlideRoundTransform(this, 100)).placeholder(R.drawable.avatarloading).error(R.drawable.defaultavatar).into(avatar);
        if (isLogin()) {
            nickname.setText(preferences.getString("nickname", ""));
        } else {
            nickname.setText(getResources().getString(R.string.loginin));
        }
    }

    private boolean isLogin() {
        return !getSharedPreferences("user", MODE_PRIVATE).getString("token", "").equals("");
    }

    private void getMyPetList() {
        if (!isLogin()) {
            // Logging out clears rows left from an earlier account.
            adapter.refresh(new JSONArray());
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
                // A null answer, or a resultCode other than "1001", is ignored by the handler, and
                // the list keeps its previous rows.
                petData = HttpUtil.doPostObj("getMyPetList", map);
                handler.sendEmptyMessage(GETPETS_OK);
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETPETS_OK && petData != null && petData.optString("resultCode").equals("1001")) {
                adapter.refresh(petData.optJSONArray("data"));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other return leaves the header as it is.
        if (requestCode == USERINFO && resultCode == EDITUSER) {
            initHeader();
        }
    }

    /** The header: profile edit when logged in, else the login screen. */
    public void userInfo(View view) {
        if (isLogin()) {
            startActivityForResult(new Intent(this, userInfoAct.class), USERINFO);
        } else {
            startActivity(new Intent(this, loginAct.class));
        }
        // The same fade transition is used whichever screen opens.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    public void myOrder(View view) {
        // The "type" extra ("all" or "logistics") is the only difference between these two
        // entries.
        toLogin(new Intent(this, petOrderListAct.class).putExtra("type", "all"));
    }

    public void logistics(View view) {
        toLogin(new Intent(this, petOrderListAct.class).putExtra("type", "logistics"));
    }

    public void address(View view) {
        toLogin(new Intent(this, addressListAct.class));
    }

    public void setting(View view) {
        // Settings opens without a login check, unlike toLogin's screens.
        startActivity(new Intent(this, settingAct.class).putExtra("index", "UserCenter"));
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    /** Opens the intent when logged in, else the login screen. */
    private void toLogin(Intent intent) {
        startActivity(isLogin() ? intent : new Intent(this, loginAct.class));
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
}
