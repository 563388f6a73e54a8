/*
 * Binds entries of a JSONArray to petsecviewitem rows that show an image, a title, a price, a
 * country and a struck-through old price, with sold-out markers when soldOut is "1". refresh
 * replaces the array. On each call, getView rereads the row's widgets into fields and fills them
 * from the entry at that position. A failure while reading an entry is printed, and the row is
 * returned as far as it was bound. The rows get no click handling here.
 */
package com.telvorix.petmall.adapter;

import android.content.Context;
import android.graphics.Paint;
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

public class petSecInfoImgAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;
    /**
     * These widget fields hold only the row bound most recently, since getView reassigns them on
     * every call.
     */
    private ImageView picurl;
    private ImageView soldOut;
    private TextView soldouttv;
    private TextView title;
    private TextView price;
    private TextView country;
    private TextView oldPrice;

    public petSecInfoImgAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data != null) {
            // A null array reads as an empty list.
            return data.length();
        }
        return  0;
    }

    @Override
    public Object getItem(int position) {
        Object temp = null;
        try {
            // An index out of range is caught, and null is returned.
            temp = data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position and changes when entries shift.
        return position;
    }

    public void refresh(JSONArray newlist){
        data = newlist;
        // A null list is stored without a redraw; getCount reports 0 from then on.
        if(data != null){
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // A layout is inflated only when no recycled view is given.
            view = LayoutInflater.from(context).inflate(R.layout.petsecviewitem, null);
        }

        picurl = (ImageView) view.findViewById(R.id.picurl);
        soldOut = (ImageView) view.findViewById(R.id.soldOut);
        title = (TextView) view.findViewById(R.id.title);
        price = (TextView) view.findViewById(R.id.price);
        country = (TextView) view.findViewById(R.id.country);
        oldPrice = (TextView) view.findViewById(R.id.oldPrice);
        soldouttv = (TextView) view.findViewById(R.id.soldouttv);
        // Strike-through is added to the paint's other flags. It runs on every bind, so recycled
        // rows keep it.
        oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        try{
            JSONObject jsonObject = data.optJSONObject(position);
            // Fields are set in order; a missing key ends binding at that field, and those after
            // it keep what the reused view already showed.
            title.setText(jsonObject.getString("title"));
            // The price is shown exactly as received, with no symbol added.
            price.setText(jsonObject.getString("price"));
            country.setText(jsonObject.getString("country"));
            oldPrice.setText(jsonObject.getString("oldPrice"));

            // Only the exact string "1" marks the entry sold out; both markers are set either way
            // so a recycled row drops the other state.
            if(jsonObject.getString("soldOut").equals("1")){
                soldOut.setVisibility(View.VISIBLE);
                soldouttv.setVisibility(View.VISIBLE);
            }else{
                soldOut.setVisibility(View.GONE);
                soldouttv.setVisibility(View.GONE);
            }

            // The image loads last, so it is skipped whenever an earlier key is missing.
            Glide.with(context).load(jsonObject.getString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);

        }catch(Exception e){
            e.printStackTrace();
        }

        return view;
    }
}
