/*
 * Shows a list of dated entries, where each row pairs a date with a nested ListView of pets filled
 * by petLikeItemAdapter. getView reads one JSONObject per position, puts its "date" string in the
 * header and builds a new nested adapter from its "petList" array. It then gives the nested list a
 * fixed height equal to all its rows, so every nested row is laid out at once. refresh swaps in a
 * new array and redraws.
 */
package com.telvorix.petmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvorix.petmall.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class petTrackItemAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;
    /**
     * These three views and the nested adapter are overwritten on every getView call, so they only
     * ever hold the row bound most recently.
     */
    private TextView date;
    private ListView petList;
    private petLikeItemAdapter likeItemAdapter;


    public petTrackItemAdapter(Context context, JSONArray data) {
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
        // A position outside the array makes get throw; the error is logged and null is returned.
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

    public void refresh(JSONArray data) {
        // A null array is kept, so getCount reports 0.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pettrackitem, null);
        }
        // The lookups run on every call, recycled views included, because the row views are not
        // cached in a holder.
        date = (TextView) convertView.findViewById(R.id.date);
        petList = (ListView) convertView.findViewById(R.id.petList);
        try {
            // optJSONObject gives null for a missing or non-object entry, so getString then
            // throws; the catch below logs it and the row keeps whatever a recycled view last
            // showed.
            JSONObject jsonObject = data.optJSONObject(position);
            date.setText(jsonObject.getString("date"));
            likeItemAdapter = new petLikeItemAdapter(context, jsonObject.optJSONArray("petList"));
            petList.setAdapter(likeItemAdapter);
            // This must run after setAdapter, because the sizing method reads the list's adapter
            // to measure its rows.
            setListViewHeightBasedOnChildren(petList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Measures each row by asking the adapter for a fresh view (null convertView) and measuring it
     * unconstrained, then adds the dividers. For example, 3 rows of 40px with a 2px divider give
     * 120 + 2 × 2 = 124px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, so the height stays as it was.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than there are rows, and none with no rows.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

}
