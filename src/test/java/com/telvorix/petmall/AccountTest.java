/*
 * Robolectric tests that drive the login, register, user centre, settings, language, feedback and
 * service screens against the test server, which setUp starts before each test and then uses to
 * load the config into BaseUtil. The helpers newUser and loggedIn create a fresh account per call,
 * and loggedIn writes that account's profile into the "user" preferences the screens read. Each
 * test calls a screen's click handler directly with a null view, waits with TestServer.idleUntil
 * for the asynchronous reply, and then checks toasts, stored preferences, started intents and the
 * views.
 */
package com.telvorix.petmall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.activity.customListAct;
import com.telvorix.petmall.activity.loginAct;
import com.telvorix.petmall.activity.mainAct;
import com.telvorix.petmall.activity.registerAct;
import com.telvorix.petmall.activity.settingAct;
import com.telvorix.petmall.activity.settingCommonAct;
import com.telvorix.petmall.activity.suggestAct;
import com.telvorix.petmall.activity.userActivity;
import com.telvorix.petmall.activity.userInfoAct;
import com.telvorix.petmall.activity.webAct;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.yuyh.library.imgsel.ISListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, the user centre, settings, language, feedback and the service chat. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // BaseUtil.Language and the config are static, so they are reset together before each
        // test; the Russian test puts back the same pair in its finally block.
        BaseUtil.Language = "en";
        BaseUtil.Init(HttpUtil.doPostObj("getConfig").getJSONObject("data"));
        // This is the same "user" preferences file the activities read, so loggedIn can write a
        // profile into it and the tests can check what a screen stored there.
        user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Registers a user (phone, prefix 86, password "pw") through the server; returns the phone. */
    private static String newUser() throws Exception {
        // The number changes between calls, so each test gets an account the server has not seen:
        // nanoTime 123456789012345 mod 1000000000 is 789012345, giving "5789012345"; leading zeros
        // of the remainder are dropped, so the number can be shorter.
        String phone = "5" + System.nanoTime() % 1000000000L;
        // The nickname is "N" followed by the phone, which is the value the login test later
        // expects to find in the stored profile.
        TestServer.register(phone, "password", "pw", "nickname", "N" + phone, "country", "1", "sex", "Male");
        return phone;
    }

    /** A new user logged in: the server's profile stored as the app stores it. */
    private JSONObject loggedIn() throws Exception {
        Map<String, String> m = new HashMap<>();
        m.put("phone", newUser());
        m.put("password", "pw");
        // The login request sends only the phone and the password, and the profile is read from
        // the "user" object in the reply.
        JSONObject u = HttpUtil.doPostObj("login", m).getJSONObject("user");
        SharedPreferences.Editor e = user.edit();
        // Every key of the profile is copied; JSONObject.getString turns numbers and booleans into
        // their text, so every field ends up stored as a string.
        for (Iterator<String> k = u.keys(); k.hasNext(); ) {
            String key = k.next();
            e.putString(key, u.getString(key));
        }
        // commit writes synchronously, so an activity built right after this call already sees the
        // profile.
        e.commit();
        return u;
    }

    /**
     * A depth-first search for the first TextView whose text equals the label exactly; it returns
     * null when none matches. Buttons are TextViews, so it is used to click dialog entries and the
     * album's OK button by their labels.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the id names a view that is not an EditText.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void loginShowsServerMessageThenStoresProfile() throws Exception {
        String phone = newUser();
        // The phone and the prefix arrive as intent extras, so the test only types the password.
        loginAct login = Robolectric.buildActivity(loginAct.class,
                new Intent().putExtra("phone", phone).putExtra("prefix", "86")).setup().get();
        type(login, R.id.password, "wrong");
        login.login(null);
        // The first toast is the failure message, and the screen must stay open after it.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.password, "pw");
        login.login(null);
        // A successful login finishes the screen. The assertions below check that the stored
        // profile has the server's nickname and a non-empty token, and that the chat user id
        // equals the stored imAccount.
        TestServer.idleUntil(login::isFinishing);
        assertEquals("N" + phone, user.getString("nickname", ""));
        assertTrue(user.getString("token", "").length() > 0);
        assertEquals(user.getString("imAccount", ""), UserInfo.getInstance().getId());
    }

    @Test
    public void registerWithSmsCodeAndAlbumAvatar() throws Exception {
        // The prefix "6" keeps these numbers apart from newUser's, which start with "5".
        final String phone = "6" + System.nanoTime() % 1000000000L;
        final registerAct reg = Robolectric.buildActivity(registerAct.class,
                new Intent().putExtra("phone", phone).putExtra("prefix", "86")).setup().get();
        // Called with an empty code field, register only shows the code tip toast.
        reg.register(null);
        assertEquals(reg.getString(R.string.reg_code_tip), ShadowToast.getTextOfLatestToast());

        reg.getSMSCode(null);
        final SharedPreferences sms = reg.getSharedPreferences("sms", Context.MODE_PRIVATE);
        // The first SMS request is done once smstime is stored; the second call comes within the
        // waiting time and gets the wait toast.
        TestServer.idleUntil(() -> sms.getLong("smstime", 0) > 0);
        reg.getSMSCode(null);
        assertEquals(reg.getString(R.string.wait), ShadowToast.getTextOfLatestToast());

        // The avatar: a picture chosen in the album stand-in, cropped, compressed and uploaded.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // An 8 by 8 PNG in the public Pictures folder gives the album exactly one file to list.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        reg.getAvatar(null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reg.getString(R.string.reg_avatar_photoalbum)).performClick();
        // The album is started for a result. It is built from that intent, its first row is
        // checked and OK is pressed, and its result is handed back to the register screen; the
        // wait then lasts until the progress dialog closes.
        ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        ISListActivity album = Robolectric.buildActivity(ISListActivity.class, pick.intent).setup().get();
        ListView files = findList(album.getWindow().getDecorView());
        files.setItemChecked(0, true);
        withText(album.getWindow().getDecorView(), album.getString(android.R.string.ok)).performClick();
        shadowOf(reg).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The SMS code is the last six characters of the server's latest log line for "+86 " and
        // the phone.
        String code = TestServer.lastLog("+86 " + phone);
        type(reg, R.id.code, code.substring(code.length() - 6));
        type(reg, R.id.password, "pw");
        type(reg, R.id.repassword, "pw");
        type(reg, R.id.nickname, "Reg");
        type(reg, R.id.country, "China");
        type(reg, R.id.sex, "Male");
        reg.register(null);
        TestServer.idleUntil(reg::isFinishing);
        // The prefix extra was "86", but the stored value is "+86".
        assertEquals("+86", user.getString("prefix", ""));
        assertTrue(user.getString("imAccount", "-").equals(UserInfo.getInstance().getId()));
        Map<String, String> m = new HashMap<>();
        m.put("token", user.getString("token", ""));
        // A fresh profile fetched with the stored token shows that the avatar was uploaded and
        // that the same URL was saved locally.
        String avatar = HttpUtil.doPostObj("getUserInfo", m).getJSONObject("user").getString("avatar");
        assertTrue(avatar.contains("/uploads/"));
        assertEquals(avatar, user.getString("avatar", ""));
    }

    @Test
    public void registerWithNoAnswerClosesTheDialogAndLeavingStopsTheCountdown() throws Exception {
        // The threads alive before the screen opens, so that assertTimersStopped can tell which
        // ones were started during the test.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<registerAct> screen = Robolectric.buildActivity(registerAct.class,
                new Intent().putExtra("phone", "5000").putExtra("prefix", "86")).setup();
        registerAct reg = screen.get();
        // Every field is filled with "x" so that register gets past the empty-field check seen in
        // the previous test and reaches the network.
        for (int id : new int[] {R.id.code, R.id.password, R.id.repassword, R.id.nickname, R.id.country, R.id.sex}) type(reg, id, "x");
        String api = HttpUtil.URL;
        // Binding port 0 picks a free port; closing it leaves nothing listening there, so the
        // request to that URL fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        HttpUtil.URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        // HttpUtil.URL is static, so it is restored even when the wait fails; otherwise later
        // tests would send their requests to the closed port.
        try {
            reg.register(null);
            TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            HttpUtil.URL = api;
        }
        assertFalse(reg.isFinishing());
        // The full pause, stop, destroy sequence runs before the check that the countdown's
        // threads have ended.
        screen.pause().stop().destroy();
        TestServer.assertTimersStopped(before);
    }

    /**
     * Returns the first ListView found depth-first, or null; it is used to reach the album's file
     * list.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void userCentreEditsProfileAndRefreshesHeader() throws Exception {
        JSONObject u = loggedIn();
        userActivity centre = Robolectric.buildActivity(userActivity.class).setup().get();
        TextView nickname = centre.findViewById(R.id.nickname);
        // The header nickname comes from the profile that loggedIn stored.
        assertEquals(u.getString("nickname"), nickname.getText().toString());

        ((View) nickname.getParent()).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(centre).getNextStartedActivityForResult();
        final userInfoAct info = Robolectric.buildActivity(userInfoAct.class, edit.intent).setup().get();
        type(info, R.id.nickname, "");
        info.editUser(null);
        assertEquals(info.getString(R.string.reg_nickname_tip), ShadowToast.getTextOfLatestToast());
        type(info, R.id.nickname, "Renamed");
        info.editUser(null);
        TestServer.idleUntil(info::isFinishing);
        // The editor must finish with result code 9998. The test passes that code and the result
        // intent back to the centre, and the header then shows the new nickname.
        assertEquals(9998, shadowOf(info).getResultCode());
        shadowOf(centre).receiveResult(edit.intent, 9998, shadowOf(info).getResultIntent());
        assertEquals("Renamed", nickname.getText().toString());
    }

    @Test
    public void settingsPrivacyPhoneShareAndLogout() throws Exception {
        loggedIn();
        // The chat id is set here so the logout step can show that it is cleared.
        UserInfo.getInstance().setId(user.getString("imAccount", ""));
        settingAct setting = Robolectric.buildActivity(settingAct.class, new Intent().putExtra("index", "UserCenter")).setup().get();
        assertTrue(((TextView) setting.findViewById(R.id.version)).getText().toString().endsWith("1.0.0"));

        setting.privacy(null);
        Intent web = shadowOf(setting).getNextStartedActivity();
        webAct page = Robolectric.buildActivity(webAct.class, web).setup().get();
        // The privacy handler opens webAct, and the page loads HttpUtil.privacyURL.
        assertEquals(HttpUtil.privacyURL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        setting.callPhone(null);
        // platformPhone comes from the config loaded in setUp.
        assertEquals("tel:" + BaseUtil.platformPhone, shadowOf(setting).getNextStartedActivity().getDataString());
        setting.shareApp(null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(setting).getNextStartedActivity().getAction());

        setting.loginOut(null);
        // Logout asks first, and nothing is cleared until the dialog's OK button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The "-" default shows that the token is stored as an empty string rather than removed.
        assertEquals("", user.getString("token", "-"));
        assertNull(UserInfo.getInstance().getId());
        Intent main = shadowOf(setting).getNextStartedActivity();
        assertEquals(mainAct.class.getName(), main.getComponent().getClassName());
        // The index extra given to settingAct is carried on to the restarted main screen.
        assertEquals("UserCenter", main.getStringExtra("index"));
    }

    @Test
    public void russianIsSavedAndReloadsConfigAndLabels() throws Exception {
        // The language choice changes static state and the saved preference, so the finally block
        // restores English and the English config for the other tests.
        try {
            final settingCommonAct common = Robolectric.buildActivity(settingCommonAct.class).setup().get();
            common.changeLanguage_ru(null);
            // The country list is loaded again in Russian, so the wait lasts until it contains
            // Russia's Russian name.
            TestServer.idleUntil(() -> BaseUtil.countryList.contains("Россия"));
            assertEquals("ru", common.getSharedPreferences("Language", Context.MODE_PRIVATE).getString("Language", ""));
            // The open screen is relabelled in place, and a suggestAct built afterwards resolves
            // its strings in Russian too.
            assertEquals("Языки", ((TextView) common.findViewById(R.id.title)).getText().toString());
            suggestAct next = Robolectric.buildActivity(suggestAct.class).setup().get();
            assertEquals("Введите ваше предложение", next.getString(R.string.suggest01));

            common.changeLanguage_default(null);
            TestServer.idleUntil(() -> ((TextView) common.findViewById(R.id.title)).getText().toString().equals("Languages"));
            // The default choice follows the JVM's default locale rather than a fixed language.
            assertEquals(java.util.Locale.getDefault().getLanguage(), BaseUtil.Language);
        } finally {
            BaseUtil.Language = "en";
            BaseUtil.Init(HttpUtil.doPostObj("getConfig").getJSONObject("data"));
        }
    }

    @Test
    public void suggestNeedsContentThenFinishes() throws Exception {
        final suggestAct s = Robolectric.buildActivity(suggestAct.class).setup().get();
        // A phone number alone is not enough; the content field is still empty, so only the tip
        // toast is shown.
        type(s, R.id.phone, "123");
        s.suggest(null);
        assertEquals(s.getString(R.string.suggest01), ShadowToast.getTextOfLatestToast());
        type(s, R.id.content, "More cats");
        s.suggest(null);
        TestServer.idleUntil(s::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceOpensChatThenConversationList() throws Exception {
        loggedIn();
        // The conversation list is emptied first. With no conversation, the service button opens
        // the chat with pm_service directly; after that chat screen has been set up once, the same
        // button opens customListAct instead.
        TIMManagerExt.getInstance().getConversationList().clear();
        final mainAct main = Robolectric.buildActivity(mainAct.class).setup().get();
        main.service(null);
        // peek leaves the recorded intent in place for the get call on the next line.
        TestServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("pm_service", chat.getStringExtra("identify"));
        Robolectric.buildActivity(ChatActivity.class, chat).setup();

        main.service(null);
        customListAct list = Robolectric.buildActivity(customListAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // Clicking the first conversation row opens the chat with pm_service again.
        shadowOf(rows).performItemClick(0);
        assertEquals("pm_service", shadowOf(list).getNextStartedActivity().getStringExtra("identify"));
    }
}
