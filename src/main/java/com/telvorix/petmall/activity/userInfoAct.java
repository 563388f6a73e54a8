/*
 * Lets a signed-in user edit their profile. Fields are filled from the "user" SharedPreferences,
 * and the avatar and choice fields are set through action-sheet pickers before the form is posted
 * to the editUser endpoint. Network work runs on plain background threads that store their JSON
 * reply in a field (data or uploadData) and then post a message to handler, which reads that field
 * on the main thread. A camera or album image is compressed and uploaded, and its returned
 * filepath is kept in avatarpath so the next editUser post sends it. On a successful edit the
 * typed values are written back to preferences, a result is set for the caller and the activity
 * closes.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nanchen.compresshelper.CompressHelper;
import com.telvorix.common.util.ActionSheetDialog;
import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class userInfoAct extends BaseActivity {

    /**
     * Message codes sent from worker threads to handler: GETDATA_OK means the editUser reply is in
     * data, and UPLOAD_PICTURE_OK means the upload reply is in uploadData.
     */
    private static final int GETDATA_OK = 1001;
    /**
     * Request codes passed to the image-selector screens and matched in onActivityResult to tell a
     * camera shot from an album pick.
     */
    private static final int AVATAR_CAMERA = 2001;
    private static final int AVATAR_PHOTOALBUM = 2002;
    private static final int UPLOAD_PICTURE_OK = 1003;
    /**
     * Result code handed to setResult after a successful edit, together with an edituser extra of
     * "true".
     */
    private static final int EDITUSER = 9998;
    private Uri baseuri;

    private EditText nickname,age,country,sex,hobby,isbreeder,keeppet;
    private ImageView avatar;

    /**
     * Replies from background threads: data holds the editUser response and uploadData the upload
     * response; each is written off the main thread and read in handler only after its matching
     * message arrives.
     */
    private JSONObject data, uploadData;

    /**
     * Server path of the avatar sent with editUser; it starts empty, is filled from preferences in
     * initData and is replaced after each upload whose reply is read.
     */
    private String avatarpath = "";
    /**
     * Created on first use by showProgressDialog and reused; handler dismisses it when a request
     * finishes.
     */
    private CustomProgressDialog progDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo);
        initView();
        initData();
    }
    private void initView(){
        nickname = (EditText) findViewById(R.id.nickname);
        age = (EditText) findViewById(R.id.age);
        country = (EditText) findViewById(R.id.country);
        sex = (EditText) findViewById(R.id.sex);
        hobby = (EditText) findViewById(R.id.hobby);
        isbreeder = (EditText) findViewById(R.id.isbreeder);
        keeppet = (EditText) findViewById(R.id.keeppet);
        avatar = (ImageView) findViewById(R.id.avatar);
    }
    /**
     * Fills the form only when a token is stored, so without a token the fields stay empty and
     * avatarpath stays "".
     */
    private void initData(){
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        String token = preferences.getString("token", "");
        if(!token.equals("")){
            // Glide shows the loading drawable while fetching and the default avatar if the stored
            // URL fails to load.
            Glide.with(userInfoAct.this).load(preferences.getString("avatar", "")).placeholder(R.drawable.avatarloading).error(R.drawable.defaultavatar).into(avatar);
            nickname.setText(preferences.getString("nickname", ""));;
            sex.setText(preferences.getString("sex", ""));
            age.setText(preferences.getString("age", ""));
            country.setText(preferences.getString("country", ""));
            hobby.setText(preferences.getString("hobby", ""));
            isbreeder.setText(preferences.getString("isbreeder", ""));
            keeppet.setText(preferences.getString("keeppet", ""));
            // Keeping the stored path means an edit without a new upload resends the current
            // avatar instead of an empty value.
            avatarpath = preferences.getString("avatar", "");
        }
    }
    /**
     * Click handler wired from the layout; nickname, country and sex must be non-empty, checked in
     * that order, and the first empty one shows a centred toast and stops the submit.
     */
    public void editUser(View view){
        if(nickname.getText().toString().equals("")){
            Toast toast = Toast.makeText(this, getResources().getString(R.string.reg_nickname_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if(country.getText().toString().equals("")){
            Toast toast = Toast.makeText(this, getResources().getString(R.string.reg_country_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if(sex.getText().toString().equals("")){
            Toast toast = Toast.makeText(this, getResources().getString(R.string.reg_sex_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // The dialog is shown before the thread starts and dismissed in handler on GETDATA_OK,
        // whether the request succeeded or not.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                final Map<String, String> map = new HashMap<>();
                // The stored token identifies the user; every form field plus avatarpath is sent,
                // including the optional age, hobby, isbreeder and keeppet.
                map.put("token", preferences.getString("token", ""));
                map.put("nickname", nickname.getText().toString());
                map.put("age", age.getText().toString());
                map.put("sex", sex.getText().toString());
                map.put("country", country.getText().toString());
                map.put("hobby", hobby.getText().toString());
                map.put("isbreeder", isbreeder.getText().toString());
                map.put("avatar", avatarpath);
                map.put("keeppet", keeppet.getText().toString());
                // The reply goes into the shared data field, not into the message, so handler must
                // read data only after GETDATA_OK arrives.
                data = HttpUtil.doPostObj("editUser", map);
                handler.sendEmptyMessage(GETDATA_OK);
            }
        }).start();
    }

    /**
     * Runs on the main thread and completes the two background jobs, switching on msg.what against
     * the message codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETDATA_OK: {
                    // A null reply skips the toast and keeps the form open, but the progress
                    // dialog is still dismissed below.
                    if (data != null) {
                        try {
                            // The server's message is shown for any non-null reply, success or
                            // not; a missing message key throws into the catch, and the rest of
                            // this block is skipped.
                            Toast toast = Toast.makeText(userInfoAct.this, data.getString("message"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // Only a resultCode of "1001" counts as success; the profile is then
                            // cached from the local fields rather than the server's user object,
                            // except for the token, which is replaced by the returned one.
                            if (data.getString("resultCode").equals("1001")) {
                                JSONObject user = data.optJSONObject("user");
                                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("token", user.getString("token"));
                                editor.putString("avatar", avatarpath);
                                editor.putString("nickname", nickname.getText().toString());
                                editor.putString("age", age.getText().toString());
                                editor.putString("country", country.getText().toString());
                                editor.putString("sex", sex.getText().toString());
                                editor.putString("hobby", hobby.getText().toString());
                                editor.putString("isbreeder", isbreeder.getText().toString());
                                editor.putString("keeppet", keeppet.getText().toString());
                                // commit writes synchronously, so the values are stored before
                                // finish runs.
                                editor.commit();
                                Intent intent=new Intent();
                                intent.putExtra("edituser", "true");
                                // Lets the caller detect a completed edit through EDITUSER and the
                                // edituser extra.
                                setResult(EDITUSER,intent);
                                overridePendingTransition(R.anim.fade, R.anim.hold);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    break;
                }
                // Replaces avatarpath with the uploaded file's server path and previews it; a null
                // reply or a missing filepath leaves the previous avatar in place.
                case UPLOAD_PICTURE_OK: {
                    try {
                        if (uploadData != null) {
                            avatarpath = uploadData.getString("filepath");
                            Glide.with(userInfoAct.this).load(avatarpath).placeholder(R.drawable.avatarloading).error(R.drawable.defaultavatar).into(avatar);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Offers camera or album; the listener treats which as 1-based, so 1 is the first item
     * (camera) and 2 is the second (album).
     */
    public void getAvatar(View view){
        ActionSheetDialog dialog =  new ActionSheetDialog(this);
        String[] list = {getResources().getString(R.string.reg_avatar_camera), getResources().getString(R.string.reg_avatar_photoalbum)};
        dialog.builder().setTitle(getResources().getString(R.string.reg_avatar_tip)).setCancelable(false).setCanceledOnTouchOutside(false);
        for(int i = 0; i<list.length; i++){
            dialog.addSheetItem(list[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    switch (which) {
                        case 1:
                            // Both sources crop the image to a square at 500 by 500, so the
                            // uploaded avatar has a fixed shape.
                            ISCameraConfig config = new ISCameraConfig.Builder()
                                    .needCrop(true) // 裁剪1:1
                                    .cropSize(1, 1, 500, 500) // 裁剪宽高比, 单位, 裁剪宽度, 裁剪高度
                                    .build();

                            ISNav.getInstance().toCameraActivity(userInfoAct.this, config, AVATAR_CAMERA);
                            break;
                        case 2:
                            ISListConfig listConfig = new ISListConfig.Builder()
                                    .multiSelect(false) // 单选/多选
                                    .needCamera(false)  // 是否现实相机按钮
                                    .needCrop(true) // 裁剪1:1
                                    .cropSize(1, 1, 500, 500) // 裁剪宽高比, 单位, 裁剪宽度, 裁剪高度
                                    .rememberSelected(false)// 记录上次操作
                                    .btnBgColor(Color.WHITE)// 底部按钮背景色
                                    .btnTextColor(Color.parseColor("#FF710C")) // 底部按钮文本颜色
                                    .statusBarColor(Color.parseColor("#FF710C")) // 状态栏颜色
                                    .title("图片") // 标题
                                    .titleColor(Color.WHITE)// 标题文字颜色
                                    .titleBgColor(Color.parseColor("#FF710C")) // 标题栏颜色
                                    .maxNum(1)// 可选择图片数量
                                    .build();
                            // Album mode allows only one image, which matches the single path read
                            // from the result list in onActivityResult.
                            ISNav.getInstance().toListActivity(userInfoAct.this, listConfig, AVATAR_PHOTOALBUM);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Returns early when no Intent comes back; otherwise the picked file is compressed and
     * uploaded on a worker thread, and handler then gets UPLOAD_PICTURE_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        } else {
            switch (requestCode) {
                case AVATAR_CAMERA: {// 获取拍摄照片
                    if (data != null) {
                        showProgressDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The camera screen returns one file path under the result extra;
                                // CompressHelper writes a smaller copy, and that copy's path is
                                // what gets uploaded.
                                String path = CompressHelper.getDefault(userInfoAct.this).compressToFile(new File(data.getStringExtra("result"))).getAbsolutePath();
                                // The upload reply lands in uploadData, and handler reads its
                                // filepath key.
                                uploadData = HttpUtil.uploadFile("uploadFile","picture","jpg",path);
                                handler.sendEmptyMessage(UPLOAD_PICTURE_OK);
                            }
                        }).start();
                    }
                    break;
                }
                case AVATAR_PHOTOALBUM: {
                    if (data != null) {
                        showProgressDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The album screen returns a list under the same result key; with
                                // maxNum(1) only its first entry is used.
                                String path = CompressHelper.getDefault(userInfoAct.this).compressToFile(new File(data.getStringArrayListExtra("result").get(0))).getAbsolutePath();
                                uploadData = HttpUtil.uploadFile("uploadFile","picture","jpg",path);
                                handler.sendEmptyMessage(UPLOAD_PICTURE_OK);
                            }
                        }).start();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Lists every entry of BaseUtil.countryList; which-1 turns the 1-based item number back into a
     * list index, so tapping the third item sets countryList.get(2).
     */
    public void getCountry(View view){
        ActionSheetDialog dialog =  new ActionSheetDialog(this);
        dialog.builder().setTitle(getResources().getString(R.string.pleaseChooseCountry)).setCancelable(false).setCanceledOnTouchOutside(false);
        for(int i = 0; i<BaseUtil.countryList.size(); i++){
            dialog.addSheetItem(BaseUtil.countryList.get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    country.setText(BaseUtil.countryList.get(which-1));
                }
            });
        }
        dialog.show();
    }
    /**
     * Same pattern over BaseUtil.categoryList, writing the chosen entry into the hobby field.
     */
    public void getCategory(View view){
        ActionSheetDialog dialog =  new ActionSheetDialog(this);
        dialog.builder().setTitle(getResources().getString(R.string.reg_fav_tip)).setCancelable(false).setCanceledOnTouchOutside(false);
        for(int i = 0; i<BaseUtil.categoryList.size(); i++){
            dialog.addSheetItem(BaseUtil.categoryList.get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    hobby.setText(BaseUtil.categoryList.get(which-1));
                }
            });
        }
        dialog.show();
    }


    /**
     * list is final so the listeners can read it; tapping the first item gives which 1 and sets
     * list[0].
     */
    public void getSex(View view){
        final String[] list = {getResources().getString(R.string.sex_man), getResources().getString(R.string.sex_woman)};
        ActionSheetDialog dialog =  new ActionSheetDialog(this);
        dialog.builder().setTitle(getResources().getString(R.string.reg_sex_tip)).setCancelable(false).setCanceledOnTouchOutside(false);
        for(int i = 0; i<list.length; i++){
            dialog.addSheetItem(list[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    sex.setText(list[which-1]);
                }
            });
        }
        dialog.show();
    }
    /**
     * Fills isbreeder with the localized yes or no text, so that display string is what gets
     * posted and cached.
     */
    public void getIsbreeder(View view){
        final String[] list = {getResources().getString(R.string.yes), getResources().getString(R.string.no)};
        ActionSheetDialog dialog =  new ActionSheetDialog(this);
        dialog.builder().setTitle(getResources().getString(R.string.reg_breeder_tip)).setCancelable(false).setCanceledOnTouchOutside(false);
        for(int i = 0; i<list.length; i++){
            dialog.addSheetItem(list[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    isbreeder.setText(list[which-1]);
                }
            });
        }
        dialog.show();
    }
    // 显示Dialog
    private void showProgressDialog() {
        // Creates one dialog lazily and reuses it for every request, so repeated calls re-show the
        // same dialog.
        if (progDialog == null) {
            progDialog = CustomProgressDialog.createDialog(userInfoAct.this);
        }
        progDialog.setCancelable(false);
        progDialog.show();
    }

    /**
     * Leaves without setting a result, so unsaved edits are dropped.
     */
    public void goback(View view){
        finish();
    }
}
