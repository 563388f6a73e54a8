/*
 * Binds entries of a JSONArray to petsecitem rows that show an image, a title, the current price,
 * a struck-through old price, a status button and sold-out markers. refresh swaps the array.
 * getView looks up the row's widgets into fields and fills them from the entry at that position.
 * It also colours the button by secKillStatus. A failure while reading an entry is printed, and
 * the row is returned as far as it was bound.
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

public class petSecItemAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;
    /**
     * These widget fields describe only the most recently bound row, because getView reassigns
     * them each call.
     */
    private ImageView picurl;
    private ImageView soldOut;
    private TextView soldouttv;
    private TextView oldPrice;
    private TextView title;
    private TextView price;
    private TextView btn;

    public petSecItemAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null array reads as an empty list.
        if (data != null) {
            return data.length();
        }
        return  0;
    }

    @Override
    public Object getItem(int position) {
        Object temp = null;
        try {
            // An index out of range is caught, and null is returned in its place.
            temp = data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an entry that moves.
        return position;
    }

    public void refresh(JSONArray newlist){
        data = newlist;
        // A null list is stored but no redraw is requested; getCount then reports 0.
        if(data != null){
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row view is reused; only a missing one is inflated.
            view = LayoutInflater.from(context).inflate(R.layout.petsecitem, null);
        }

        picurl = (ImageView) view.findViewById(R.id.picurl);
        soldOut = (ImageView) view.findViewById(R.id.soldOut);
        oldPrice = (TextView) view.findViewById(R.id.oldPrice);
        title = (TextView) view.findViewById(R.id.title);
        btn = (TextView) view.findViewById(R.id.btn);
        price = (TextView) view.findViewById(R.id.price);
        soldouttv = (TextView) view.findViewById(R.id.soldouttv);
        // Strike-through is added to the paint's other flags. It runs on every bind, so recycled
        // rows keep it.
        oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        try{
            JSONObject jsonObject = data.optJSONObject(position);
            // The image is requested first, so it loads even when a later key is missing and
            // binding stops there.
            Glide.with(context).load(jsonObject.getString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);
            title.setText(jsonObject.getString("title"));
            oldPrice.setText(jsonObject.getString("oldPrice"));
            price.setText(jsonObject.getString("price"));
            // The button text comes from statusName; this adapter attaches no click handler to the
            // button.
            btn.setText(jsonObject.getString("statusName"));

            // "1" gives a light background with white text; any other value, such as "0", gives
            // gray with the font_content colour. Both branches set both colours, so a recycled row
            // does not keep the previous row's style.
            if(jsonObject.getString("secKillStatus").equals("1")){
                btn.setBackgroundColor(context.getResources().getColor(R.color.light));
                btn.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                btn.setBackgroundColor(context.getResources().getColor(R.color.gray));
                btn.setTextColor(context.getResources().getColor(R.color.font_content));
            }

            // Only the exact string "1" shows the sold-out markers; both are set in either case to
            // clear a recycled row's state.
            if(jsonObject.getString("soldOut").equals("1")){
                soldOut.setVisibility(View.VISIBLE);
                soldouttv.setVisibility(View.VISIBLE);
            }else{
                soldOut.setVisibility(View.GONE);
                soldouttv.setVisibility(View.GONE);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return view;
    }
}
