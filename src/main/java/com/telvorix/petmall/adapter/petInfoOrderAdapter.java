/*
 * Binds one grid cell per entry, showing the entry's "name" and "value". refresh swaps in a new
 * array and redraws; a null array shows no cells.
 */
package com.telvorix.petmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvorix.petmall.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pet's info grid (petInfoAct, petOrderConfirmAct): one cell per {name, value} entry.
 */
public class petInfoOrderAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;

    public petInfoOrderAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the whole array, with no merge, then redraws.
     */
    public void refresh(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.petinfo_cell, null);
        }
        JSONObject item = data.optJSONObject(position);
        // An entry that is not an object leaves the cell's texts as they were, which for a
        // recycled cell is the previous entry's.
        if (item != null) {
            ((TextView) convertView.findViewById(R.id.name)).setText(item.optString("name"));
            ((TextView) convertView.findViewById(R.id.value)).setText(item.optString("value"));
        }
        return convertView;
    }
}
