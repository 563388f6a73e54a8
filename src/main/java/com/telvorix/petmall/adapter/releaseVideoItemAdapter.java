package com.telvorix.petmall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.releasePetAct;
import com.telvorix.petmall.activity.videoPlayerAct;

import java.util.ArrayList;

public class releaseVideoItemAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private ArrayList<String> data;
    /**
     * Reassigned on each getView, so they hold only the latest row's views.
     */
    private ImageView img, delpic;
    private String currentKey;
    private boolean canAdd;

    /**
     * Request code 3, apart from the picture adapter's 0 and 1, so the activity can tell a video
     * result from a picture result.
     */
    private static final int UPLOAD_VIDEO = 3;

    public releaseVideoItemAdapter(Activity activity, Context context, ArrayList<String> data, String currentKey, boolean canAdd) {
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
        // No null or range check, so a bad position throws.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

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
        // Only the last entry with canAdd true is drawn as the add tile; a last entry with canAdd
        // false is a plain video.
        if (position == data.size() - 1) {
            if (canAdd) {
                Glide.with(context).load(data.get(position)).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(img);
                delpic.setVisibility(View.GONE);
            } else {
                delpic.setVisibility(View.VISIBLE);
                // The thumbnail address is the stored value plus ".png"; a value "clip" loads
                // "clip.png".
                Glide.with(context).load((data.get(position) + ".png")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(img);
            }
        } else {
            delpic.setVisibility(View.VISIBLE);
            Glide.with(context).load((data.get(position) + ".png")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(img);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same test as the drawing code, so only the add tile opens the content
                // chooser.
                if (position == data.size() - 1 && canAdd) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    // Set before starting the chooser, so the key is in place when the result
                    // reaches the activity.
                    releasePetAct.setCurrentKey(currentKey);
                    activity.startActivityForResult(intent, UPLOAD_VIDEO);
                } else {
                    Intent intent = new Intent(activity, videoPlayerAct.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    // The player gets the raw stored value, without the ".png" used for the
                    // thumbnail.
                    intent.putExtra("video", data.get(position));
                    activity.startActivity(intent);
                }
            }
        });

        delpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is done by releasePetAct at this position; this adapter's list is not
                // changed here.
                releasePetAct.removeValueByIndex(currentKey, position);
            }
        });
        return convertView;
    }

}
