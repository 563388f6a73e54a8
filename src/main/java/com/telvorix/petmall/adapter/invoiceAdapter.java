/*
 * Shows order rows with a picture, pet title, sex, count, order time, price and a selection mark.
 * The mark's state comes from a Boolean list kept parallel to the JSON array. refreshRadio swaps
 * only that list, while refresh swaps both. Each one notifies the list only when its new value is
 * non-null.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class invoiceAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	/**
	 * Selection state per row; it needs an entry for every position in data, because getView reads
	 * it at index position.
	 */
	private List<Boolean> checkradio;
	/**
	 * Shared view fields, rebound on every getView call, so they only ever refer to the row bound
	 * last.
	 */
	private ImageView picurl,radio;
	private TextView title,price,petSex,count,time;

	public invoiceAdapter(Context context, JSONArray data,List<Boolean> checkradio) {
		super();
		this.context = context;
		this.data = data;
		this.checkradio = checkradio;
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
	public void refreshRadio(List<Boolean> radios){
		checkradio = radios;
		if(checkradio!=null){
			notifyDataSetChanged();
		}
	}
	public void refresh(JSONArray data,List<Boolean> checkradio){
		this.data = data;
		this.checkradio = checkradio;
		if(data!=null){
			notifyDataSetChanged();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.invoice_item, null);
		}
		picurl = (ImageView) convertView.findViewById(R.id.picurl);
		radio = (ImageView) convertView.findViewById(R.id.radio);
		title = (TextView) convertView.findViewById(R.id.title);
		price = (TextView) convertView.findViewById(R.id.price);
		petSex = (TextView) convertView.findViewById(R.id.petsex);
		count = (TextView) convertView.findViewById(R.id.count);
		time = (TextView) convertView.findViewById(R.id.time);
		try {
			JSONObject tmp = data.optJSONObject(position);
			Glide.with(context).load(tmp.getString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);
			title.setText(tmp.getString("petTitle"));
			petSex.setText(tmp.getString("petSex"));
			// Count gets an "x" prefix, so "2" shows as "x2". The price joins symbol and amount
			// with a space, so "$" and "12.50" show as "$ 12.50".
			count.setText("x"+tmp.getString("count"));
			time.setText(tmp.getString("orderTime"));
			price.setText(tmp.getString("symbol")+" "+tmp.getString("amount"));
			// true shows radio_on and false shows radio; an exception earlier in the try leaves a
			// recycled row's previous mark in place.
			if(checkradio.get(position)){
				radio.setImageDrawable(context.getResources().getDrawable(R.drawable.radio_on));
			}else{
				radio.setImageDrawable(context.getResources().getDrawable(R.drawable.radio));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
