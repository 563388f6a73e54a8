/*
 * Binds a JSONArray of pet entries to petitemforcollect rows that show an image, a title, a price
 * and a sold-out marker. getCount and getItem read whatever array is current, and refresh swaps
 * that array. On each call, getView looks up the row's widgets into shared fields, fills them from
 * the entry at that position, and makes the whole row open petInfoAct with the entry's id. A
 * failure while reading an entry is printed, and the row is returned as far as it was bound.
 */
package com.telvorix.petmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.petInfoAct;

import org.json.JSONArray;
import org.json.JSONObject;

public class petLikeItemAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;
    /**
     * These widget fields hold only the row bound most recently, because getView reassigns them on
     * every call, so they carry no per-row state.
     */
    private  ImageView picurl;
    private  ImageView soldOut;
    private  TextView soldouttv;
    private TextView title;
    private TextView price;

    public petLikeItemAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null array reads as an empty list instead of throwing.
        if (data != null) {
            return data.length();
        }
        return  0;
    }

    @Override
    public Object getItem(int position) {
        Object temp = null;
        try {
            // JSONArray.get throws JSONException for an index out of range; it is caught here and
            // null is returned.
            temp = data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever entries shift.
        return position;
    }

    public void refresh(JSONArray newlist){
        data = newlist;
        // A null list is stored but does not request a redraw; getCount reports 0 from then on.
        if(data != null){
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row view is reused as is; a layout is inflated only when none is offered.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.petitemforcollect, null);
        }

        picurl = (ImageView) view.findViewById(R.id.picurl);
        soldOut = (ImageView) view.findViewById(R.id.soldOut);
        title = (TextView) view.findViewById(R.id.title);
        price = (TextView) view.findViewById(R.id.price);
        soldouttv = (TextView) view.findViewById(R.id.soldouttv);
        try{
            JSONObject jsonObject = data.optJSONObject(position);

            // The id is read into a final before the listener is built, so the click handler keeps
            // this row's id and not one from a later bind.
            final String petId = jsonObject.getString("id");

            Glide.with(context).load(jsonObject.getString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);
            title.setText(jsonObject.getString("title"));
            // Symbol and amount are joined with no space, e.g. "$" and "120" give "$120".
            price.setText(jsonObject.getString("symbol") + jsonObject.getString("price"));

            // Only the exact string "1" counts as sold out; both markers are set in either case
            // because a recycled row may still show the other state.
            if(jsonObject.getString("soldOut").equals("1")){
                soldOut.setVisibility(View.VISIBLE);
                soldouttv.setVisibility(View.VISIBLE);
            }else{
                soldOut.setVisibility(View.GONE);
                soldouttv.setVisibility(View.GONE);
            }


            // Each bind replaces the listener left from the row's previous position.
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent itemgo = new Intent(context, petInfoAct.class);
                    itemgo.putExtra("id", petId);
                    context.startActivity(itemgo);
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }

        return view;
    }
}
