/*
 * Binds pet rows from a JSONArray of objects, each needing "title", "country", "symbol", "price"
 * and "picurl". The third constructor argument is not stored. refresh swaps the array, and a null
 * array counts as empty.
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

/**
 * Binds pet rows: picture, title, country and the price after its currency symbol. Taps are
 * handled by the host list (searchAct, homeAct). mode is the host's row style; both hosts use
 * "list", the only style there is.
 */
public class petItemAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;

    public petItemAdapter(Context context, JSONArray data, String mode) {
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
        // Returns the raw entry, or null when there is no array.
        return data != null ? data.opt(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh(JSONArray newlist) {
        // A null list is stored without a redraw call; getCount then reports 0 at the next layout.
        data = newlist;
        if (data != null) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.petitem, null);
        }
        ImageView picurl = (ImageView) view.findViewById(R.id.picurl);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView country = (TextView) view.findViewById(R.id.country);
        TextView price = (TextView) view.findViewById(R.id.price);
        // getString throws on a missing key. The exception is caught, the texts already set stay,
        // and the later views keep what a recycled row showed.
        try {
            JSONObject jsonObject = data.optJSONObject(position);
            title.setText(jsonObject.getString("title"));
            country.setText(jsonObject.getString("country"));
            // Example: symbol "$" and price "120" show as "$120".
            price.setText(jsonObject.getString("symbol") + jsonObject.getString("price"));
            Glide.with(context).load(jsonObject.getString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
