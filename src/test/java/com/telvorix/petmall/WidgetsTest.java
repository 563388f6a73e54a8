/*
 * Tests the shared widgets through the screens and adapters that use them, with touches built from
 * MotionEvents. touch makes one event, drag and tap build gestures from it, and tap idles the
 * looper so posted handlers run. withText finds a view by its exact text. assertRecycledRowShows,
 * which ReleaseTest uses too, compares a view tree's kinds, ids, visibilities and texts, as
 * flattened by shown. This checks that rebinding a recycled row leaves nothing from the row it
 * showed before.
 */
package com.telvorix.petmall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvorix.common.album.ShowAllPictureActivity;
import com.telvorix.common.util.FileCache;
import com.telvorix.common.util.FileManager;
import com.telvorix.common.util.HorizontalListView;
import com.telvorix.petmall.activity.registerAct;
import com.telvorix.petmall.activity.seckillListAct;
import com.telvorix.petmall.activity.testAct;
import com.telvorix.petmall.adapter.addressAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common widgets through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Only the server is needed. The tests that load data reach it without a login.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * The down time and event time are the same, and the event is recycled once it has been
     * dispatched.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Ten evenly spaced moves lie between the down and the up. For a drag from x 1060 to x 20,
     * each move steps 104 pixels left.
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Row pos drawn into the recycled view of row other shows what row pos drawn fresh shows. */
    static void assertRecycledRowShows(Adapter adapter, ViewGroup parent, int pos, int other) {
        // Row pos is drawn once with a new view and once into the view first drawn for row other.
        // A text or visibility that the adapter fails to reset would make the two strings differ.
        assertEquals(shown(adapter.getView(pos, null, parent)), shown(adapter.getView(pos, adapter.getView(other, null, parent), parent)));
    }

    /** The view tree's kinds, ids, visibilities and texts. */
    private static String shown(View v) {
        // The id and the visibility are appended as numbers, and each child is wrapped in
        // parentheses, so a view moved between levels also changes the string.
        StringBuilder s = new StringBuilder(v.getClass().getSimpleName()).append(v.getId()).append(v.getVisibility());
        if (v instanceof TextView) s.append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append('(').append(shown(((ViewGroup) v).getChildAt(i))).append(')');
        return s.toString();
    }

    /**
     * Down and up at the same point make a click. Idling afterwards runs what the click posted.
     */
    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first view whose text equals the given text exactly,
     * or null.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Picking the woman item must write that same text into the sex field and dismiss the sheet.
     */
    @Test
    public void sexSheetNumbersItemsFromOne() {
        registerAct act = Robolectric.buildActivity(registerAct.class).setup().get();
        act.getSex(null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        String woman = act.getString(R.string.sex_woman);
        withText(sheet.getWindow().getDecorView(), woman).performClick();
        assertEquals(woman, ((EditText) act.findViewById(R.id.sex)).getText().toString());
        assertFalse(sheet.isShowing());
    }

    /**
     * The row's child 1 is the delete menu, hidden to the right. A tap 10 px from the right edge
     * must hit the content before the swipe and the delete menu after it. The listener gets the
     * name "del" joined to the position.
     */
    @Test
    public void addressRowSwipedLeftShowsDelete() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        addressAdapter adapter = new addressAdapter(host, new JSONArray(
                "[{\"name\":\"Ann\",\"phone\":\"5550100\",\"country\":\"NZ\",\"address\":\"1 Quay St\",\"isDefault\":\"1\"}]"));
        final String[] sub = {null};
        adapter.setsubClickListener((s, position) -> sub[0] = s + position);
        ListView list = new ListView(host);
        list.setAdapter(adapter);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        View menu = row.getChildAt(1);
        float w = list.getWidth(), y = row.getHeight() / 2f;
        tap(list, w - 10, y);
        assertNotEquals("del0", sub[0]); // hidden: the tap lands on the content

        // Dragging from near the right edge to x 20 swipes the row left. The 500 ms of looper time
        // let the open animation finish.
        drag(list, w - 20, y, 20, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A fully open row has scrolled left by exactly the menu's width.
        assertTrue(menu.getWidth() > 0 && row.getScrollX() == menu.getWidth());
        tap(list, w - 10, y);
        assertEquals("del0", sub[0]);
    }

    /**
     * Waits until the date strip has three laid-out dates and the pet list has an adapter, then
     * taps the third date. The list must reload with only that date's pet.
     */
    @Test
    public void dateStripTapLoadsThatDatesPets() throws Exception {
        seckillListAct act = Robolectric.buildActivity(seckillListAct.class).setup().get();
        final HorizontalListView dates = (HorizontalListView) act.findViewById(R.id.dateList);
        final ListView pets = (ListView) act.findViewById(R.id.listView1);
        TestServer.idleUntil(() -> dates.getChildCount() == 3 && dates.getChildAt(2).getWidth() > 0 && pets.getAdapter() != null);
        View third = dates.getChildAt(2);
        // Child positions are in content coordinates, so the strip's scroll is subtracted to turn
        // the centre of the third date into a point inside the strip.
        tap(dates, third.getLeft() - dates.getScrollX() + third.getWidth() / 2f, third.getHeight() / 2f);
        // the last flash-sale date (tomorrow) has the one pet with id 3
        TestServer.idleUntil(() -> pets.getAdapter().getCount() == 1
                && "3".equals(((JSONObject) pets.getAdapter().getItem(0)).optString("id")));
    }

    /**
     * Puts six pictures in Pictures and ticks all six in the album, which is limited to 5 picks.
     * The sixth tick is refused. Unticking p1 frees a place, so p5 can then be ticked, and the
     * album must return 0, 2, 3, 4, 5.
     */
    @Test
    public void albumReturnsTickedPathsUpToImgsize() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 6; i++) {
            File f = new File(dir, "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
            // p0 gets 10,000,000 ms and p5 gets 5,000,000 ms, so the album sorts them newest first
            // from p0 to p5, and grid position i is file pi.
            f.setLastModified(1000000L * (10 - i)); // p0 newest, first in the grid
        }
        testAct test = Robolectric.buildActivity(testAct.class).setup().get();
        test.findViewById(R.id.button1).performClick();
        Intent open = shadowOf(test).getNextStartedActivity();
        ShowAllPictureActivity album = Robolectric.buildActivity(ShowAllPictureActivity.class, open).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        // The position and id passed are the same, and no item view is needed for the album's
        // click handler.
        for (int i = 0; i < 6; i++) grid.performItemClick(null, i, i);
        grid.performItemClick(null, 1, 1); // untick p1, then p5 fits
        grid.performItemClick(null, 5, 5);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        ArrayList<CharSequence> got = shadowOf(album).getResultIntent().getCharSequenceArrayListExtra("selectImg");
        ArrayList<String> want = new ArrayList<>();
        for (int i : new int[] {0, 2, 3, 4, 5}) want.add(new File(dir, "p" + i + ".png").getPath());
        assertEquals(want.toString(), got.toString());
    }

    /**
     * The save path depends only on the URL: two FileCache instances give the same path for one
     * URL and different paths for different URLs. All paths lie in FileManager's save folder,
     * which exists as a directory.
     */
    @Test
    public void fileCacheGivesOnePathPerId() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String path = new FileCache(host).getSavePath("http://x/a.png");
        assertEquals(path, new FileCache(host).getSavePath("http://x/a.png"));
        assertNotEquals(path, new FileCache(host).getSavePath("http://x/b.png"));
        assertTrue(path.startsWith(FileManager.getSaveFilePath()) && new File(FileManager.getSaveFilePath()).isDirectory());
    }
}
