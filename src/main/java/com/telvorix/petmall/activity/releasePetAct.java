/*
 * Builds the pet release form: a category pick loads that category's field list from the server,
 * the handler stores any values the fields carry and draws the form, pickers upload files into the
 * field named by currentKey, and submit posts every field's value. Each network call runs on its
 * own thread and reports back to the handler by message code, and the handler dismisses the
 * progress dialog after every message. The static result, currentKey and current are shared with
 * the row adapters, and onCreate resets them, so only the newest form's screen is current. Fields
 * must be loaded before submit does anything and before getCurrentKeyLimit, which reads
 * current.fields.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nanchen.compresshelper.CompressHelper;
import com.telvorix.common.util.ActionSheetDialog;
import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.releasePetAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Release a pet: choose a category, fill the form built from the server's field list
 * (releasePetAdapter), add pictures and videos, submit. The form's values are static because the
 * row adapters write them through putData; editPetAct shares them (its adapters call the same
 * members through its name).
 */
public class releasePetAct extends BaseActivity {

    /**
     * Message codes the worker threads send to the handler; each handleMessage call deals with one
     * of them.
     */
    private static final int GETDATA_OK = 1001;
    private static final int UPLOAD_OK = 1002;
    private static final int SUBMIT_OK = 1003;
    /** Request codes of the picture adapters (camera, album) and the video adapter. */
    private static final int AVATAR_CAMERA = 0;
    private static final int AVATAR_PHOTOALBUM = 1;
    private static final int UPLOAD_VIDEO = 3;

    /** The open form's values by key (comma-joined for pictures and videos). */
    protected static LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
    /** The field that the next picker result goes to. */
    private static String currentKey = "";
    /** The open form's screen, rebuilt when a value is removed. */
    private static releasePetAct current;

    /**
     * The "data" array of the last successful load; each entry has a "key" and may carry
     * "maxCount" and "value". It stays null until a load succeeds.
     */
    protected JSONArray fields;
    /** The form's owner sent with the load and the submit: categoryId, or id when editing. */
    protected String idKey = "categoryId", idValue = "", submitAction = "releasePet";
    private ListView listview;
    private TextView category;
    /**
     * data and submitData are written on worker threads and read by the handler only after the
     * matching message arrives.
     */
    private JSONObject data, submitData;
    /**
     * The key captured when an upload starts, so a later setCurrentKey cannot redirect files that
     * are already uploading.
     */
    private String uploadKey;
    /**
     * Server paths gathered by one upload run; cleared when each run starts.
     */
    private final ArrayList<String> uploaded = new ArrayList<String>();
    /**
     * The failure message of the last upload that failed in the current run, or null.
     */
    private String uploadMessage;
    private CustomProgressDialog progDialog;

    public static void putData(String key, String value) {
        result.put(key, value);
    }

    /**
     * A missing key reads as "", so callers can test equals("") without checking for null.
     */
    public static String getData(String key) {
        String value = result.get(key);
        return value == null ? "" : value;
    }

    public static void setCurrentKey(String key) {
        currentKey = key;
    }

    /** How many more pictures the field takes: its maxCount less the pictures already there. */
    public static int getCurrentKeyLimit(String key) {
        // Example: maxCount "9" and value "a.jpg,b.jpg" give 9 - 2 = 7 more pictures.
        String max = "";
        // The loop does not stop at a match, so the last field with this key supplies maxCount.
        for (int i = 0; i < current.fields.length(); i++) {
            JSONObject field = current.fields.optJSONObject(i);
            if (field.optString("key").equals(key)) max = field.optString("maxCount");
        }
        // An empty value counts as 0 pictures, because "".split(",") would return one empty
        // element.
        int count = getData(key).equals("") ? 0 : getData(key).split(",").length;
        return Integer.parseInt(max) - count;
    }

    /** Drops entry index of the field's comma-joined value and rebuilds the form. */
    public static void removeValueByIndex(String key, int index) {
        // Example: "a,b,c" with index 1 becomes "a,c". An index past the end leaves the list as it
        // is, but it is still written back and the form is redrawn.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(getData(key).split(",")));
        if (index < list.size()) list.remove(index);
        putData(key, TextUtils.join(",", list));
        // current is null once the screen is destroyed, and then the redraw is skipped.
        if (current != null) current.showForm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        // Resets the static state so values from an earlier form screen do not carry into this
        // one.
        current = this;
        result = new LinkedHashMap<String, String>();
        currentKey = "";
        listview = (ListView) findViewById(R.id.listview);
        initData();
    }

    @Override
    protected void onDestroy() {
        if (current == this) current = null;
        super.onDestroy();
    }

    /**
     * layout, initData and newAdapter are overridable, and with the protected idKey, idValue and
     * submitAction they let a subclass reuse load, showForm and submit.
     */
    protected int layout() {
        return R.layout.releasepet;
    }

    protected void initData() {
        category = (TextView) findViewById(R.id.category);
        // Opens the category sheet at once. The sheet cannot be cancelled, so a category must be
        // picked before any form appears.
        chooseCategory(null);
    }

    protected ListAdapter newAdapter() {
        return new releasePetAdapter(this, this, fields, result);
    }

    public void chooseCategory(View view) {
        ActionSheetDialog ad = new ActionSheetDialog(this);
        ad.builder().setTitle(getResources().getString(R.string.release_choose_category))
                .setCancelable(false).setCanceledOnTouchOutside(false);
        for (int i = 0; i < BaseUtil.categoryList.size(); i++) {
            ad.addSheetItem(BaseUtil.categoryList.get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                public void onClick(int which) {
                    // which counts from 1. Another category has other fields: the values start over.
                    category.setText(BaseUtil.categoryList.get(which - 1));
                    idValue = BaseUtil.categoryIdList.get(which - 1);
                    result = new LinkedHashMap<String, String>();
                    load("getReleaseConfig");
                }
            });
        }
        ad.show();
    }

    /** Loads the form's fields (with the current values when editing). */
    protected void load(final String action) {
        // The worker sends the token from the "user" preferences and idKey=idValue. A null answer
        // skips every branch of the handler, which only dismisses the dialog.
        showProgressDialog();
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
                map.put(idKey, idValue);
                data = HttpUtil.doPostObj(action, map);
                handler.sendEmptyMessage(GETDATA_OK);
            }
        }).start();
    }

    /**
     * Sets a new adapter, so every row is built afresh from the values, and gives the list the
     * height of all its rows (it sits in a ScrollView): the row adapters hand a reused row back
     * as it was built, so rows must never be recycled.
     */
    private void showForm() {
        ListAdapter adapter = newAdapter();
        listview.setAdapter(adapter);
        int height = 0;
        // AT_MOST the screen width lets rows wrap as they would on screen, and UNSPECIFIED height
        // lets each row report its full height. Example: three 120px rows with 1px dividers give
        // 363px.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built a second time, here only to measure it; the list builds its own
            // rows from the adapter.
            View row = adapter.getView(i, null, listview);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight() + listview.getDividerHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = height;
        listview.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A picker that returns no data leaves the form unchanged.
        if (intent == null) return;
        final ArrayList<String> paths = new ArrayList<String>();
        // The camera returns one path as a string extra, the album returns a list, and a video
        // comes as a content Uri. Any other case returns without uploading; for a video, paths
        // stays empty.
        if (requestCode == AVATAR_CAMERA && intent.getStringExtra("result") != null) {
            paths.add(intent.getStringExtra("result"));
        } else if (requestCode == AVATAR_PHOTOALBUM && intent.getStringArrayListExtra("result") != null) {
            paths.addAll(intent.getStringArrayListExtra("result"));
        } else if (requestCode != UPLOAD_VIDEO || intent.getData() == null) {
            return;
        }
        // Captured on the main thread before the worker starts.
        uploadKey = currentKey;
        showProgressDialog();
        new Thread(new Runnable() {
            public void run() {
                uploaded.clear();
                uploadMessage = null;
                if (requestCode == UPLOAD_VIDEO) {
                    // upload takes a file path, so the video is first copied to a file. A failed
                    // copy gives null, which upload skips.
                    upload("video", "mp4", copy(intent.getData()));
                }
                for (String path : paths) {
                    // Each picture is compressed before it is uploaded.
                    upload("picture", "jpg", CompressHelper.getDefault(releasePetAct.this).compressToFile(new File(path)).getAbsolutePath());
                }
                handler.sendEmptyMessage(UPLOAD_OK);
            }
        }).start();
    }

    private void upload(String name, String ext, String path) {
        // resultCode "1001" counts as success and its filepath is kept. Any other answer keeps its
        // message, the last one winning, and a null path or null answer records nothing.
        JSONObject answer = path == null ? null : HttpUtil.uploadFile("uploadFile", name, ext, path);
        if (answer != null && answer.optString("resultCode").equals("1001")) {
            uploaded.add(answer.optString("filepath"));
        } else if (answer != null) {
            uploadMessage = answer.optString("message");
        }
    }

    /** Copies the picked video into the cache folder, for the upload; null when it can't be read. */
    private String copy(Uri uri) {
        try {
            // The timestamp in the name keeps successive copies from overwriting each other.
            File file = new File(getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void submit(View view) {
        // A tap before any form has loaded is ignored.
        if (fields == null) return;
        showProgressDialog();
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                // Only the keys in fields are sent; a field without a value is sent as "".
                for (int i = 0; i < fields.length(); i++) {
                    String key = fields.optJSONObject(i).optString("key");
                    map.put(key, getData(key));
                }
                // The token and owner go in after the fields, so they replace any field that has
                // the same key.
                map.put("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
                map.put(idKey, idValue);
                submitData = HttpUtil.doPostObj(submitAction, map);
                handler.sendEmptyMessage(SUBMIT_OK);
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may update
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A missing "resultCode", "data" or "message" throws JSONException, which is
                // caught below; the dialog is still dismissed.
                if (msg.what == GETDATA_OK && data != null) {
                    if (data.getString("resultCode").equals("1001")) {
                        fields = data.getJSONArray("data");
                        // An edited pet's fields carry its current values.
                        for (int i = 0; i < fields.length(); i++) {
                            JSONObject field = fields.getJSONObject(i);
                            if (!field.optString("value").equals("")) putData(field.getString("key"), field.getString("value"));
                        }
                        showForm();
                    } else {
                        toast(data.getString("message"));
                    }
                } else if (msg.what == UPLOAD_OK) {
                    // Example: value "a.jpg" with uploads b.jpg and c.jpg becomes
                    // "a.jpg,b.jpg,c.jpg".
                    for (String filepath : uploaded) {
                        putData(uploadKey, getData(uploadKey).equals("") ? filepath : getData(uploadKey) + "," + filepath);
                    }
                    // On a partial success the uploaded files are kept and the last failure
                    // message is shown.
                    if (uploadMessage != null) toast(uploadMessage);
                    showForm();
                } else if (msg.what == SUBMIT_OK && submitData != null) {
                    toast(submitData.getString("message"));
                    // The message is shown either way; only success closes the screen, with
                    // RESULT_OK for the caller.
                    if (submitData.getString("resultCode").equals("1001")) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every message, including failures and caught exceptions.
            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    };

    private void toast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showProgressDialog() {
        // A single dialog is created lazily and reused for every request.
        if (progDialog == null)
            progDialog = CustomProgressDialog.createDialog(this);
        progDialog.setCancelable(false);
        progDialog.show();
    }

    public void goback(View v) {
        finish();
    }
}
