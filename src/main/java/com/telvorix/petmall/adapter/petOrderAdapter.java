/*
 * Shows a list of orders, switching each row's action panel by the order's status code and
 * reporting button taps to a single listener. getView binds the text fields, hides all five status
 * panels, then shows one of them: "0" gives status0, "1" and "4" give status1, "2" gives status2,
 * "3" gives status3, and "-1" gives status4. For "1" and "4", a non-empty comma-separated
 * videoArray fills a horizontal list through orderVideoAdapter, and
 * setListViewWidthBasedOnChildren widens that list to the summed width of its items. Taps are not
 * handled here; each one is passed to the listener set by setsubClickListener as a type string
 * plus position, orderId and petId.
 */
package com.telvorix.petmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvorix.common.util.HorizontalListView;
import com.telvorix.petmall.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class petOrderAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;
    /**
     * These widget fields describe only the row bound most recently, because getView reassigns all
     * of them on each call.
     */
    private ImageView picurl;
    private TextView title;
    private TextView price;
    private TextView status;

    private TextView petSex;
    private TextView count;
    private TextView time;
    private TextView amount;
    private RelativeLayout status0;
    private RelativeLayout status1;
    private RelativeLayout status2;
    private RelativeLayout status3;
    private RelativeLayout status4;
    private RelativeLayout orderInfo;
    private TextView cancelOrder;

    private HorizontalScrollView videoScrollView;
    private HorizontalListView videoarr;
    private TextView payNow;
    private TextView buy;
    private TextView checkTheLogistics;
    private TextView checkTheLogisticsfosuccess;
    private TextView confirmReceipt;
    private TextView satisfaction;

    public petOrderAdapter(Context context, JSONArray data) {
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
            // An index out of range makes JSONArray.get throw; the exception is caught and null is
            // returned.
            temp = data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes as entries shift.
        return position;
    }

    public void refresh(JSONArray newlist){
        // A redraw is requested for any list; a null list shows as empty because getCount returns
        // 0.
        data = newlist;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row view is reused; a layout is inflated only when none is given.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.petorderitem, null);
        }
        picurl = (ImageView) view.findViewById(R.id.picurl);
        title = (TextView) view.findViewById(R.id.title);
        price = (TextView) view.findViewById(R.id.price);
        status = (TextView) view.findViewById(R.id.status);
        petSex = (TextView) view.findViewById(R.id.petsex);
        count = (TextView) view.findViewById(R.id.count);
        time = (TextView) view.findViewById(R.id.time);
        amount = (TextView) view.findViewById(R.id.amount);
        status0 = (RelativeLayout) view.findViewById(R.id.status0);
        status1 = (RelativeLayout) view.findViewById(R.id.status1);
        status2 = (RelativeLayout) view.findViewById(R.id.status2);
        status3 = (RelativeLayout) view.findViewById(R.id.status3);
        status4 = (RelativeLayout) view.findViewById(R.id.status4);
        // The order info area is the view with id relativeLayout3; tapping it reports "orderInfo".
        orderInfo = (RelativeLayout) view.findViewById(R.id.relativeLayout3);
        cancelOrder = (TextView) view.findViewById(R.id.cancelOrder);
        videoScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView1);
        videoarr = (HorizontalListView) view.findViewById(R.id.videoarr);
        payNow = (TextView) view.findViewById(R.id.payNow);
        buy = (TextView) view.findViewById(R.id.buy);
        checkTheLogistics = (TextView) view.findViewById(R.id.checkTheLogistics);
        checkTheLogisticsfosuccess = (TextView) view.findViewById(R.id.checkTheLogisticsfosuccess);
        confirmReceipt = (TextView) view.findViewById(R.id.confirmReceipt);
        satisfaction = (TextView) view.findViewById(R.id.satisfaction);
        try{
            // A missing or non-object entry gives null here. The exception is caught and a blank
            // row takes the place of the recycled one.
            JSONObject jsonObject = data.optJSONObject(position);

            // Both ids are captured as finals so every listener of this bind reports this row's
            // order.
            final String orderId = jsonObject.getString("orderId");
            final String petId = jsonObject.getString("petId");

            Glide.with(context).load(jsonObject.getString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);
            title.setText(jsonObject.getString("petTitle"));
            petSex.setText(jsonObject.getString("petSex"));
            // The count is prefixed with "x", e.g. "2" shows as "x2".
            count.setText("x" + jsonObject.getString("count"));
            time.setText(jsonObject.getString("orderTime"));
            // The label, the symbol, a space and the amount are joined, e.g. "$" and "35.00" give
            // the label followed by "$ 35.00".
            amount.setText(context.getResources().getString(R.string.orderamountnote) + jsonObject.getString("symbol") + " " + jsonObject.getString("amount"));
            price.setText(jsonObject.getString("symbol") + " " + jsonObject.getString("petPrice"));
            status.setText(jsonObject.getString("statusName"));
            // Every panel is hidden first so a recycled row shows only the panel for its current
            // status; a status outside the six handled values shows none.
            hideStatusPanel();

            // The video strip and the satisfaction button start hidden and are shown only in the
            // "1" and "4" branches.
            videoScrollView.setVisibility(View.GONE);
            satisfaction.setVisibility(View.GONE);
            if(jsonObject.getString("status").equals("0")){
                status0.setVisibility(View.VISIBLE);
            }else if(jsonObject.getString("status").equals("1")){
                status1.setVisibility(View.VISIBLE);
                // An empty videoArray means no videos; a missing key makes getString throw, and
                // the catch below handles it.
                if(!jsonObject.getString("videoArray").equals("")){
                    satisfaction.setVisibility(View.VISIBLE);
                    videoScrollView.setVisibility(View.VISIBLE);
                    // The string is split on commas, e.g. "a.mp4,b.mp4" gives two entries, and
                    // each bind builds a new orderVideoAdapter for them.
                    String[] videoURLs = (jsonObject.getString("videoArray")).split(",");
                    orderVideoAdapter videoAdapter = new orderVideoAdapter(context, videoURLs);
                    videoarr.setAdapter(videoAdapter);
                    // The width is set after setAdapter because the sizing reads the items from
                    // the adapter just attached.
                    setListViewWidthBasedOnChildren(videoarr);
                }
            }else if(jsonObject.getString("status").equals("2")){
                status2.setVisibility(View.VISIBLE);
            }else if(jsonObject.getString("status").equals("3")){
                status3.setVisibility(View.VISIBLE);
            }else if(jsonObject.getString("status").equals("-1")){
                status4.setVisibility(View.VISIBLE);
            }else if(jsonObject.getString("status").equals("4")){
                // Status "4" reuses the status1 panel but keeps the satisfaction button hidden.
                status1.setVisibility(View.VISIBLE);
                satisfaction.setVisibility(View.GONE);
                if(!jsonObject.getString("videoArray").equals("")){
                    videoScrollView.setVisibility(View.VISIBLE);
                    String[] videoURLs = (jsonObject.getString("videoArray")).split(",");
                    orderVideoAdapter videoAdapter = new orderVideoAdapter(context, videoURLs);
                    videoarr.setAdapter(videoAdapter);
                    setListViewWidthBasedOnChildren(videoarr);
                }
            }

            orderInfo.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // A listener must be registered through setsubClickListener before any tap;
                    // with none set this call throws NullPointerException.
                    mClickListener.onClick(position, "orderInfo", orderId, petId);
                }
            });

            cancelOrder.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    mClickListener.onClick(position, "cancelOrder", orderId, petId);
                }
            });

            payNow.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    mClickListener.onClick(position, "payNow", orderId, petId);
                }
            });

            buy.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    mClickListener.onClick(position, "buy", orderId, petId);
                }
            });

            checkTheLogistics.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    mClickListener.onClick(position, "checkTheLogistics", orderId, petId);
                }
            });

            checkTheLogisticsfosuccess.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Both logistics buttons report the same type, "checkTheLogistics", so the
                    // listener cannot tell them apart.
                    mClickListener.onClick(position, "checkTheLogistics", orderId, petId);
                }
            });

            confirmReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onClick(position, "confirmReceipt", orderId, petId);
                }
            });

            satisfaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onClick(position, "satisfaction", orderId, petId);
                }
            });

        }catch(Exception e){
            e.printStackTrace();
            view = LayoutInflater.from(context).inflate(R.layout.petorderitem, null);
        }
        return view;
    }

    /**
     * This works on the fields that getView has just looked up, so it must be called only after
     * those lookups.
     */
    private void hideStatusPanel(){
        status0.setVisibility(View.GONE);
        status1.setVisibility(View.GONE);
        status2.setVisibility(View.GONE);
        status3.setVisibility(View.GONE);
        status4.setVisibility(View.GONE);
    }

    /**
     * type is one of the fixed strings passed in getView; position is the row index at the time of
     * the bind.
     */
    public interface ClickListener {
        public void onClick(int position, String type, String orderId, String petId);
    }

    private ClickListener mClickListener;

    public void setsubClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Gives a horizontal list a fixed width equal to the total natural width of its items, e.g.
     * three items of 120 px make it 360 px wide. It returns without changes when no adapter is
     * set.
     */
    public void setListViewWidthBasedOnChildren(HorizontalListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalWidth = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, so each fresh item view
            // reports its own natural width.
            listItem.measure(0, 0);
            totalWidth += listItem.getMeasuredWidth();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.width = totalWidth;
        listView.setLayoutParams(params);
    }
}
