/*
 * Drives the main tab screen, the home list, search and the flash-sale list in Robolectric against
 * TestServer, and checks what each screen shows against what the same server returns to a direct
 * HttpUtil call. Every test first starts the server and loads the config. It then builds an
 * activity and polls with TestServer.idleUntil until the adapter holds the expected rows, before
 * it clicks views and checks started intents, shown text or stored preferences. The helpers read
 * one key out of every adapter row (col), the ids out of a server answer (ids) and a TextView's
 * text out of a row (text). started consumes the next launched intent, so successive calls check
 * successive launches in order.
 */
package com.telvorix.petmall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.activity.articleAct;
import com.telvorix.petmall.activity.homeAct;
import com.telvorix.petmall.activity.loginAct;
import com.telvorix.petmall.activity.mainAct;
import com.telvorix.petmall.activity.petInfoAct;
import com.telvorix.petmall.activity.releasePetAct;
import com.telvorix.petmall.activity.searchAct;
import com.telvorix.petmall.activity.seckillListAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, home, search and the flash sale. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be up before the getConfig request below goes out. BaseUtil is set up
        // from that answer's data object, and the category test later indexes
        // BaseUtil.homeCategoryData.
        TestServer.start();
        BaseUtil.Language = "en";
        // A failed request makes doPostObj return null (see HttpUtilTest), so if the server did
        // not start, this line throws and every test in the class fails in setup.
        BaseUtil.Init(HttpUtil.doPostObj("getConfig").getJSONObject("data"));
    }

    /**
     * The token and nickname are committed synchronously before the activity is built, so its
     * setup already sees them. An empty token is how these tests model a logged-out user.
     */
    private static mainAct main(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("nickname", "Kitty Lover").commit();
        return Robolectric.buildActivity(mainAct.class).setup().get();
    }

    private static Intent started(Activity activity, Class<?> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue. If nothing was
        // launched, the intent is null and getComponent throws, which fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The values of key in the list's rows. */
    private static List<String> col(AdapterView<?> list, String key) {
        List<String> out = new ArrayList<>();
        // The adapter null check runs on every pass, so a list with no adapter yet gives an empty
        // list instead of throwing, and idleUntil can poll it before the first load lands. Every
        // row must be a JSONObject, and optString turns a missing key into "".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((JSONObject) list.getAdapter().getItem(i)).optString(key));
        }
        return out;
    }

    /**
     * Keeps the order of the answer's data array. An answer without a data array throws at
     * data.length().
     */
    private static List<String> ids(JSONObject answer) {
        List<String> out = new ArrayList<>();
        JSONArray data = answer.optJSONArray("data");
        for (int i = 0; i < data.length(); i++) out.add(data.optJSONObject(i).optString("id"));
        return out;
    }

    private static String text(View row, int id) {
        // If the row has no view with this id, findViewById returns null and the call throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * With an empty token, the drawer's nickname field shows the login label, and both the collect
     * action and the Release tab send the user to loginAct.
     */
    @Test
    public void loggedOutCollectAndReleaseOpenLoginAndHomeStays() {
        mainAct main = main("");
        assertEquals(main.getString(R.string.loginin), text(main.getWindow().getDecorView(), R.id.nickname));
        main.collect(null);
        started(main, loginAct.class);
        // The second started() call needs a second intent, so the tab change itself must launch
        // login, apart from the earlier collect call. Afterwards the tab host has to be back on
        // Home.
        main.getTabHost().setCurrentTabByTag("Release");
        started(main, loginAct.class);
        assertEquals("Home", main.getTabHost().getCurrentTabTag());
    }

    /**
     * With a token set, the same tab change opens releasePetAct instead, and the drawer shows the
     * stored nickname.
     */
    @Test
    public void loggedInReleaseOpensReleaseAndDrawerShowsNickname() {
        mainAct main = main("some-token");
        assertEquals("Kitty Lover", text(main.getWindow().getDecorView(), R.id.nickname));
        main.getTabHost().setCurrentTabByTag("Release");
        started(main, releasePetAct.class);
        assertEquals("Home", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void homeListsPetsByCategorySortAndCurrency() throws Exception {
        homeAct home = Robolectric.buildActivity(homeAct.class).setup().get();
        ListView pets = home.findViewById(R.id.petList);
        Map<String, String> map = new HashMap<>();
        // Only sort=new is sent and there is no category or page, so the expected ids are the
        // server's first page in newest order. The screen's first load must match them exactly, in
        // order.
        map.put("sort", "new");
        List<String> expected = ids(HttpUtil.doPostObj("getHomePetList", map));
        TestServer.idleUntil(() -> col(pets, "id").equals(expected));
        View row = pets.getAdapter().getView(0, null, pets);
        JSONObject first = (JSONObject) pets.getAdapter().getItem(0);
        assertEquals(first.getString("title"), text(row, R.id.title));
        // Before any currency is chosen, prices carry the yuan sign.
        assertEquals("¥" + first.getString("price"), text(row, R.id.price));

        ((AdapterView<?>) home.findViewById(R.id.categoryList)).performItemClick(null, 1, 1);
        // Position 1 of the category list is the second entry of homeCategoryData, and every row's
        // category must then equal that entry's name.
        String dogs = BaseUtil.homeCategoryData.getJSONObject(1).getString("name");
        TestServer.idleUntil(() -> col(pets, "category").equals(Collections.nCopies(pets.getCount(), dogs)));

        ((AdapterView<?>) home.findViewById(R.id.sortList)).performItemClick(null, 1, 1);
        // Position 1 of the sort list must give ascending prices: 10, 12, 9 fails at i=2 because
        // 12 > 9. The category check is repeated, so a new sort has to keep the dog filter.
        TestServer.idleUntil(() -> {
            List<String> prices = col(pets, "price");
            for (int i = 1; i < prices.size(); i++) {
                if (Double.parseDouble(prices.get(i - 1)) > Double.parseDouble(prices.get(i))) return false;
            }
            return col(pets, "category").equals(Collections.nCopies(pets.getCount(), dogs));
        });

        home.findViewById(R.id.exChange).performClick();
        // The currency button opens a popup that is read from the application shadow. Item 1 of
        // its list must switch prices to dollars and store USD under exChange in the user
        // preferences.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        TestServer.idleUntil(() -> col(pets, "symbol").contains("$"));
        assertEquals("USD", home.getSharedPreferences("user", Context.MODE_PRIVATE).getString("exChange", ""));
        assertTrue(text(pets.getAdapter().getView(0, null, pets), R.id.price).startsWith("$"));
    }

    @Test
    public void homeLoadMoreAppendsTheNextPage() throws Exception {
        // The expected ids are the first page (no page key) followed by page=1, so onLoadMore must
        // append the next page rather than replace the list.
        homeAct home = Robolectric.buildActivity(homeAct.class).setup().get();
        ListView pets = home.findViewById(R.id.petList);
        Map<String, String> map = new HashMap<>();
        map.put("sort", "new");
        List<String> expected = ids(HttpUtil.doPostObj("getHomePetList", map));
        map.put("page", "1");
        expected.addAll(ids(HttpUtil.doPostObj("getHomePetList", map)));
        // Waiting for the first page before loading more keeps the two requests from overlapping.
        TestServer.idleUntil(() -> pets.getCount() > 0);
        home.onLoadMore(home.findViewById(R.id.refresh_view));
        TestServer.idleUntil(() -> col(pets, "id").equals(expected));
    }

    @Test
    public void homeSearchBoxFlashSaleAndMenu() throws Exception {
        // mainAct is built first because the drawer checked below belongs to it, not to homeAct.
        mainAct main = main("");
        homeAct home = Robolectric.buildActivity(homeAct.class).setup().get();
        ListView pets = home.findViewById(R.id.petList);
        AdapterView<?> secKill = home.findViewById(R.id.secKillList);
        // Both the pet list and the flash-sale strip must have loaded before any clicks.
        TestServer.idleUntil(() -> pets.getCount() > 0 && secKill.getAdapter() != null && secKill.getAdapter().getCount() > 0);
        EditText keyword = home.findViewById(R.id.keyword);
        // Only the key-up of Enter is dispatched. An empty keyword must give the keyword hint
        // toast and launch nothing, while "corgi" must launch searchAct with that keyword as an
        // extra.
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        keyword.dispatchKeyEvent(enter);
        assertEquals(home.getString(R.string.keyword), ShadowToast.getTextOfLatestToast());
        keyword.setText("corgi");
        keyword.dispatchKeyEvent(enter);
        assertEquals("corgi", started(home, searchAct.class).getStringExtra("keyword"));

        // Tapping the first flash-sale item opens the flash-sale list screen.
        secKill.performItemClick(null, 0, 0);
        started(home, seckillListAct.class);

        home.findViewById(R.id.menu).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer slides over time. Idling a second runs the slide, and the final idle runs
        // whatever that last frame posts; only after that does isDrawerOpen report the end state.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the slide
        shadowOf(main.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // toHome has to close the drawer, which is settled by the same three steps, and leave the
        // Home tab selected.
        main.toHome(null);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(main.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("Home", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void searchListsBothKindsAndMoreAppendsUntilShort() throws Exception {
        // For "axolotl", each list first shows 3 rows with its More button visible. A More click
        // appends the next batch and hides the button once a batch comes back short: one more pet
        // makes 4, while the articles stay at 3.
        searchAct search = Robolectric.buildActivity(searchAct.class, new Intent().putExtra("keyword", "axolotl")).setup().get();
        ListView pets = search.findViewById(R.id.petList);
        ListView articles = search.findViewById(R.id.articleList);
        View petMore = search.findViewById(R.id.petMore);
        View articleMore = search.findViewById(R.id.articleMore);
        TestServer.idleUntil(() -> pets.getAdapter() != null && articles.getAdapter() != null);
        assertEquals(3, pets.getCount());
        assertEquals(3, articles.getCount());
        assertEquals(View.VISIBLE, petMore.getVisibility());
        assertEquals(View.VISIBLE, articleMore.getVisibility());

        petMore.performClick();
        TestServer.idleUntil(() -> pets.getCount() == 4);
        assertEquals(View.GONE, petMore.getVisibility());
        articleMore.performClick();
        TestServer.idleUntil(() -> articleMore.getVisibility() == View.GONE);
        assertEquals(3, articles.getCount());
        WidgetsTest.assertRecycledRowShows(articles.getAdapter(), articles, 0, 1);

        // Position 3 is the pet that More appended, and its id must be passed to petInfoAct as the
        // id extra.
        pets.performItemClick(null, 3, 3);
        assertEquals(col(pets, "id").get(3), started(search, petInfoAct.class).getStringExtra("id"));
        articles.performItemClick(null, 0, 0);
        started(search, articleAct.class);
        // "care" finds four articles and no pet: More adds the fourth
        searchAct noPets = Robolectric.buildActivity(searchAct.class, new Intent().putExtra("keyword", "care")).setup().get();
        ListView careArticles = noPets.findViewById(R.id.articleList);
        TestServer.idleUntil(() -> careArticles.getAdapter() != null && careArticles.getCount() == 3);
        // When the keyword finds no pets, the whole pet panel is hidden while the articles still
        // load and page.
        assertEquals(View.GONE, noPets.findViewById(R.id.petPanel).getVisibility());
        noPets.findViewById(R.id.articleMore).performClick();
        TestServer.idleUntil(() -> careArticles.getCount() == 4);
    }

    @Test
    public void searchWithNoResultShowsSearchnone() throws Exception {
        // A keyword with no pets and no articles must show the searchnone view and hide the result
        // view.
        searchAct search = Robolectric.buildActivity(searchAct.class, new Intent().putExtra("keyword", "no-such-pet")).setup().get();
        View none = search.findViewById(R.id.searchnone);
        TestServer.idleUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.searchresult).getVisibility());
    }

    @Test
    public void seckillListsSessionCountsDownAndSwitchesDate() throws Exception {
        // The remaining seconds are read before the screen loads, so the countdown the screen
        // shows can only equal this value or be below it.
        JSONObject dates = HttpUtil.doPostObj("getSecKillDate").getJSONObject("data");
        int left = dates.getJSONObject("currentSecKill").getInt("time");
        // The live threads are recorded before the screen starts and are compared by
        // TestServer.assertTimersStopped after destroy.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<seckillListAct> screen = Robolectric.buildActivity(seckillListAct.class).setup();
        seckillListAct sec = screen.get();
        ListView pets = sec.findViewById(R.id.listView1);
        AdapterView<?> dateList = sec.findViewById(R.id.dateList);
        TextView hour = sec.findViewById(R.id.hour);
        List<String> current = ids(HttpUtil.doPostObj("getSecKillPetList"));
        TestServer.idleUntil(() -> col(pets, "id").equals(current) && hour.length() > 0);
        // Converts the shown hours, minutes and seconds back to seconds; 01:02:03 gives 3600 + 120
        // + 3 = 3723. The assertion lets the countdown run up to 5 seconds below left, never above
        // it.
        int shown = Integer.parseInt(hour.getText().toString()) * 3600
                + Integer.parseInt(text(sec.getWindow().getDecorView(), R.id.minute)) * 60
                + Integer.parseInt(text(sec.getWindow().getDecorView(), R.id.second));
        assertTrue(left - shown >= 0 && left - shown <= 5);

        // Choosing the last date must load that date's pets, move isCurrent from entry 0 to that
        // entry, and give its date cell the theme colour.
        int last = dates.getJSONArray("secKillList").length() - 1;
        String date = dates.getJSONArray("secKillList").getJSONObject(last).getString("date");
        Map<String, String> map = new HashMap<>();
        map.put("date", date);
        List<String> other = ids(HttpUtil.doPostObj("getSecKillPetList", map));
        dateList.performItemClick(null, last, last);
        TestServer.idleUntil(() -> col(pets, "id").equals(other));
        assertEquals("0", col(dateList, "isCurrent").get(0));
        assertEquals("1", col(dateList, "isCurrent").get(last));
        View cell = dateList.getAdapter().getView(last, null, dateList);
        assertEquals(sec.getResources().getColor(R.color.theme), ((ColorDrawable) cell.findViewById(R.id.date).getBackground()).getColor());

        // A flash-sale pet opens petInfoAct with its id and type "secKill".
        pets.performItemClick(null, 0, 0);
        Intent intent = started(sec, petInfoAct.class);
        assertEquals(other.get(0), intent.getStringExtra("id"));
        assertEquals("secKill", intent.getStringExtra("type"));
        // pause, stop and destroy go through the controller in lifecycle order, so the screen's
        // countdown gets its full teardown before the thread check.
        screen.pause().stop().destroy();
        TestServer.assertTimersStopped(before);
    }
}
