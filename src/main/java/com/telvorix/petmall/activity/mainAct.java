/*
 * Hosts the app's main screen: a tab host with Home, Release and UserCenter tabs, plus a left
 * drawer whose buttons open other screens. onCreate builds the tabs, then fills the drawer header
 * from the "user" preferences, then installs the tab listener. The Release tab never stays
 * selected: the listener switches back to the tab remembered in currentTab and opens the release
 * or login screen instead, and onActivityResult restores that tab once more. Drawer actions that
 * need a signed-in user check for a non-empty "token" preference and open the login screen
 * otherwise. A back press closes an open drawer first; otherwise a second press within two seconds
 * is needed to exit.
 */
package com.telvorix.petmall.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.GlideRoundTransform;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.common.util.LanguageUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.app;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class mainAct extends TabActivity {

    /**
     * Static so that showMenu and setCurrentView can reach it without an instance; it is set in
     * initView, so those calls need an onCreate to have run first.
     */
    private static TabHost tabhost;
    private TabHost.TabSpec Shop, Home, Release, ShopCart, UserCenter;

    private ImageView avatar;
    private TextView nickname;
    private CustomProgressDialog progDialog;
    /**
     * Static for the same reason as tabhost; showMenu opens it, the drawer buttons close it and
     * onKeyDown checks it.
     */
    private static DrawerLayout myDrawerLayout; //侧边栏

    public static int CurrentInt = 1;

    /**
     * Tag of the last tab the user actually stays on; only "Home" and "UserCenter" are ever
     * stored, and other tab selections are switched back to it.
     */
    private String currentTab = "Home";

    private static final int EXITAPP = 9999;
    /**
     * Set by the first back press and cleared by the EXITAPP message two seconds later; a second
     * press while it is still true exits the app.
     */
    private static boolean isExit;
    /**
     * Runs on the thread that created the activity; its only work is resetting isExit when the
     * delayed EXITAPP message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXITAPP:
                    isExit = false;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Written on the background thread in service() with the customer-service lookup response.
     */
    private JSONObject customData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Order matters: initData and initListener use the drawer, the header views and the
        // tabhost that initView finds.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The saved language wraps the base context before any resources load, so tab labels and
        // strings read later use that locale.
        String language = app.getLanguage(newBase);
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language));
    }

    private void initView() {
        myDrawerLayout = findViewById(R.id.drawer_layout);
        avatar = findViewById(R.id.avatar);
        nickname = findViewById(R.id.nickname);
        tabhost = this.getTabHost();
        // Tabs are added as Home, Release, UserCenter, which gives them the positional indexes 0,
        // 1 and 2 used by setCurrentView.
        Home = tabhost.newTabSpec("Home").setIndicator(createContent(R.drawable.tabbar1, R.string.tabbar1)).setContent(
                new Intent(this, homeAct.class));
        Release = tabhost.newTabSpec("Release").setIndicator(createContent(R.drawable.tabbar3, R.string.tabbar3)).setContent(
                new Intent(this, releasePet_NullAct.class));
        UserCenter = tabhost.newTabSpec("UserCenter").setIndicator(createContent(R.drawable.tabbar5, R.string.tabbar5)).setContent(
                new Intent(this, userActivity.class));
        tabhost.addTab(Home);
        tabhost.addTab(Release);
        tabhost.addTab(UserCenter);

        // The optional "index" extra picks the starting tab; "UserCenter" also updates currentTab,
        // so a later redirect away from Release returns there. With any other value, or no extra,
        // the first added tab, Home, stays selected.
        if (getIntent() != null && getIntent().getStringExtra("index") != null) {
            if (getIntent().getStringExtra("index").equals("Home")) {
                tabhost.setCurrentTabByTag("Home");
            } else if (getIntent().getStringExtra("index").equals("UserCenter")) {
                tabhost.setCurrentTabByTag("UserCenter");
                currentTab = "UserCenter";
            }
        }
    }

    private void initData() {
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);

        // Center-crops and then rounds the avatar with a radius argument of 100, showing a loading
        // placeholder and a default avatar if loading fails.
        Glide.with(this).load(preferences.getString("avatar", "")).
                transform(new CenterCrop(mainAct.this), new GlideRoundTransform(mainAct.this,
                        100)).placeholder(R.drawable.avatarloading).error(R.drawable.defaultavatar).into(avatar);

        // A non-empty token counts as logged in: the stored nickname is shown, otherwise the login
        // prompt string.
        if (!preferences.getString("token", "").equals("")) {
            nickname.setText(preferences.getString("nickname", ""));
        } else {
            nickname.setText(getResources().getString(R.string.loginin));
        }

        myDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                //抽屉打开后调用
                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);

                Glide.with(mainAct.this).load(preferences.getString("avatar", "")).transform(new CenterCrop(mainAct.this),
                        new GlideRoundTransform(mainAct.this,
                                100)).placeholder(R.drawable.avatarloading).error(R.drawable.defaultavatar).into(avatar);

                if (!getSharedPreferences("user", MODE_PRIVATE).getString("token", "").equals("")) {
                    nickname.setText(preferences.getString("nickname", ""));
                } else {
                    nickname.setText(getResources().getString(R.string.loginin));
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });
    }

    private void initListener() {
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("Home")) {
                    currentTab = tabId;
                } else if (tabId.equals("Shop")) {
                    tabhost.setCurrentTabByTag(currentTab);
                } else if (tabId.equals("Release")) {
                    // Logged-in users get releasePetAct with request code 0, and onActivityResult
                    // handles its return; everyone else is sent to the login screen with a fade
                    // transition.
                    if (!getSharedPreferences("user", MODE_PRIVATE).getString("token", "").equals("")) {
                        tabhost.setCurrentTabByTag(currentTab);
                        Intent intent = new Intent(getApplicationContext(), releasePetAct.class);
                        startActivityForResult(intent, 0);
                    } else {
                        tabhost.setCurrentTabByTag(currentTab);
                        Intent intent = new Intent(mainAct.this, loginAct.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                    }
                } else if (tabId.equals("ShopCart")) {
                    tabhost.setCurrentTabByTag(currentTab);
                } else if (tabId.equals("UserCenter")) {
                    currentTab = tabId;
                }
                //自动收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-selects the remembered tab after any returning activity, whatever the request or
        // result code.
        tabhost.setCurrentTabByTag(currentTab);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates one tab indicator, setting the drawable resource as the icon background and the
     * string resource as the label.
     */
    private View createContent(int imgbg, int content) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null, false);
        ImageView img = view.findViewById(R.id.img_name);
        TextView txt = view.findViewById(R.id.text_name);
        img.setBackgroundResource(imgbg);
        txt.setText(content);
        return view;
    }

    /**
     * Static, so it can be called without a mainAct reference; it opens the left drawer.
     */
    public static void showMenu(View v) {
        myDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Selects by position in add order: 0 is Home, 1 is Release, 2 is UserCenter. Selecting 1 goes
     * through the tab listener's Release redirect.
     */
    public static void setCurrentView(int index) {
        tabhost.setCurrentTab(index);
    }

    public void toHome(View view) {
        // Only closes the drawer; the current tab stays as it is.
        myDrawerLayout.closeDrawers();
    }

    public void releasePet(View view) {
        myDrawerLayout.closeDrawers();
        // The same login gate as the Release tab, reached from the drawer; a returning
        // releasePetAct again triggers onActivityResult.
        if (!getSharedPreferences("user", MODE_PRIVATE).getString("token", "").equals("")) {
            Intent intent = new Intent(getApplicationContext(), releasePetAct.class);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(mainAct.this, loginAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    public void userCenter(View view) {
        myDrawerLayout.closeDrawers();
        if (!getSharedPreferences("user", MODE_PRIVATE).getString("token", "").equals("")) {
            // Switching to UserCenter also runs the tab listener, which stores it in currentTab.
            tabhost.setCurrentTabByTag("UserCenter");
        } else {
            Intent intent = new Intent(mainAct.this, loginAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    public void collect(View view) {
        myDrawerLayout.closeDrawers();
        if (!getSharedPreferences("user", MODE_PRIVATE).getString("token", "").equals("")) {
            Intent intent = new Intent(mainAct.this, collectListAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        } else {
            Intent intent = new Intent(mainAct.this, loginAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    private void showProgressDialog() {
        // One dialog instance is reused across calls and made non-cancelable, so it stays up until
        // code dismisses it.
        if (progDialog == null) {
            progDialog = CustomProgressDialog.createDialog(this);
        }
        progDialog.setCancelable(false);
        progDialog.show();
    }

    public void service(View view) {
        myDrawerLayout.closeDrawers();
        if (!getSharedPreferences("user", MODE_PRIVATE).getString("token", "").equals("")) {
            showProgressDialog();
            // If the IM SDK already holds any conversation, the customer list opens at once.
            // Otherwise a new thread asks the server for a customer-service account and, when
            // resultCode equals "1001", opens a one-to-one chat with the returned username.
            if (TIMManagerExt.getInstance().getConversationList().size() > 0) {
                Intent intent = new Intent(mainAct.this, customListAct.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                if (progDialog != null) {
                    progDialog.dismiss();
                }
            } else {
                new Thread(() -> {
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
                    customData = HttpUtil.doPostObj("getCustomerService", paramMap);
                    if (customData != null) {
                        try {
                            if (customData.getString("resultCode").equals("1001")) {
                                JSONObject serviceAccount = customData.optJSONObject("data");
                                // Sets the shared app.ImType value before the chat screen opens.
                                app.ImType = "customList";
                                Intent intent = new Intent(mainAct.this, ChatActivity.class);
                                intent.putExtra("identify", serviceAccount.getString("username"));
                                intent.putExtra("type", TIMConversationType.C2C);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade, R.anim.hold);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs whether the request returned null, succeeded, or threw during parsing.
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                }).start();
            }
        } else {
            Intent intent = new Intent(mainAct.this, loginAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    public void setting(View view) {
        myDrawerLayout.closeDrawers();
        Intent intent = new Intent(mainAct.this, settingAct.class);
        // Passes "Home" under the same "index" extra key that mainAct reads to choose its starting
        // tab.
        intent.putExtra("index", "Home");
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the back key, an open or still-visible drawer on either side is closed and the
        // method returns false; otherwise exit() runs the double-press check and true is returned
        // without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (myDrawerLayout != null) {
                if (myDrawerLayout.isDrawerOpen(Gravity.RIGHT) || myDrawerLayout.isDrawerOpen(Gravity.LEFT) ||
                        myDrawerLayout.isDrawerVisible(Gravity.LEFT) || myDrawerLayout.isDrawerVisible(Gravity.RIGHT)) {
                    myDrawerLayout.closeDrawers();
                    return false;
                }
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the task is moved to the background instead of being
        // left to finish.
        moveTaskToBack(true);
    }

    /**
     * 退出程序
     */
    private void exit() {
        // Example trace: the first press at 0 ms sets isExit and schedules EXITAPP for 2000 ms. A
        // second press at 1500 ms finds isExit true and calls app.getInstance().exit(). A press at
        // 2500 ms finds the flag reset and only shows the toast again.
        if (!isExit) {
            isExit = true;
            Toast toast = Toast.makeText(this, getResources().getString(R.string.exitapp), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            handler.sendEmptyMessageDelayed(EXITAPP, 2000);
        } else {
            app.getInstance().exit();
        }
    }
}
