/*
 * Shows order rows with a picture, title, sex, count, time, pet price, order total, status and a
 * link for viewing logistics. Tapping the link passes the row position, the type string
 * "checkTheLogistics", and the row's orderId and petId to a listener. The caller sets that
 * listener through setsubClickListener. Row views are recycled, and their child views are looked
 * up again on each bind.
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

public class logisticsAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	private ImageView picurl;
	private TextView title,price,status,petSex, amount,count,time,checkTheLogistics;
	/**
	 * Must be set before any checkTheLogistics tap, because the click handler calls it without a
	 * null check.
	 */
	private ClickListener mClickListener;

	public logisticsAdapter(Context context, JSONArray data) {
		super();
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		if(data!=null){
			return data.length();
		}else{
			return 0;
		}
	}

	public Object getItem(int position) {
		try{
			return data.get(position);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}
	public void refresh(JSONArray data){
		this.data = data;
		// Notifies even when data is null; getCount then reports zero rows.
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.logistitem, null);
		}
		picurl = (ImageView) convertView.findViewById(R.id.picurl);
		title = (TextView) convertView.findViewById(R.id.title);
		price = (TextView) convertView.findViewById(R.id.price);
		status = (TextView) convertView.findViewById(R.id.status);
		petSex = (TextView) convertView.findViewById(R.id.petsex);
		count = (TextView) convertView.findViewById(R.id.count);
		time = (TextView) convertView.findViewById(R.id.time);
		amount = (TextView) convertView.findViewById(R.id.amount);
		checkTheLogistics = (TextView) convertView.findViewById(R.id.checkTheLogistics);
		try {
			JSONObject tmp = data.optJSONObject(position);
			// Read first, so a row missing orderId or petId throws before any field is set, and it
			// gets no new click handler.
			final String orderId =tmp.getString("orderId");
			final String petId =tmp.getString("petId");
			Glide.with(context).load(tmp.getString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);
			title.setText(tmp.getString("petTitle"));
			petSex.setText(tmp.getString("petSex"));
			count.setText("x"+tmp.getString("count"));
			time.setText(tmp.getString("orderTime"));
			// The order total is the orderamountnote string followed by symbol, a space and
			// amount, while the price line uses petPrice instead.
			amount.setText(context.getResources().getString(R.string.orderamountnote)+tmp.getString("symbol")+" "+tmp.getString("amount"));
			price.setText(tmp.getString("symbol")+" "+tmp.getString("petPrice"));
			status.setText(tmp.getString("statusName"));
			checkTheLogistics.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mClickListener.onClick(position,"checkTheLogistics",orderId,petId);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	public void setsubClickListener(ClickListener listener) {
		mClickListener = listener;
	}
	public interface ClickListener{
		void onClick(int position,String type,String orderId,String petId);
	}
}
