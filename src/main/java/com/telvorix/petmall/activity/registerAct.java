/*
 * Drives the sign-up screen: the user fills the form, picks a dialing prefix, avatar and list
 * values from pop-ups, requests an SMS code, then submits. Each network step (SMS send, avatar
 * upload, registration, IM login) runs on its own thread, stores its result in a field and posts a
 * message code to the main-thread handler, which acts on that result. A Timer posts a tick every
 * second so the handler can redraw the 60-second SMS countdown from the send time kept in the
 * "sms" preferences. After a successful registration the profile is saved to the "user"
 * preferences, the IM login runs, and the screen closes.
 */
package com.telvorix.petmall.activity;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mob.pushsdk.MobPush;
import com.nanchen.compresshelper.CompressHelper;
import com.telvorix.common.util.ActionSheetDialog;
import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.phoneCodeAdapter;
import com.telvorix.petmall.app;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class registerAct extends BaseActivity {
    /**
     * Message codes for the handler: worker threads post the first three after storing their reply
     * in data, uploadData or codeData; CODETIMER comes from the timer and LOGIN_SUCCESS from the
     * IM login thread.
     */
    private static final int REGISTER_CALLBACK = 1004;
    private static final int UPLOAD_PICTURE_OK = 1005;
    private static final int SMSCODE_CALLBACK = 1006;
    private static final int CODETIMER = 1007;
    private static final int LOGIN_SUCCESS = 1008;
    /**
     * Request codes given to the image picker and matched in onActivityResult to tell a camera
     * shot from an album choice.
     */
    private static final int AVATAR_CAMERA = 1001;
    private static final int AVATAR_PHOTOALBUM = 1002;
    private EditText phone, code, password, repassword,nickname,age,country,sex,hobby,isbreeder,keeppet;
    private CustomProgressDialog progDialog = null;
    private TextView getCode,phoneCode;
    private ImageView avatar;

    private Timer timer;

    /**
     * Server replies written by worker threads and read by the handler once the matching message
     * arrives; the handler treats null as no reply.
     */
    private JSONObject data, uploadData,codeData;
    /**
     * Server path of the uploaded avatar, set from the upload reply and sent with registration; it
     * stays empty if no avatar was uploaded.
     */
    private String avatarpath = "";
    /**
     * Dialing code without the leading plus sign, sent with SMS and registration requests and
     * handed back to the login screen.
     */
    private String prefix = "";
    /**
     * IM account from the registration reply, kept in a field so the IM login thread can read it.
     */
    private String imAccount="";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Views must be bound before initData writes into them.
        initView();
        initData();
    }

    private void initView() {
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        password = findViewById(R.id.password);
        repassword = findViewById(R.id.repassword);
        nickname = findViewById(R.id.nickname);
        age = findViewById(R.id.age);
        country = findViewById(R.id.country);
        sex = findViewById(R.id.sex);
        hobby = findViewById(R.id.hobby);
        isbreeder = findViewById(R.id.isbreeder);
        keeppet = findViewById(R.id.keeppet);
        phoneCode = findViewById(R.id.phoneCode);
        avatar = findViewById(R.id.avatar);
        getCode = findViewById(R.id.getCode);
    }

    /**
     * Pre-fills phone and prefix from the login screen's extras; the fallback takes the first
     * known dialing code, and an empty or unloaded code list is swallowed, leaving prefix empty.
     */
    private void initData() {
        if (getIntent() != null) {
            phone.setText(getIntent().getStringExtra("phone"));
            prefix = getIntent().getStringExtra("prefix");
            phoneCode.setText("+" + getIntent().getStringExtra("prefix"));
        }else{
            try {
                prefix =BaseUtil.phoneCodeList.get(0);
                phoneCode.setText("+" + BaseUtil.phoneCodeList.get(0));
            }catch (Exception e){

            }
        }
        //启动定时器
        timer = new Timer();
        // First tick after one second, then every second; each tick only posts CODETIMER so the
        // countdown text changes on the main thread.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no more CODETIMER messages are posted once the screen is gone.
        timer.cancel();
    }

    //立即注册----------------------------------------------------------------------------------------------------------------------
    public void register(View view) {
        // Checks run in order and only the first failing one is reported; age, hobby, breeder
        // flag, keep-pet field and avatar are optional and go out as entered, possibly empty.
        if (phone.getText().toString().equals("")) {
            Toast toast = Toast.makeText(this,getResources().getString(R.string.reg_phone_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (code.getText().toString().equals("")) {
            Toast toast = Toast.makeText(this,getResources().getString(R.string.reg_code_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (password.getText().toString().equals("")) {
            Toast toast = Toast.makeText(this,getResources().getString(R.string.reg_password_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (repassword.getText().toString().equals("")) {
            Toast toast = Toast.makeText(this,getResources().getString(R.string.reg_repassword_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (!password.getText().toString().equals(repassword.getText().toString())) {
            Toast toast = Toast.makeText(this,getResources().getString(R.string.reg_password_confirm), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (nickname.getText().toString().equals("")) {
            Toast toast = Toast.makeText(this,getResources().getString(R.string.reg_nickname_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (country.getText().toString().equals("")) {
            Toast toast = Toast.makeText(this,getResources().getString(R.string.reg_country_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (sex.getText().toString().equals("")) {
            Toast toast = Toast.makeText(this,getResources().getString(R.string.reg_sex_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // The dialog stays up until the handler dismisses it on failure or, after a successful
            // registration, once the IM login has finished.
            showProgressDialog();
            new Thread(new Runnable() {
                public void run() {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("phone", phone.getText().toString());
                    parameters.put("password", password.getText().toString());
                    parameters.put("smsCode", code.getText().toString());
                    parameters.put("nickname", nickname.getText().toString());
                    parameters.put("age", age.getText().toString());
                    parameters.put("sex", sex.getText().toString());
                    parameters.put("country", country.getText().toString());
                    parameters.put("hobby", hobby.getText().toString());
                    parameters.put("isbreeder", isbreeder.getText().toString());
                    parameters.put("avatar", avatarpath);
                    parameters.put("prefix", prefix);
                    parameters.put("keeppet", keeppet.getText().toString());
                    // Field texts are read on this worker thread; the reply is stored in data
                    // before the message is posted, so the handler reads the new value.
                    data = HttpUtil.doPostObj("register", parameters);
                    handler.sendEmptyMessage(REGISTER_CALLBACK);
                }
            }).start();
        }
    }

    /**
     * Returns to the login screen with the typed phone and chosen prefix so that screen can
     * pre-fill them, then closes this one.
     */
    public void goback(View view){
        Intent intent = new Intent(this, loginAct.class);
        intent.putExtra("phone", phone.getText().toString());
        intent.putExtra("prefix", prefix);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back does the same hand-over to the login screen as goback.
        Intent intent = new Intent(this, loginAct.class);
        intent.putExtra("phone", phone.getText().toString());
        intent.putExtra("prefix", prefix);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
        this.finish();
    }

    //获取验证码----------------------------------------------------------------------------------------------------------------------
    public void getSMSCode(View view) {
        if (phone.getText().toString().equals("")) {
            Toast toast = Toast.makeText(this,getResources().getString(R.string.reg_phone_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // The last successful send time is stored in milliseconds and both sides are cut to
            // whole seconds before comparing; with nothing stored the default 0 makes the gap far
            // larger than 60, so the first request goes through.
            long smstime = getSharedPreferences("sms", MODE_PRIVATE).getLong("smstime", 0);
            long now = System.currentTimeMillis() / 1000;
            // Example: a stored 100,500 ms becomes 100 s; at now = 130 s the gap is 30, so the
            // wait toast is shown instead of sending.
            if (now - smstime / 1000 >= 60) {
                showProgressDialog();
                new Thread(new Runnable() {
                    public void run() {
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("phone", phone.getText().toString());
                        parameters.put("prefix", prefix);
                        parameters.put("type", "register");
                        codeData = HttpUtil.doPostObj("sendSMS", parameters);
                        handler.sendEmptyMessage(SMSCODE_CALLBACK);
                    }
                }).start();
            } else {
                Toast toast = Toast.makeText(this,getResources().getString(R.string.wait), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                getCode.setTextColor(getResources().getColor(R.color.font_blue));
            }
        }
    }

    //上传头像----------------------------------------------------------------------------------------------------------------------
    public void getAvatar(View view) {
        ActionSheetDialog ad = new ActionSheetDialog(this);
        // The click handler treats which as 1-based, so item 1 is the camera entry and item 2 the
        // album entry, in this array's order.
        String[] itemlist = {getResources().getString(R.string.reg_avatar_camera), getResources().getString(R.string.reg_avatar_photoalbum)};
        ad.builder()
                .setTitle(getResources().getString(R.string.reg_avatar_tip))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        for (int i = 0; i < itemlist.length; i++) {
            ad.addSheetItem(itemlist[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                public void onClick(int which) {
                    switch (which) {
                        case 1:
                            // The camera shot is cropped to a 1:1 shape at 500 by 500 before it
                            // returns, and the result comes back under AVATAR_CAMERA.
                            ISCameraConfig cameraConfig = new ISCameraConfig.Builder()
                                    .needCrop(true)
                                    .cropSize(1, 1, 500, 500)
                                    .build();
                            ISNav.getInstance().toCameraActivity(registerAct.this, cameraConfig, AVATAR_CAMERA);
                            break;
                        case 2:
                            // Single-pick album browser with the same square crop; its result
                            // arrives as a list under AVATAR_PHOTOALBUM.
                            ISListConfig config = new ISListConfig.Builder()
                                    // 是否多选
                                    .multiSelect(false)
                                    // 是否记住上次选中记录
                                    .rememberSelected(false)
                                    // “确定”按钮背景色
                                    .btnBgColor(Color.WHITE)
                                    // “确定”按钮文字颜色
                                    .btnTextColor(Color.parseColor("#FF710C"))
                                    // 状态栏颜色
                                    .statusBarColor(Color.parseColor("#FF710C"))
                                    // 标题
                                    .title("图片")
                                    // 标题文字颜色
                                    .titleColor(Color.WHITE)
                                    // TitleBar背景色
                                    .titleBgColor(Color.parseColor("#FF710C"))
                                    // 裁剪大小
                                    .cropSize(1, 1, 500, 500)
                                    .needCrop(true)//使能裁剪
                                    // 第一个是否显示相机
                                    .needCamera(false)
                                    // 最大选择图片数量
                                    .maxNum(1)
                                    .build();
                            ISNav.getInstance().toListActivity(registerAct.this, config, AVATAR_PHOTOALBUM);
                            break;
                    }
                }
            });
        }
        ad.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a returned Intent nothing is done; resultCode is not checked.
        if (data != null) {
            switch (requestCode) {
                case AVATAR_CAMERA:
                    if (data != null) {
                        showProgressDialog();
                        new Thread(new Runnable() {
                            public void run() {
                                // The camera picker returns one path under "result"; the file is
                                // compressed before upload, and the reply is left in uploadData
                                // for the handler to read.
                                String newPath = CompressHelper.getDefault(registerAct.this).compressToFile(new File(data.getStringExtra("result"))).getAbsolutePath();
                                uploadData = HttpUtil.uploadFile("uploadFile", "picture", "jpg", newPath);
                                handler.sendEmptyMessage(UPLOAD_PICTURE_OK);
                            }
                        }).start();
                    }
                    break;
                case AVATAR_PHOTOALBUM:
                    if (data != null) {
                        showProgressDialog();
                        new Thread(new Runnable() {
                            public void run() {
                                // The album picker returns a list under the same key; only its
                                // first entry is used, matching maxNum(1).
                                String newPath = CompressHelper.getDefault(registerAct.this).compressToFile(new File(data.getStringArrayListExtra("result").get(0))).getAbsolutePath();
                                uploadData = HttpUtil.uploadFile("uploadFile", "picture", "jpg", newPath);
                                handler.sendEmptyMessage(UPLOAD_PICTURE_OK);
                            }
                        }).start();
                    }
                    break;
            }
        }
    }

    //选择地区----------------------------------
    public void getCountry(View view) {
        ActionSheetDialog ad = new ActionSheetDialog(this);
        ad.builder()
                .setTitle(getResources().getString(R.string.pleaseChooseCountry))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        // One sheet item per entry of the shared country list, added in list order so the 1-based
        // which maps back to the same index.
        for (int i = 0; i < BaseUtil.countryList.size(); i++) {
            ad.addSheetItem(BaseUtil.countryList.get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                public void onClick(int which) {
                    // Example: tapping the third item gives which = 3, so countryList index 2 is
                    // written into the country field.
                    country.setText(BaseUtil.countryList.get(which - 1));
                }
            });
        }
        ad.show();
    }

    //选择喜好
    public void getCategory(View view) {
        ActionSheetDialog ad = new ActionSheetDialog(this);
        ad.builder()
                .setTitle(getResources().getString(R.string.reg_fav_tip))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        // Same pattern as the country sheet, over the shared category list, filling the hobby
        // field.
        for (int i = 0; i < BaseUtil.categoryList.size(); i++) {
            ad.addSheetItem(BaseUtil.categoryList.get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                public void onClick(int which) {
                    hobby.setText(BaseUtil.categoryList.get(which - 1));
                }
            });
        }
        ad.show();
    }

    //选择性别
    public void getSex(View view) {
        // Final so the listener can read it; the chosen label text itself is what later gets sent
        // as sex.
        final String[] itemlist = {getResources().getString(R.string.sex_man), getResources().getString(R.string.sex_woman)};
        ActionSheetDialog ad = new ActionSheetDialog(this);
        ad.builder()
                .setTitle(getResources().getString(R.string.reg_sex_tip))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        for (int i = 0; i < itemlist.length; i++) {
            ad.addSheetItem(itemlist[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                public void onClick(int which) {
                    sex.setText(itemlist[which - 1]);
                }
            });
        }
        ad.show();
    }

    //选择是否是繁殖者
    public void getIsbreeder(View view) {
        // The yes or no label text, not a boolean, is what ends up in the breeder field and the
        // request.
        final String[] itemlist = {getResources().getString(R.string.yes), getResources().getString(R.string.no)};
        ActionSheetDialog ad = new ActionSheetDialog(this);
        ad.builder()
                .setTitle(getResources().getString(R.string.reg_breeder_tip))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        for (int i = 0; i < itemlist.length; i++) {
            ad.addSheetItem(itemlist[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                public void onClick(int which) {
                    isbreeder.setText(itemlist[which - 1]);
                }
            });
        }
        ad.show();
    }

    //选择手机代码
    public void getPhoneCode(View view) {
        // Builds a drop-down list of dialing codes under the code label; a tap sets both the label
        // and prefix and closes the popup.
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        View popupView = layoutInflater.inflate(R.layout.phonecode_popup, null);
        ListView listView = popupView.findViewById(R.id.listView1);
        listView.setAdapter(new phoneCodeAdapter(this, BaseUtil.phoneCodeData));
        final PopupWindow mPopupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // 让获取焦点
        mPopupWindow.setFocusable(true);
        // 点击外部消失
        mPopupWindow.setOutsideTouchable(true);
        // 设置背景
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
        // The popup view is measured before showing so its measured width is known for centering.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);//计算大小
        // Centers the list under the code label: a 200 px label and a 120 px popup give 100 - 60 =
        // 40 px offset, and the list drops 10 px below it.
        int parentLeftMargin = findViewById(R.id.phoneCode).getWidth() / 2 - popupView.getMeasuredWidth() / 2;
        mPopupWindow.showAsDropDown(findViewById(R.id.phoneCode), parentLeftMargin, 10);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from phoneCodeData while the tap is resolved in
                // phoneCodeList by the same position, so the two lists must stay in the same
                // order.
                phoneCode.setText("+" + BaseUtil.phoneCodeList.get(position));
                // Stored without the plus sign, unlike the label text.
                prefix = BaseUtil.phoneCodeList.get(position);
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Turns an image Uri into a file path: file Uris are decoded and looked up in the media store
     * by that path, content Uris are queried for their data column, and other schemes return null.
     */
    public String getFileByUri(Uri uri) {
        String path = null;
        try {
            if ("file".equals(uri.getScheme())) {
                path = uri.getEncodedPath();
                if (path != null) {
                    path = Uri.decode(path);
                    ContentResolver cr = this.getContentResolver();
                    StringBuffer buff = new StringBuffer();
                    // Builds the selection "(_data=?)" so the path is passed as a bound argument.
                    buff.append("(")
                            .append(MediaStore.Images.ImageColumns.DATA)
                            .append("=")
                            .append("?")
                            .append(")");
                    Cursor cur =
                            cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
                                    buff.toString(), new String[]{path}, null);
                    int index = 0;
                    cur.moveToFirst();
                    // If several rows match, the last one wins for both id and path; with no rows
                    // index stays 0 and the decoded path is returned unchanged.
                    while (!cur.isAfterLast()) {
                        // set _id value
                        index = cur.getInt(cur.getColumnIndex(
                                MediaStore.Images.ImageColumns._ID));
                        // set image filePath
                        path = cur.getString(cur.getColumnIndex(
                                MediaStore.Images.ImageColumns.DATA));
                        cur.moveToNext();
                    }
                    cur.close();
                    // The content Uri is only built and printed; the returned value is still the
                    // file path.
                    if (index != 0) {
                        Uri u = Uri.parse("content://media/external/images/media/" + index);
                        System.out.println("temp uri is :" + u);
                    }
                }
            } else if ("content".equals(uri.getScheme())) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Fallback after an exception in either branch: query the Uri directly for its data
            // column; an exception here propagates to the caller.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = this.getContentResolver().query(uri, proj, null, null, null);
            actualimagecursor.moveToFirst();
            path = actualimagecursor.getString(actualimagecursor.getColumnIndex(proj[0]));
            actualimagecursor.close();
        }
        return path;
    }

    // 呈现进度条----------------------------------
    private void showProgressDialog() {
        // One dialog is created lazily and reused by every request; setCancelable(false) stops the
        // user dismissing it while a thread is working.
        if (progDialog == null)
            progDialog = CustomProgressDialog.createDialog(this);
        progDialog.setCancelable(false);
        progDialog.show();
    }

    /**
     * Created by a field initializer on the main thread, so timer ticks and worker results are all
     * handled on the UI thread, one message at a time.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REGISTER_CALLBACK://------------------------------------------注册返回
                    if (data != null) {
                        try {
                            Toast toast = Toast.makeText(registerAct.this, data.getString("message"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // "1001" marks success in each reply this handler checks; the server
                            // message is toasted either way.
                            if (data.getString("resultCode").equals("1001")) {//成功
                                JSONObject dataobj = data.optJSONObject("data");
                                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                                SharedPreferences.Editor spEdit = sp.edit();
                                spEdit.putString("token", data.getString("token"));
                                spEdit.putString("avatar", avatarpath);
                                // The saved prefix is the label text with its plus sign, unlike
                                // the prefix value sent to the server.
                                spEdit.putString("prefix", phoneCode.getText().toString());
                                spEdit.putString("phone", phone.getText().toString());
                                spEdit.putString("nickname", nickname.getText().toString());
                                spEdit.putString("age", age.getText().toString());
                                spEdit.putString("country", country.getText().toString());
                                spEdit.putString("sex", sex.getText().toString());
                                spEdit.putString("hobby", hobby.getText().toString());
                                spEdit.putString("isbreeder", isbreeder.getText().toString());
                                spEdit.putString("keeppet", keeppet.getText().toString());
                                spEdit.putString("imAccount", dataobj.getString("imAccount"));
                                imAccount = dataobj.getString("imAccount");
                                // commit writes synchronously, so the token read back on the next
                                // line is the one just saved.
                                spEdit.commit();
                                // The login token doubles as the push alias.
                                MobPush.setAlias(getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
                                new Thread(new Runnable() {
                                    public void run() {
                                        // IM login runs off the main thread; the dialog stays up
                                        // until LOGIN_SUCCESS closes the screen.
                                        app.IMLogin(imAccount);//登录IM
                                        handler.sendEmptyMessage(LOGIN_SUCCESS);
                                    }
                                }).start();
                            } else {
                                //隐藏进度条----
                                if (progDialog != null) progDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    break;
                case UPLOAD_PICTURE_OK://------------------------------------------上传图片返回
                    try {
                        // A null upload reply keeps the previous avatar path and image, but the
                        // dialog is still dismissed below.
                        if (uploadData != null) {
                            avatarpath = uploadData.getString("filepath");
                            // Shows the stub image while loading and the empty image if the load
                            // fails.
                            Glide.with(registerAct.this).load(avatarpath).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(avatar);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //隐藏进度条-----
                    if (progDialog != null) progDialog.dismiss();
                    break;
                case SMSCODE_CALLBACK://------------------------------------------短信验证码返回
                    if (codeData != null) {
                        try {
                            // Only a successful send starts the cooldown; a failed one shows the
                            // server message and leaves the last send time as it was, so any
                            // earlier cooldown still applies.
                            if (codeData.getString("resultCode").equals("1001")) {
                                SharedPreferences sp = getSharedPreferences("sms", MODE_PRIVATE);
                                SharedPreferences.Editor spEdit = sp.edit();
                                spEdit.putLong("smstime", System.currentTimeMillis());//存储当前时间的毫秒.
                                spEdit.commit();
                            }else{
                                Toast toast = Toast.makeText(registerAct.this,codeData.getString("message"), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //隐藏进度条-----
                    if (progDialog != null) progDialog.dismiss();
                    break;
                case CODETIMER://------------------------------------------验证码发出后60秒显示
                    SharedPreferences sp = getSharedPreferences("sms", MODE_PRIVATE);
                    long smstime = sp.getLong("smstime", 0);
                    long now = System.currentTimeMillis() / 1000;
                    // Example: stored 100,500 ms and now = 145 s give sec = 45, so the label shows
                    // 15 with the timer suffix in gray; from 60 on it goes back to the blue
                    // request text.
                    long sec = now - smstime / 1000;
                    if (sec < 60) {
                        getCode.setText("(" + (60 - sec) + getResources().getString(R.string.reg_code_timer) + ")");
                        getCode.setTextColor(getResources().getColor(R.color.font_gray));
                    } else {
                        getCode.setText(getResources().getString(R.string.reg_code));
                        getCode.setTextColor(getResources().getColor(R.color.font_blue));
                    }
                    break;
                case LOGIN_SUCCESS://------------------------------------------登录成功
                    //隐藏进度条----
                    if (progDialog != null) progDialog.dismiss();
                    // Closing ends registration; no next screen is started here.
                    registerAct.this.finish();
                    break;
            }
        }
    };

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message and leaves the views to the
            // handler.
            Message message = new Message();
            message.what = CODETIMER;
            handler.sendMessage(message);
        }
    };
}
