/*
 * Lists a JSON array of objects as rows showing each object's "name" string, reusing a recycled
 * row view when one is offered.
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

public class exChangeAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;

	public exChangeAdapter(Context context, JSONArray data) {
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
	/**
	 * The change notification is skipped when the new array is null.
	 */
	public void refresh(JSONArray data){
		this.data = data;
		if(data!=null){
			notifyDataSetChanged();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.exchange_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		if(data!=null){
			try {
				JSONObject item = (JSONObject) data.get(position);
				name.setText(item.getString("name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
}
