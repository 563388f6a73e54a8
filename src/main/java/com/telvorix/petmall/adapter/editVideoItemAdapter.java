/*
 * Shows a horizontal strip of video entries for one form field, where the last entry is an add
 * tile when canAdd is true. Tapping the add tile records the field key with
 * editPetAct.setCurrentKey, then opens a system picker for video content through the host
 * activity. Tapping any other entry opens videoPlayerAct with that entry's value. The delete icon
 * passes the field key and the row position to editPetAct.removeValueByIndex.
 */
package com.telvorix.petmall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.editPetAct;
import com.telvorix.petmall.activity.videoPlayerAct;

import java.util.ArrayList;

public class editVideoItemAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * img and delpic are reassigned on every getView call; the click listeners capture position
	 * rather than reading these fields.
	 */
	private ImageView img;
	private ArrayList<String> data;
	private ImageView delpic;
	/**
	 * Request code passed to startActivityForResult; it comes back with the picker's result to the
	 * host activity.
	 */
	private static final int UPLOAD_VIDEO = 3;
	private Activity activity;
	private String currentKey;
	private boolean canAdd;

	public editVideoItemAdapter(Activity activity,Context context, ArrayList<String> data,
			String currentKey,boolean canAdd) {
		this.context = context;
		this.data = data;
		this.activity = activity;
		this.currentKey = currentKey;
		this.canAdd = canAdd;
	}

	@Override
	public int getCount() {
		if (data != null) {
			return data.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(ArrayList<String> data) {
		this.data = data;
		if (data != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.imgitem2, null);
		}
		img = (ImageView) convertView.findViewById(R.id.img);
		delpic = (ImageView) convertView.findViewById(R.id.delpic);
		// Only the last position can be the add tile, and only when canAdd is true; it then loads
		// its URL as is and hides the delete icon. Every real entry loads its URL with ".png"
		// appended and shows the delete icon.
		if(position==data.size()-1){
			if (canAdd) {
				Glide.with(context).load(data.get(position)).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(img);
				delpic.setVisibility(View.GONE);
			} else {
				delpic.setVisibility(View.VISIBLE);
				Glide.with(context).load(data.get(position)+".png").placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(img);
			}
		}else{
			delpic.setVisibility(View.VISIBLE);
			Glide.with(context).load(data.get(position)+".png").placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(img);
		}
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(position==data.size()-1&&canAdd){
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("video/*");
					editPetAct.setCurrentKey(currentKey);
					activity.startActivityForResult(intent, UPLOAD_VIDEO);
				}else{
					Intent intent = new Intent(activity, videoPlayerAct.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					intent.putExtra("video", data.get(position));
					activity.startActivity(intent);
				}
			}
		});
		delpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPetAct.removeValueByIndex(currentKey, position);
			}
		});
		return convertView;
	}

}
