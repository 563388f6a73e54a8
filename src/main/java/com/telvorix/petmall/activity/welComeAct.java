package com.telvorix.petmall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.app;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class welComeAct extends BaseActivity {


    private TextView copyright;
    private JSONObject userData, baseData;
    /**
     * GETCONFIG is the code for the worker-to-handler signal; WAITTIME is the splash delay in
     * milliseconds before loading starts.
     */
    private final int GETCONFIG = 5;
    private final int WAITTIME = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 被重新带到前台时直接结束，避免重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        getWindow().getDecorView().setFitsSystemWindows(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.welcome);

        app.setDefaultLanguage(getApplicationContext());
        copyright = (TextView) findViewById(R.id.copyright);
        String language = app.getLanguage(getApplicationContext());
        app.setLanguage(getApplicationContext(),language);
        // Only zh and ru have their own text; any other language falls back to the English line.
        if(language.equals("zh")){
            copyright.setText("《ZooStar》版权所有");
        }
        else if(language.equals("ru")){
            copyright.setText("Авторские права《ZooStar》");
        }
        else{
            copyright.setText("Copyright @ ZOOSTAR");
        }
        // postDelayed runs splashhandler on the main thread after WAITTIME ms, and splashhandler
        // then starts the network thread.
        handler.postDelayed(new splashhandler(), WAITTIME);
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == GETCONFIG) {
                try {
                    // optString avoids an exception when resultCode is missing; only "1001"
                    // updates the cache, so any other reply keeps the old values.
                    if (userData != null&&userData.optString("resultCode").equals("1001")) {
                        JSONObject user = userData.optJSONObject("user");
                        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // getString throws on any missing key and lands in the catch; because
                        // commit comes last, a partial profile is never saved.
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
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Config is applied whether or not the user fetch succeeded; a null baseData skips
                // BaseUtil.Init.
                if(baseData != null){
                    BaseUtil.Init(baseData.optJSONObject("data"));
                }
                // NEW_TASK with CLEAR_TASK makes mainAct the root of a fresh task, so Back from it
                // does not return to the splash.
                Intent intent = new Intent(getApplication(), mainAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        }
    };

    class splashhandler implements Runnable {
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no stored token, userData stays null and handler skips the profile
                    // update.
                    if(!getSharedPreferences("user", MODE_PRIVATE).getString("token", "").equals("")){
                        Map<String, String> map = new HashMap<>();
                        map.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
                        userData = HttpUtil.doPostObj("getUserInfo", map);
                    }
                    // GETCONFIG is sent only after both calls return, so handler sees both results
                    // together.
                    baseData = HttpUtil.doPostObj("getConfig");
                    handler.sendEmptyMessage(GETCONFIG);
                }
            }).start();
        }
    }
}
