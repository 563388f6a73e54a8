/*
 * Lists country calling codes. Each entry of the JSONArray is an object with "code", "name" and
 * "logo" fields. Each row shows the code with a leading plus sign, the name, and the logo image
 * loaded by Glide, with a stub drawable while loading and an empty drawable on error. refresh
 * replaces the array.
 */
package com.telvorix.petmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvorix.petmall.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class phoneCodeAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;


    public phoneCodeAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.length();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            return data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null array is stored but no change notification is sent, so the list only sees zero rows
     * when it next asks getCount.
     */
    public void refresh(JSONArray data) {
        this.data = data;
        if (this.data != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.phonecode_item, null);
        }
        TextView phoneCode = (TextView) convertView.findViewById(R.id.phoneCode);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
        // With null data the recycled or new view is returned without being filled.
        if (data != null) {
            try {
                // The cast throws if the entry is not an object, and getString throws if a key is
                // missing; either way the row keeps any old recycled content.
                JSONObject jsonObject = (JSONObject) data.get(position);
                // A code of "86" is shown as "+86".
                phoneCode.setText("+" + jsonObject.getString("code"));
                name.setText(jsonObject.getString("name"));
                Glide.with(context).load(jsonObject.getString("logo")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(logo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

}
