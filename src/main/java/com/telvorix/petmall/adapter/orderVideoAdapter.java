/*
 * Shows an order's video URLs as thumbnails and opens videoPlayerAct with the tapped URL. A null
 * array shows nothing.
 */
package com.telvorix.petmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.videoPlayerAct;

/**
 * The videos of an order as thumbnails (the video URL + ".png"); a tap plays the video.
 */
public class orderVideoAdapter extends BaseAdapter {
	private Context context;
	private String[] data;

	public orderVideoAdapter(Context context, String[] data) {
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		return data != null ? data.length : 0;
	}

	public Object getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ordervideoitem, null);
		}
		ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
		// Example: "clip.mp4" loads its thumbnail from "clip.mp4.png"; ic_empty shows if that load
		// fails.
		Glide.with(context).load(data[position] + ".png").placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(thumb);
		// Set on every bind, so a recycled cell opens its current position's video and not an
		// earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, videoPlayerAct.class);
				// videoPlayerAct reads the URL from the "video" extra.
				intent.putExtra("video", data[position]);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
