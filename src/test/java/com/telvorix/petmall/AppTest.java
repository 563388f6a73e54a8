/*
 * Robolectric tests for the splash screen and for leaving the app with two Back presses, run after
 * the test server is started. The splash test logs in to an existing server account, stores its
 * token next to a stale nickname, and expects the splash to refresh the profile, load the config
 * and open mainAct.
 */
package com.telvorix.petmall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.activity.mainAct;
import com.telvorix.petmall.activity.suggestAct;
import com.telvorix.petmall.activity.welComeAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and the double Back exit. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void splashLoadsProfileAndConfigThenOpensMain() throws Exception {
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        Map<String, String> login = new HashMap<>();
        // This phone, prefix and password belong to an account already on the server whose
        // nickname is "Anna".
        login.put("phone", "9161234567");
        login.put("prefix", "7");
        login.put("password", "123456");
        String token = HttpUtil.doPostObj("login", login).getJSONObject("user").getString("token");
        // The stale nickname is what shows that the splash fetched the profile again rather than
        // keeping the stored one.
        user.edit().putString("token", token).putString("nickname", "stale").commit();
        welComeAct splash = Robolectric.buildActivity(welComeAct.class).setup().get();
        TestServer.idleUntil(splash::isFinishing);
        assertEquals("Anna", user.getString("nickname", ""));
        assertTrue(BaseUtil.countryList.size() > 0);
        assertTrue(BaseUtil.platformPhone.length() > 0);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(mainAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        mainAct main = Robolectric.buildActivity(mainAct.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exitapp), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 seconds lets the first press expire, so the next press counts as a first
        // press again and leaves main open.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // A second activity opened before the exit press must be finished as well, so the exit
        // closes more than main.
        suggestAct other = Robolectric.buildActivity(suggestAct.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }
}
