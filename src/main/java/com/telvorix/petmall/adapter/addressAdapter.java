/*
 * Fills a ListView of saved addresses from a JSONArray, each row wrapped in a SwipeItemLayout that
 * reveals a delete control. getView sets name, phone, the joined country and address, and a radio
 * icon for the default flag. Taps on edit, set-default and delete go to the single ClickListener
 * as a string tag plus the row position. refresh replaces the array, and setsubClickListener must
 * be called before any of those taps happen.
 */
package com.telvorix.petmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvorix.common.util.SwipeItemLayout;
import com.telvorix.petmall.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class addressAdapter extends BaseAdapter {
private Context context;
private JSONArray data;
/**
 * These view fields are rewritten on every getView call and point only at the last row filled;
 * each row's listeners capture their own position instead.
 */
private TextView name;
private TextView phone;
private ImageView isDefaultimg;
private TextView address;
private TextView del;
private RelativeLayout edit;
private RelativeLayout isDefault;
private ClickListener mClickListener;

public addressAdapter(Context context, JSONArray _data) {
	this.context = context;
	this.data = _data;
}

@Override
public int getCount() {
	return this.data != null ? this.data.length() : 0;
}

@Override
public Object getItem(int position) {
	// An out-of-range position makes get throw, so this returns null instead of failing.
	try {
		return this.data.get(position);
	} catch (Exception e) {
		e.printStackTrace();
		return null;
	}

}

@Override
public long getItemId(int position) {
	return position;
}

public void refresh(JSONArray _data) {
	this.data = _data;
	// A null array is stored without a redraw request; getCount then reports 0 at the next layout.
	if (this.data != null) {
		this.notifyDataSetChanged();
	}
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	View view;

	final View delview;
	if (convertView == null) {
		view = LayoutInflater.from(context).inflate(R.layout.addressitem, null);
		delview = LayoutInflater.from(context).inflate(R.layout.addressdelitem, null);
		// delview becomes the swipe-revealed part. The wrapper, not the inner row, is what the
		// list gets back and later recycles, so every row is filled in through it below.
		view = (new SwipeItemLayout(view, delview, null, null));
	} else {
		view = convertView;
	}
	name = (TextView) view.findViewById(R.id.name);
	phone = (TextView) view.findViewById(R.id.phone);
	address = (TextView) view.findViewById(R.id.address);
	edit = (RelativeLayout) view.findViewById(R.id.edit);
	isDefault = (RelativeLayout) view.findViewById(R.id.isDefault);
	isDefaultimg = (ImageView) view.findViewById(R.id.isDefaultimg);
	del = (TextView) view.findViewById(R.id.del);

	try {
		// If a key is missing, getString throws and the remaining fields keep whatever the
		// recycled view showed, but the listeners below are still attached.
		JSONObject jsonObject = data.optJSONObject(position);
		name.setText(jsonObject.getString("name"));
		phone.setText(jsonObject.getString("phone"));
		// Country and address are joined by one space: "A" and "B" become "A B".
		address.setText(jsonObject.getString("country") + " " + jsonObject.getString("address"));
		// Only the exact string "1" marks the default address; "0" or any other value shows the
		// plain radio.
		if (jsonObject.getString("isDefault").equals("1"))
			isDefaultimg.setImageDrawable(context.getResources().getDrawable(R.drawable.radio_on));
		else
			isDefaultimg.setImageDrawable(context.getResources().getDrawable(R.drawable.radio));
	} catch (Exception e) {
		e.printStackTrace();
	}
	edit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mClickListener.onClick("edit", position);
		}
	});
	isDefault.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is spelled "isDefalut", and the listener must compare against exactly this
			// string.
			mClickListener.onClick("isDefalut", position);
		}
	});
	del.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mClickListener.onClick("del", position);
		}
	});
	return view;
}
public void setsubClickListener(ClickListener mClickListener) {
	this.mClickListener = mClickListener;
}

public static interface ClickListener {
	void onClick(String sub, int position);
}
}
