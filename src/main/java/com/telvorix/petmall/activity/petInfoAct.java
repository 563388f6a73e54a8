/*
 * Shows one pet, reloading it from getPetInfo (id, type, token) on every onResume; the handler
 * then fills the views through showPet. Pictures, price, info grid, messages, collect state and
 * the buy button all come from that one reply, and images keeps the picture URLs for the viewer.
 * Collect posts on a worker thread and updates only the button text from the reply, while comment
 * and buy open other screens. Each action that needs an account goes through loggedIn first, which
 * sends the user to loginAct when no token is stored.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.PetInfoLeaveMessageAdapter;
import com.telvorix.petmall.adapter.petInfoOrderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A pet's page (extras id, type, secKillStatus, statusName): pictures, info, price, messages
 * with replies; collect, leave a message, buy. The page is reloaded on resume, so a message just
 * left shows up.
 */
public class petInfoAct extends BaseActivity {

    /**
     * Message codes: GETDATA_OK means the reply is in petData, COLLECT_OK means it is in
     * collectData.
     */
    private static final int GETDATA_OK = 1001;
    private static final int COLLECT_OK = 1002;
    private ImageView picurl;
    private TextView title, price, country, category, sex;
    private GridView petInfoGrid;
    private RecyclerView commentList;
    private Button collectBtn, buyBtn;
    private petInfoOrderAdapter infoAdapter;
    private PetInfoLeaveMessageAdapter messageAdapter;
    private JSONObject petData, collectData;
    private String petId, type;
    /**
     * Picture URLs from the last load. It is empty until then, and also when the pet has no
     * pictures, in which case showImages does nothing.
     */
    private String[] images = new String[0];
    /**
     * Set by showPet; buy checks it as well as relying on the disabled button.
     */
    private boolean canBuy = false;
    private CustomProgressDialog progDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petinfo);
        petId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        picurl = (ImageView) findViewById(R.id.picurl);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        country = (TextView) findViewById(R.id.country);
        category = (TextView) findViewById(R.id.category);
        sex = (TextView) findViewById(R.id.sex);
        petInfoGrid = (GridView) findViewById(R.id.petInfoGrid);
        commentList = (RecyclerView) findViewById(R.id.commentList);
        collectBtn = (Button) findViewById(R.id.collect);
        buyBtn = (Button) findViewById(R.id.buy);
        // The adapters start empty (null rows, an empty message array) and are refilled each time
        // data arrives.
        infoAdapter = new petInfoOrderAdapter(this, null);
        petInfoGrid.setAdapter(infoAdapter);
        messageAdapter = new PetInfoLeaveMessageAdapter(this, new JSONArray());
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setNestedScrollingEnabled(false);
        commentList.setAdapter(messageAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgressDialog();
        // Also runs on the first show, since onResume follows onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("id", petId);
                param.put("type", type);
                // The token is "" when not logged in; the request is still sent.
                param.put("token", token());
                petData = HttpUtil.doPostObj("getPetInfo", param);
                handler.sendEmptyMessage(GETDATA_OK);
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
            switch (msg.what) {
                case GETDATA_OK:
                    // A null reply only dismisses the dialog.
                    if (petData == null) {
                        break;
                    }
                    if (!petData.optString("resultCode").equals("1001")) {
                        showToast(petData.optString("message"));
                        break;
                    }
                    showPet(petData.optJSONObject("data"));
                    break;
                case COLLECT_OK:
                    if (collectData != null) {
                        // On success the button follows the server's isCollect; the message is
                        // toasted either way.
                        if (collectData.optString("resultCode").equals("1001")) {
                            setCollect(collectData.optString("isCollect"));
                        }
                        showToast(collectData.optString("message"));
                    }
                    break;
            }
        }
    };

    private void showPet(JSONObject pet) {
        JSONArray pictures = pet.optJSONArray("pictures");
        // A missing pictures array gives an empty images array rather than null, so showImages can
        // test its length.
        images = new String[pictures == null ? 0 : pictures.length()];
        for (int i = 0; i < images.length; i++) {
            images[i] = pictures.optString(i);
        }
        // Shows a placeholder while loading and the empty image if loading fails.
        Glide.with(this).load(pet.optString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);
        title.setText(pet.optString("title"));
        // symbol and price are joined as sent, so "$" and "120" show as "$120".
        price.setText(pet.optString("symbol") + pet.optString("price"));
        country.setText(getString(R.string.detail_country, pet.optString("country")));
        category.setText(getString(R.string.detail_category, pet.optString("category")));
        sex.setText(getString(R.string.detail_sex, pet.optString("sex")));
        infoAdapter.refresh(pet.optJSONArray("petInfo"));
        petOrderConfirmAct.setGridViewHeightBasedOnChildren(petInfoGrid);
        JSONArray comments = pet.optJSONArray("comments");
        // A missing comments array becomes an empty one, so the adapter is not handed null.
        messageAdapter.setAdapter(comments == null ? new JSONArray() : comments);
        setCollect(pet.optString("isCollect"));

        // A sold-out pet can't be bought; in a flash sale only while its session is on ("1").
        if (pet.optString("soldOut").equals("1")) {
            canBuy = false;
            buyBtn.setText(R.string.detail_soldout);
        } else if ("secKill".equals(type)) {
            // The flash-sale state comes from the launching screen's extras, not from this reply.
            // A missing secKillStatus leaves canBuy false, and the button shows the statusName
            // extra.
            canBuy = "1".equals(getIntent().getStringExtra("secKillStatus"));
            buyBtn.setText(getIntent().getStringExtra("statusName"));
        } else {
            canBuy = true;
            buyBtn.setText(R.string.detail_buy);
        }
        buyBtn.setEnabled(canBuy);
    }

    private void setCollect(String isCollect) {
        // Only "1" shows the collected text; the "" that optString returns for a missing key shows
        // collect.
        collectBtn.setText(isCollect.equals("1") ? R.string.detail_collected : R.string.detail_collect);
    }

    public void showImages(View view) {
        if (images.length > 0) {
            Intent intent = new Intent(this, ImagePageActivity.class);
            // The whole URL array goes to ImagePageActivity under "image".
            intent.putExtra("image", images);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    public void collect(View view) {
        // Without a token, loggedIn has already opened loginAct, so nothing is posted.
        if (!loggedIn()) {
            return;
        }
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("id", petId);
                param.put("token", token());
                collectData = HttpUtil.doPostObj("collect", param);
                handler.sendEmptyMessage(COLLECT_OK);
            }
        }).start();
    }

    public void comment(View view) {
        if (loggedIn()) {
            Intent intent = new Intent(this, LeaveMessageActivity.class);
            intent.putExtra("petId", petId);
            intent.putExtra("type", "pet");
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    public void buy(View view) {
        // canBuy is checked first, so a pet that can't be bought never sends the user to login.
        if (canBuy && loggedIn()) {
            Intent intent = new Intent(this, petOrderConfirmAct.class);
            intent.putExtra("id", petId);
            // The same type extra that loaded this page is passed on to the order screen.
            intent.putExtra("type", type);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    private String token() {
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Returns "" when no token is stored; loggedIn treats that as logged out.
        return sharedPreferences.getString("token", "");
    }

    /** True with a token; else opens loginAct. */
    private boolean loggedIn() {
        if (!token().equals("")) {
            return true;
        }
        // Each guarded action returns without acting. Once the user comes back from login,
        // onResume reloads the page.
        startActivity(new Intent(this, loginAct.class));
        overridePendingTransition(R.anim.fade, R.anim.hold);
        return false;
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showProgressDialog() {
        // One dialog is created lazily and reused for the load and collect requests; the handler
        // dismisses it for every message it gets.
        if (progDialog == null)
            progDialog = CustomProgressDialog.createDialog(this);
        progDialog.setCancelable(false);
        progDialog.show();
    }

    public void goback(View view) {
        finish();
    }
}
