/*
 * Shows a horizontal strip of picture tiles for one form field, identified by currentKey. When
 * canAdd is false, the last entry is treated as an add tile: its delete icon is hidden, and
 * tapping it opens a sheet to choose the camera or the album. Any other tapped tile opens
 * ImagePageActivity over the field's stored pictures. Delete icons remove a stored value by
 * position. The stored values, the current key and the picker limit all live in static methods of
 * releasePetAct, which this adapter reads and updates. Picker results return to the activity under
 * the request codes declared at the end.
 */
package com.telvorix.petmall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvorix.common.util.ActionSheetDialog;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.ImagePageActivity;
import com.telvorix.petmall.activity.releasePetAct;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.ArrayList;

public class releaseImgItemAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private ArrayList<String> data;
    /**
     * These fields are reassigned on each getView, so they only refer to the views of the latest
     * row; listeners are attached to them right after assignment.
     */
    private ImageView img, delpic;
    /**
     * The form field key under which releasePetAct keeps this field's values as one comma-joined
     * string.
     */
    private String currentKey;
    /**
     * False makes the last entry act as the add tile.
     */
    private boolean canAdd;

    public releaseImgItemAdapter(Activity activity, Context context, ArrayList<String> data, String currentKey, boolean canAdd) {
        this.context = context;
        this.data = data;
        this.activity = activity;
        this.currentKey = currentKey;
        this.canAdd = canAdd;
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // There is no null or range check here, so a bad position throws.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list is stored without a change notification.
     */
    public void refresh(ArrayList<String> data) {
        this.data = data;
        if (this.data != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.imgitem2, null);
        }
        img = (ImageView) convertView.findViewById(R.id.img);
        delpic = (ImageView) convertView.findViewById(R.id.delpic);
        // The add tile is also loaded through Glide, from its own URL.
        Glide.with(context).load(data.get(position)).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(img);
        // Only the add tile (last position with canAdd false) hides its delete icon; every other
        // tile shows one.
        if (position == data.size() - 1 && !canAdd) {
            delpic.setVisibility(View.GONE);
        } else {
            delpic.setVisibility(View.VISIBLE);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test as above, so tapping the add tile opens the picker sheet instead of
                // the viewer.
                if (position == data.size() - 1 && !canAdd) {
                    final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context);
                    String[] avataritem = new String[]{context.getResources().getString(R.string.reg_avatar_camera), context.getResources().getString(R.string.reg_avatar_photoalbum)};
                    actionSheetDialog.builder().setTitle(context.getResources().getString(R.string.reg_avatar_tip)).setCancelable(false).setCanceledOnTouchOutside(false);
                    for (int i = 0; i < avataritem.length; i++) {
                        actionSheetDialog.addSheetItem(avataritem[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // which 从1开始计数
                                switch (which)
                                {
                                    case 1:
                                        // The field key is recorded in releasePetAct before the
                                        // picker starts, so the key is already in place when the
                                        // result comes back to the activity.
                                        releasePetAct.setCurrentKey(currentKey);
                                        // 启动拍照
                                        ISCameraConfig config = new ISCameraConfig.Builder()
                                                .needCrop(false)
                                                .build();

                                        // The result returns to the activity with request code
                                        // AVATAR_CAMERA (0).
                                        ISNav.getInstance().toCameraActivity(activity, config, AVATAR_CAMERA);
                                        break;
                                    case 2:
                                        releasePetAct.setCurrentKey(currentKey);
                                        // 从相册中去获取
                                        ISListConfig listConfig = new ISListConfig.Builder()
                                                .needCamera(false)
                                                .rememberSelected(false)
                                                .btnBgColor(Color.WHITE)
                                                .btnTextColor(Color.parseColor("#FF710C"))
                                                .statusBarColor(Color.parseColor("#FF710C"))
                                                .title("图片")
                                                .titleColor(Color.WHITE)
                                                .titleBgColor(Color.parseColor("#FF710C"))
                                                .maxNum(releasePetAct.getCurrentKeyLimit(currentKey))
                                                .build();

                                        ISNav.getInstance().toListActivity(activity, listConfig, AVATAR_PHOTOALBUM);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    actionSheetDialog.show();
                } else {
                    Intent intent = new Intent(activity, ImagePageActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    intent.putExtra("position", position);
                    // The viewer gets the stored comma-joined values split apart, not this
                    // adapter's list, so the add tile is left out; for example, "a.jpg,b.jpg"
                    // gives two images, and position picks the one to open first.
                    intent.putExtra("image", releasePetAct.getData(currentKey).split(","));
                    activity.startActivity(intent);
                }
            }
        });

        delpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes through releasePetAct by position; this adapter's own list is not
                // changed here.
                releasePetAct.removeValueByIndex(currentKey, position);
            }
        });
        return convertView;
    }

    /**
     * Request codes sent with the camera (0) and album (1) launches, letting the activity tell the
     * two results apart.
     */
    private static final int AVATAR_CAMERA = 0;
    private static final int AVATAR_PHOTOALBUM = 1;
}
