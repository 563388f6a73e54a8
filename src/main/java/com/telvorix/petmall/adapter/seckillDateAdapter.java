/*
 * Binds one cell per flash-sale date from a JSONArray of objects with "date" and "isCurrent".
 * refresh swaps the array and redraws; a null array counts as empty.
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
 * One cell per flash-sale session date; the entry whose isCurrent is "1" is highlighted.
 */
public class seckillDateAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;

    public seckillDateAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.length();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.opt(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh(JSONArray newlist) {
        // A null list is stored without a redraw call; getCount then reports 0.
        data = newlist;
        if (data != null) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.seckilldateitem, null);
        }
        TextView date = (TextView) view.findViewById(R.id.date);
        try {
            JSONObject jsonObject = data.optJSONObject(position);
            // A missing "date" throws before the colours are set; the exception is caught and the
            // cell keeps its earlier colours.
            date.setText(jsonObject.getString("date"));
            // Both branches set the colours because a recycled cell keeps the previous state.
            boolean current = jsonObject.optString("isCurrent").equals("1");
            date.setBackgroundColor(context.getResources().getColor(current ? R.color.theme : R.color.white));
            date.setTextColor(context.getResources().getColor(current ? R.color.white : R.color.font));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
