/*
 * Robolectric tests that drive pet release, the user's pet list, pet editing and the upload test
 * screen against the local test server, then check both the screens and the server's stored data.
 * Each test first logs in a new user with login(), which keeps the token in the "user"
 * preferences. It builds the screen and answers its sheets and dialogs through pick() and
 * ShadowDialog. TestServer.idleUntil runs the main looper until the worker threads' answers
 * arrive. The server must be running and BaseUtil initialised, as setUp does, before any screen is
 * built.
 */
package com.telvorix.petmall;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.HorizontalListView;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.activity.editPetAct;
import com.telvorix.petmall.activity.releasePetAct;
import com.telvorix.petmall.activity.testAct;
import com.telvorix.petmall.activity.userActivity;
import com.yuyh.library.imgsel.ISListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static com.telvorix.petmall.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Releasing a pet, managing my pets and the upload test screen. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

    /**
     * TestServer.start returns at once after its first call, so only the first test starts the
     * server process. The config from getConfig is loaded again for every test, before any
     * activity is built.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        BaseUtil.Init(HttpUtil.doPostObj("getConfig").getJSONObject("data"));
    }

    /**
     * Fills the release form for a dog, adds two pictures and removes the first, submits, and
     * reads the pet back from the server. This checks that the title, sex, birthday and remaining
     * picture reach it unchanged.
     */
    @Test
    public void releaseSubmitsTheFilledForm() throws Exception {
        // A new user has no pets, so after submitting, entry 0 of getMyPetList can only be the pet
        // released here.
        String token = login();
        releasePetAct act = Robolectric.buildActivity(releasePetAct.class).setup().get();
        // The category sheet is already showing once the screen is set up. The chosen category
        // decides the form: "Dogs" gives 9 rows, while "Birds" gives 5.
        pick("Dogs");
        ListView form = act.findViewById(R.id.listview);
        // The rows are read by position from here on: 0 is the title, 2 the sex selector, 4 the
        // birthday, 7 the picture strip.
        TestServer.idleUntil(() -> form.getChildCount() == 9);
        ((EditText) form.getChildAt(0).findViewById(R.id.city)).setText("Beagle");
        // The sex selector opens another sheet, which the next pick answers.
        form.getChildAt(2).findViewById(R.id.selectpanel).performClick();
        pick("Female");
        form.getChildAt(4).findViewById(R.id.selectpanel).performClick();
        // The birthday selector opens a DatePickerDialog, the newest dialog at this point.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MARCH is 2 because months count from 0, yet the server must store "2024-03-05".
        // This checks that the screen adds 1 to the month.
        date.updateDate(2024, Calendar.MARCH, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // two pictures through the album stand-in, then the first is removed again
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The two 8x8 PNGs are written to public Pictures, where the album lists them as its first
        // two entries.
        picture(new File(dir, "a.png"));
        picture(new File(dir, "b.png"));
        // With no pictures yet, tile 0 is the only tile, and tapping its image opens the source
        // sheet.
        tile(form, 7, R.id.picarr, 0).findViewById(R.id.img).performClick();
        pick("Album");
        // The album is started for a result, so the test builds the album activity from that same
        // intent and later hands its result back by hand.
        IntentForResult album = shadowOf(act).getNextStartedActivityForResult();
        ISListActivity list = Robolectric.buildActivity(ISListActivity.class, album.intent).setup().get();
        // Inside the album's root view, child 1 is the list of pictures and child 2 is the control
        // that returns the ticked items.
        ViewGroup root = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(1)).setItemChecked(0, true);
        ((ListView) root.getChildAt(1)).setItemChecked(1, true);
        root.getChildAt(2).performClick();
        // Feeding the album's result intent to the release screen starts the uploads, just as
        // returning from the album would.
        shadowOf(act).receiveResult(album.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Each upload that finishes appends its server path to "picture", comma separated. Two
        // parts means both answers have arrived.
        TestServer.idleUntil(() -> releasePetAct.getData("picture").split(",").length == 2);
        // The second path is kept because deleting tile 0 must leave exactly this one.
        String kept = releasePetAct.getData("picture").split(",")[1];
        // Lets the posted adapter refreshes run before the strip is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalListView pictures = form.getChildAt(7).findViewById(R.id.picarr);
        // Three tiles: the two pictures plus one extra tile.
        assertEquals(3, pictures.getAdapter().getCount());
        WidgetsTest.assertRecycledRowShows(pictures.getAdapter(), pictures, 0, 2);
        WidgetsTest.assertRecycledRowShows(form.getAdapter(), form, 0, 2);
        // Tile 0 now shows the first uploaded picture, so its delete control removes that
        // picture's path.
        tile(form, 7, R.id.picarr, 0).findViewById(R.id.delpic).performClick();
        // Equality with the kept path alone also shows that no comma is left over.
        assertEquals(kept, releasePetAct.getData("picture"));
        assertEquals("Beagle", releasePetAct.getData("title"));

        // The release screen finishes itself with RESULT_OK only after the server accepts the
        // release.
        act.submit(null);
        TestServer.idleUntil(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        String id = post("getMyPetList", "token", token).getJSONArray("data").getJSONObject(0).getString("id");
        // getPetEditInfo answers with a list of {key, value} pairs, which values() turns into a
        // map.
        Map<String, String> pet = values(post("getPetEditInfo", "token", token, "id", id).getJSONArray("data"));
        assertEquals("Beagle", pet.get("title"));
        assertEquals("Female", pet.get("sex"));
        assertEquals("2024-03-05", pet.get("birthday"));
        assertEquals(kept, pet.get("picture"));
    }

    /**
     * Picks "Birds", whose form has the video strip at row 4, and returns a small file from the
     * video chooser. After the upload, the strip's item 0 must be the server's video path, and
     * that path with ".png" added must be served as a PNG thumbnail.
     */
    @Test
    public void videoIsUploadedAndShownByItsThumbnail() throws Exception {
        login();
        releasePetAct act = Robolectric.buildActivity(releasePetAct.class).setup().get();
        pick("Birds");
        ListView form = act.findViewById(R.id.listview);
        TestServer.idleUntil(() -> form.getChildCount() == 5);
        tile(form, 4, R.id.videoarr, 0).findViewById(R.id.img).performClick();
        IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
        // Request code 3 is the one the screen uses for the video chooser, so a picture request is
        // not mistaken for it.
        assertEquals(3, chooser.requestCode);
        File video = new File(act.getCacheDir(), "clip.mp4");
        new FileOutputStream(video).write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // "video" stays empty until the upload's answer arrives.
        TestServer.idleUntil(() -> !releasePetAct.getData("video").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalListView strip = form.getChildAt(4).findViewById(R.id.videoarr);
        ListAdapter videos = strip.getAdapter();
        assertEquals(releasePetAct.getData("video"), videos.getItem(0));
        WidgetsTest.assertRecycledRowShows(videos, strip, 0, 1);
        // The thumbnail URL is the video URL with ".png" appended, so item 0 must be a full URL
        // for new URL to accept it.
        HttpURLConnection thumb = (HttpURLConnection) new URL(videos.getItem(0) + ".png").openConnection();
        assertEquals("image/png", thumb.getContentType());
    }

    /**
     * Releases a pet with a video directly on the server, opens it from the user screen, renames
     * it in the edit form, and expects the user screen to show the new title.
     */
    @Test
    public void editedTitleShowsInMyPets() throws Exception {
        String token = login();
        // The video is given so that the edit form has a video row, row 4, to check for recycling.
        post("releasePet", "token", token, "categoryId", "3", "title", "Parrot", "video", "img/v1.mp4");
        ActivityController<userActivity> userScreen = Robolectric.buildActivity(userActivity.class).setup();
        userActivity user = userScreen.get();
        ListView pets = user.findViewById(R.id.petList);
        TestServer.idleUntil(() -> pets.getAdapter().getCount() == 1);
        // The row view is made fresh by getView, and its edit button starts the edit screen for a
        // result.
        pets.getAdapter().getView(0, null, pets).findViewById(R.id.edit).performClick();
        IntentForResult edit = shadowOf(user).getNextStartedActivityForResult();
        editPetAct act = Robolectric.buildActivity(editPetAct.class, edit.intent).setup().get();
        ListView form = act.findViewById(R.id.listview);
        // The form is filled from the server asynchronously, so the pre-filled title can only be
        // read after 5 rows exist.
        TestServer.idleUntil(() -> form.getChildCount() == 5);
        EditText title = form.getChildAt(0).findViewById(R.id.city);
        assertEquals("Parrot", title.getText().toString());
        WidgetsTest.assertRecycledRowShows(form.getAdapter(), form, 0, 1);
        HorizontalListView videos = form.getChildAt(4).findViewById(R.id.videoarr);
        WidgetsTest.assertRecycledRowShows(videos.getAdapter(), videos, 0, 1);
        title.setText("Blue parrot");
        act.submit(null);
        TestServer.idleUntil(act::isFinishing);
        // Pausing and resuming the user screen is what makes it reload the list. The wait below
        // passes only if the reloaded data carries the new title.
        userScreen.pause().resume();
        TestServer.idleUntil(() -> ((JSONObject) pets.getAdapter().getItem(0)).getString("title").equals("Blue parrot"));
    }

    /**
     * Deleting from the user screen asks first. Cancel must leave both the list and the server
     * untouched, while OK must empty both.
     */
    @Test
    public void deleteRemovesThePetOnlyAfterOk() throws Exception {
        String token = login();
        post("releasePet", "token", token, "categoryId", "3", "title", "Canary");
        userActivity user = Robolectric.buildActivity(userActivity.class).setup().get();
        ListView pets = user.findViewById(R.id.petList);
        TestServer.idleUntil(() -> pets.getAdapter().getCount() == 1);
        View row = pets.getAdapter().getView(0, null, pets);
        row.findViewById(R.id.del).performClick();
        // The newest dialog is the confirmation opened by the delete button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, pets.getAdapter().getCount());
        // The same row view is used again: cancelling kept its pet, so its delete button still
        // applies to it.
        row.findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestServer.idleUntil(() -> pets.getAdapter().getCount() == 0);
        assertEquals(0, post("getMyPetList", "token", token).getJSONArray("data").length());
    }

    /**
     * A sold pet must not offer editing or deleting, so its management panel is GONE.
     */
    @Test
    public void soldPetHasNoEditOrDeletePanel() throws Exception {
        // testdata.json: user rel1 (token release-token) has one pet, sold (status "2")
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("token", "release-token").commit();
        // The list is loaded with the fixed token set above, not with one from login().
        userActivity user = Robolectric.buildActivity(userActivity.class).setup().get();
        ListView pets = user.findViewById(R.id.petList);
        TestServer.idleUntil(() -> pets.getAdapter().getCount() == 1);
        assertEquals(View.GONE, pets.getAdapter().getView(0, null, pets).findViewById(R.id.managerPanel).getVisibility());
    }

    /**
     * Native graphics mode makes Bitmap.compress write real PNG data, so that the two pictures can
     * be told apart from the unreadable third file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void testScreenUploadsTwoPicturesInOneRequest() throws Exception {
        // No login is done here: the upload test screen is checked through the server's log, not
        // through a user's data.
        testAct act = Robolectric.buildActivity(testAct.class).setup().get();
        act.findViewById(R.id.button1).performClick();
        IntentForResult album = shadowOf(act).getNextStartedActivityForResult();
        // The album is asked for at most 5 pictures.
        assertEquals(5, album.intent.getIntExtra("imgsize", 0));
        ArrayList<CharSequence> two = new ArrayList<>();
        for (String name : new String[]{"t1.png", "t2.png"}) {
            File file = new File(act.getCacheDir(), name);
            picture(file);
            two.add(file.getPath());
        }
        File unreadable = new File(act.getCacheDir(), "t3.png");
        new FileOutputStream(unreadable).write("not a picture".getBytes());
        two.add(unreadable.getPath()); // left out of the upload
        // The newest matching line before the upload, which may be null, is recorded to tell it
        // apart from the line the upload adds.
        String before = TestServer.lastLog("uploadFiles");
        shadowOf(act).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putCharSequenceArrayListExtra("selectImg", two));
        // != compares references: a new log line is a new String object even if its text repeats
        // the old one, so this waits for a genuinely new line.
        TestServer.idleUntil(() -> TestServer.lastLog("uploadFiles") != before && TestServer.lastLog("uploadFiles") != null);
        assertTrue(TestServer.lastLog("uploadFiles"), TestServer.lastLog("uploadFiles").contains("2 files"));
    }

    /** Registers a new user through the server and stores its token as the app does. */
    private static String login() throws Exception {
        String phone = "5" + System.nanoTime() % 1000000000L;
        String token = TestServer.register(phone, "password", "123456", "nickname", "R").getString("token");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        return token;
    }

    /**
     * Flattens [{"key":…,"value":…}, …] into a map. A later duplicate key overwrites an earlier
     * one, and a missing key or value becomes "".
     */
    private static Map<String, String> values(JSONArray fields) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < fields.length(); i++) map.put(fields.optJSONObject(i).optString("key"), fields.optJSONObject(i).optString("value"));
        return map;
    }

    /** Taps the item of the latest sheet (ActionSheetDialog) whose text contains text. */
    private static void pick(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Tile index of the picture or video list in row of the form. */
    private static View tile(ListView form, int row, int list, int index) {
        HorizontalListView tiles = form.getChildAt(row).findViewById(list);
        return tiles.getAdapter().getView(index, null, tiles);
    }

    /**
     * Creates missing parent directories, then writes an 8x8 PNG that the album and the upload can
     * decode.
     */
    private static void picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
