/*
 * Robolectric tests for the pet detail, article, collect list and video screens against the test
 * server. The pet and article helpers build a screen and wait until its title is filled, which
 * means the first server reply has arrived. login registers a fresh account and stores only its
 * token, and that is enough for these screens to act as logged in. The tests rely on the server's
 * seeded items with ids 1 to 7 and their titles, prices, comments and replies. Messages and
 * comments use nanoTime in their text so that entries left by earlier runs do not match.
 */
package com.telvorix.petmall;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.activity.ImagePageActivity;
import com.telvorix.petmall.activity.LeaveMessageActivity;
import com.telvorix.petmall.activity.articleAct;
import com.telvorix.petmall.activity.collectListAct;
import com.telvorix.petmall.activity.loginAct;
import com.telvorix.petmall.activity.petInfoAct;
import com.telvorix.petmall.activity.petOrderConfirmAct;
import com.telvorix.petmall.activity.videoPlayerAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pet detail, the article, the collect list and the video. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** Registers a new user through the server and stores its token as loginAct would. */
    private static String login() throws Exception {
        // The "137" prefix plus nanoTime mod 100000000 gives a new phone on each call.
        String phone = "137" + (System.nanoTime() % 100000000L);
        String token = TestServer.register(phone, "password", "secret1", "nickname", "Tester").getString("token");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        return token;
    }

    private static boolean shows(View v, String text) {
        return find(v, text) != null;
    }

    /**
     * Unlike an exact match, this one accepts any TextView whose text contains the given string,
     * and it returns the first one found depth-first.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static petInfoAct pet(Intent intent) throws Exception {
        petInfoAct a = Robolectric.buildActivity(petInfoAct.class, intent).setup().get();
        // The title is empty until the detail request is answered, so callers get a filled screen;
        // comments can still arrive later.
        TestServer.idleUntil(() -> ((TextView) a.findViewById(R.id.title)).length() > 0);
        return a;
    }

    private static Intent petIntent(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), petInfoAct.class).putExtra("id", id);
    }

    /**
     * This takes the next started intent off the queue and returns its class name, or null when
     * nothing was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void petShowsServerDataAndMessagesWithReplies() throws Exception {
        petInfoAct a = pet(petIntent("1"));
        View root = a.getWindow().getDecorView();
        assertEquals("Golden Retriever puppy", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("¥6000.00", ((TextView) a.findViewById(R.id.price)).getText().toString());
        // Comments load after the title, so the test waits for the reply before checking the
        // message it answers.
        TestServer.idleUntil(() -> shows(root, "Yes, he is!"));
        assertTrue(shows(root, "Lovely puppy, is he still available?"));
        // the reply's text takes the rest of its row, most of the list's width
        assertTrue(find(root, "Yes, he is!").getWidth() > a.findViewById(R.id.commentList).getWidth() / 2);
        a.showImages(null);
        Intent images = shadowOf(a).getNextStartedActivity();
        ImagePageActivity page = Robolectric.buildActivity(ImagePageActivity.class, images).setup().get();
        // Pet 1 has two pictures, one page each.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void collectTogglesAndPetShowsInCollectListUnderToday() throws Exception {
        petInfoAct a = pet(petIntent("5"));
        Button collect = (Button) a.findViewById(R.id.collect);
        collect.performClick();
        // While logged out, the click opens loginAct. login() then stores a token while the screen
        // stays open, so the second click is sent to the server.
        assertEquals(loginAct.class.getName(), next(a));
        login();
        collect.performClick();
        TestServer.idleUntil(() -> collect.getText().toString().equals(a.getString(R.string.detail_collected)));

        collectListAct list = Robolectric.buildActivity(collectListAct.class).setup().get();
        ListView groups = (ListView) list.findViewById(R.id.trackList);
        // A fresh account has collected only pet 5, so there is exactly one date group.
        TestServer.idleUntil(() -> groups.getAdapter().getCount() == 1);
        View group = groups.getAdapter().getView(0, null, groups);
        // The group is labelled with today's date in ISO form, for example 2024-03-05.
        assertEquals(LocalDate.now().toString(), ((TextView) group.findViewById(R.id.date)).getText().toString());
        ListView pets = (ListView) group.findViewById(R.id.petList);
        assertEquals("5", ((JSONObject) pets.getAdapter().getItem(0)).getString("id"));

        // A third click removes the pet from the collection and puts the original label back.
        collect.performClick();
        TestServer.idleUntil(() -> collect.getText().toString().equals(a.getString(R.string.detail_collect)));
    }

    @Test
    public void messageAndReplyShowOnThePetPage() throws Exception {
        login();
        petInfoAct a = pet(petIntent("7"));
        a.comment(null);
        Intent leave = shadowOf(a).getNextStartedActivity();
        LeaveMessageActivity m = Robolectric.buildActivity(LeaveMessageActivity.class, leave).setup().get();
        m.send(null);
        // An empty message is refused locally with a toast.
        assertEquals(m.getString(R.string.detail_message_empty), ShadowToast.getTextOfLatestToast());
        String text = "Chirpy " + System.nanoTime();
        ((EditText) m.findViewById(R.id.content)).setText(text);
        m.send(null);
        TestServer.idleUntil(m::isFinishing);

        // A new detail screen is built so the message is read back from the server rather than
        // from the sending screen.
        petInfoAct b = pet(petIntent("7"));
        TestServer.idleUntil(() -> shows(b.getWindow().getDecorView(), text));
        ((RecyclerView) b.findViewById(R.id.commentList)).getChildAt(0).performClick();
        LeaveMessageActivity r = Robolectric.buildActivity(LeaveMessageActivity.class,
                shadowOf(b).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, r.findViewById(R.id.star).getVisibility());
        ((EditText) r.findViewById(R.id.content)).setText("Re " + text);
        r.send(null);
        TestServer.idleUntil(r::isFinishing);
        // The reply is checked the same way, on a third screen loaded from the server.
        petInfoAct c = pet(petIntent("7"));
        TestServer.idleUntil(() -> shows(c.getWindow().getDecorView(), "Re " + text));
    }

    @Test
    public void buyNeedsLoginThenOpensOrderConfirm() throws Exception {
        petInfoAct a = pet(petIntent("1"));
        a.findViewById(R.id.buy).performClick();
        assertEquals(loginAct.class.getName(), next(a));
        login();
        a.findViewById(R.id.buy).performClick();
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(petOrderConfirmAct.class.getName(), order.getComponent().getClassName());
        // The order screen receives the pet's id.
        assertEquals("1", order.getStringExtra("id"));
    }

    @Test
    public void flashSalePetNotOnSaleCannotBeBought() throws Exception {
        login();
        // These extras make the screen treat pet 3 as a flash sale that has not started; the
        // button shows the status name and stays disabled.
        petInfoAct a = pet(petIntent("3").putExtra("type", "secKill")
                .putExtra("secKillStatus", "2").putExtra("statusName", "Coming soon"));
        Button buy = (Button) a.findViewById(R.id.buy);
        assertEquals("Coming soon", buy.getText().toString());
        assertFalse(buy.isEnabled());
        buy.performClick();
        // The disabled button starts nothing when clicked.
        assertNull(next(a));
    }

    private static articleAct article(String id) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), articleAct.class).putExtra("id", id);
        articleAct a = Robolectric.buildActivity(articleAct.class, i).setup().get();
        TestServer.idleUntil(() -> ((TextView) a.findViewById(R.id.title)).length() > 0);
        return a;
    }

    private static ListView comments(Activity a) {
        return (ListView) a.findViewById(R.id.commentList);
    }

    private static JSONObject top(ListView list) {
        // An empty list gives an empty object, so optString and optJSONArray return defaults
        // instead of throwing while a wait is polling.
        return list.getAdapter().getCount() == 0 ? new JSONObject() : (JSONObject) list.getAdapter().getItem(0);
    }

    @Test
    public void articleShowsCommentsWithRepliesAndShares() throws Exception {
        articleAct a = article("1");
        assertEquals("How to feed a puppy", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ListView list = comments(a);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds the seeded comment, and its reply is drawn inside the same row.
        View oldest = list.getAdapter().getView(1, null, list);
        assertTrue(shows(oldest, "Very helpful, thanks."));
        assertTrue(shows(oldest, "Glad it helps"));
        a.share(null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the article's web path and id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/index/index/article?id=1"));
    }

    @Test
    public void secondLikeTakesTheLikeBack() throws Exception {
        login();
        articleAct a = article("2");
        TextView like = (TextView) a.findViewById(R.id.like);
        int n = Integer.parseInt(like.getText().toString());
        a.like(null);
        TestServer.idleUntil(() -> like.getText().toString().equals(String.valueOf(n + 1)));
        // A second article screen loaded from the server shows the liked icon, so the like was
        // stored.
        ImageView liked = (ImageView) article("2").findViewById(R.id.likeimg);
        assertEquals(R.drawable.like_on, shadowOf(liked.getDrawable()).getCreatedFromResId());
        a.like(null);
        // Liking again takes the like back, so the count returns to n.
        TestServer.idleUntil(() -> like.getText().toString().equals(String.valueOf(n)));
    }

    @Test
    public void sentCommentGoesOnTopAndReplyReplacesItsParent() throws Exception {
        login();
        articleAct a = article("3");
        ListView list = comments(a);
        int count = list.getAdapter().getCount();
        EditText replay = (EditText) a.findViewById(R.id.replay);
        String text = "First " + System.nanoTime();
        replay.setText(text);
        a.send(null);
        TestServer.idleUntil(() -> top(list).optString("content").equals(text));

        list.getAdapter().getView(0, null, list).performClick();
        // Clicking the top comment prefills "@" plus the author's nickname; "Tester" is the
        // nickname login() registers.
        assertEquals("@Tester ", replay.getText().toString());
        replay.append("thanks");
        a.send(null);
        // The reply is nested in the top comment's item array rather than added as a row, so the
        // list grows by one only, for the first comment.
        TestServer.idleUntil(() -> top(list).optJSONArray("item").length() == 1);
        assertEquals(count + 1, list.getAdapter().getCount());
        assertTrue(shows(list.getAdapter().getView(0, null, list), "@Tester thanks"));
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownReloads() throws Exception {
        String token = login();
        // Eleven comments are sent over HTTP while the first page shows ten, so exactly one is
        // left for the next page.
        for (int i = 0; i < 11; i++) {
            Map<String, String> p = new HashMap<>();
            p.put("id", "4");
            p.put("type", "article");
            p.put("token", token);
            p.put("content", "c" + i);
            HttpUtil.doPostObj("sendComment", p);
        }
        articleAct a = article("4");
        ListView list = comments(a);
        assertEquals(10, list.getAdapter().getCount());
        ViewGroup pull = (ViewGroup) a.findViewById(R.id.refresh_view);
        // The pull layout's second child is the scrolling content, which only has a height once
        // layout has run.
        ScrollView scroll = (ScrollView) pull.getChildAt(1);
        TestServer.idleUntil(() -> scroll.getHeight() > 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // A drag upward from y 300 to 60 at the bottom asks for the next page.
        WidgetsTest.drag(pull, 100, 300, 100, 60);
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 11);
        // a pull down at the top reloads: a comment sent since shows on top
        TestServer.post("sendComment", "id", "4", "type", "article", "token", token, "content", "late");
        scroll.scrollTo(0, 0);
        // With the view scrolled to the top, a drag downward reloads the first page, so "late",
        // sent after the page loaded, comes first.
        WidgetsTest.drag(pull, 100, 60, 100, 400);
        TestServer.idleUntil(() -> top(list).optString("content").equals("late"));
    }

    @Test
    public void videoPlaysTheUrlAndDownloadsIt() {
        String url = "http://127.0.0.1:9/v.mp4";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), videoPlayerAct.class).putExtra("video", url);
        videoPlayerAct v = Robolectric.buildActivity(videoPlayerAct.class, i).setup().get();
        ViewGroup player = (ViewGroup) v.findViewById(R.id.player);
        ((cn.jzvd.JZVideoPlayer) player).thumbImageView.performClick();
        assertEquals(url, shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
        v.downloadVideo(null);
        DownloadManager dm = (DownloadManager) v.getSystemService(Context.DOWNLOAD_SERVICE);
        // Downloading queues exactly one DownloadManager request, for the same URL that was
        // played.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }
}
