/*
 * Renders a ListView of articles from a JSONArray and picks one of three row layouts by how many
 * comma-separated URLs the "picurl" field holds. No URL gives a text-only row, one gives a single
 * image, and two or more give a three-slot image row. Each branch fills title, nickname, a pinned
 * marker, read and comment counts, and a cropped, rounded avatar through Glide. getPicCount
 * chooses the branch, and refresh swaps the array and redraws.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.telvorix.common.util.GlideRoundTransform;
import com.telvorix.petmall.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class articleItemAdapter extends BaseAdapter {
private Context context;
private JSONArray data;
/**
 * These view fields are reassigned on each getView and refer only to the last row built.
 */
private TextView title;
private TextView nickname;
private TextView read;
private TextView comment;
private ImageView pic1;
private ImageView pic2;
private ImageView pic3;
private ImageView picurl;
private ImageView avatar;
private RelativeLayout isTop;

public articleItemAdapter(Context context, JSONArray _data) {
	this.context = context;
	this.data = _data;
}

@Override
public int getCount() {
	return this.data != null ? this.data.length() : 0;
}

@Override
public Object getItem(int position) {
	// JSONArray.get throws when the position is out of range, so null is returned instead.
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
	// A null array is stored without a redraw request; getCount then reports 0.
	if (this.data != null) {
		this.notifyDataSetChanged();
	}
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	View view;
	// Each row inflates the layout for its own picture count, so a recycled view is not reused.
	// If reading "picurl" throws, this unfilled text-only view is the one returned.
	view = LayoutInflater.from(context).inflate(R.layout.articleitem_singletext, null);
	try {
		// optJSONObject returns null for a non-object entry, so the getString below throws and the
		// unfilled text-only view is returned.
		JSONObject jsonObject = data.optJSONObject(position);
		// "a,b,c" gives 3 and selects the multi-image layout, while "" gives 0 and selects the
		// text-only one.
		int picCount = getPicCount(jsonObject.getString("picurl"));
		if (picCount == 0) {
			view = LayoutInflater.from(context).inflate(R.layout.articleitem_singletext, null);
			avatar = (ImageView) view.findViewById(R.id.avatar);
			isTop = (RelativeLayout) view.findViewById(R.id.isTop);
			title = (TextView) view.findViewById(R.id.title);
			nickname = (TextView) view.findViewById(R.id.nickname);
			read = (TextView) view.findViewById(R.id.read);
			comment = (TextView) view.findViewById(R.id.comment);
			title.setText(jsonObject.getString("title"));
			nickname.setText(jsonObject.getString("nickname"));
			// Only "1" shows the pinned marker; any other value hides it.
			if (jsonObject.getString("isTop").equals("1")) {
				isTop.setVisibility(View.VISIBLE);
			} else {
				isTop.setVisibility(View.GONE);
			}
			// The label and count are joined by a space, so a "read" value of 12 shows the read
			// string resource followed by " 12".
			read.setText(context.getResources().getString(R.string.read) + " " + jsonObject.getString("read"));
			comment.setText(context.getResources().getString(R.string.comment) + " " + jsonObject.getString("comment"));
			// Center crop runs before the round transform, so the avatar is cropped to fill its
			// view and then rounded.
			Glide.with(context).load(jsonObject.getString("avatar")).transform(new CenterCrop(context), new GlideRoundTransform(context, 100)).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(avatar);
		} else if (picCount == 1) {
			view = LayoutInflater.from(context).inflate(R.layout.articleitem_singleimg, null);
			picurl = (ImageView) view.findViewById(R.id.picurl);
			avatar = (ImageView) view.findViewById(R.id.avatar);
			isTop = (RelativeLayout) view.findViewById(R.id.isTop);
			title = (TextView) view.findViewById(R.id.title);
			nickname = (TextView) view.findViewById(R.id.nickname);
			read = (TextView) view.findViewById(R.id.read);
			comment = (TextView) view.findViewById(R.id.comment);
			title.setText(jsonObject.getString("title"));
			nickname.setText(jsonObject.getString("nickname"));
			if (jsonObject.getString("isTop").equals("1")) {
				isTop.setVisibility(View.VISIBLE);
			} else {
				isTop.setVisibility(View.GONE);
			}
			read.setText(context.getResources().getString(R.string.read) + " " + jsonObject.getString("read"));
			comment.setText(context.getResources().getString(R.string.comment) + " " + jsonObject.getString("comment"));
			// With a count of 1 there is no comma, so the whole "picurl" string is used as the
			// URL.
			Glide.with(context).load(jsonObject.getString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);
			// Unlike the text-only row, image rows show the avatar-loading and default-avatar
			// drawables while loading and on error.
			Glide.with(context).load(jsonObject.getString("avatar")).transform(new CenterCrop(context), new GlideRoundTransform(context, 100)).placeholder(R.drawable.avatarloading).error(R.drawable.defaultavatar).into(avatar);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.articleitem_multiimg, null);
			pic1 = (ImageView) view.findViewById(R.id.pic1);
			pic2 = (ImageView) view.findViewById(R.id.pic2);
			pic3 = (ImageView) view.findViewById(R.id.pic3);
			avatar = (ImageView) view.findViewById(R.id.avatar);
			isTop = (RelativeLayout) view.findViewById(R.id.isTop);
			title = (TextView) view.findViewById(R.id.title);
			nickname = (TextView) view.findViewById(R.id.nickname);
			read = (TextView) view.findViewById(R.id.read);
			comment = (TextView) view.findViewById(R.id.comment);
			title.setText(jsonObject.getString("title"));
			nickname.setText(jsonObject.getString("nickname"));
			if (jsonObject.getString("isTop").equals("1")) {
				isTop.setVisibility(View.VISIBLE);
			} else {
				isTop.setVisibility(View.GONE);
			}

			read.setText(context.getResources().getString(R.string.read) + " " + jsonObject.getString("read"));
			comment.setText(context.getResources().getString(R.string.comment) + " " + jsonObject.getString("comment"));
			Glide.with(context).load(jsonObject.getString("avatar")).transform(new CenterCrop(context), new GlideRoundTransform(context, 100)).placeholder(R.drawable.avatarloading).error(R.drawable.defaultavatar).into(avatar);
			// split drops trailing empty strings, so "a,b," yields two URLs while getPicCount
			// counts three, and the third slot keeps its layout default.
			String[] picurls = jsonObject.getString("picurl").split(",");
			for (int i = 0; i < picurls.length; i++) {
				// Only the first three URLs are loaded; indexes past 2 match no case and are
				// skipped.
				switch (i) {
					case 0:
						Glide.with(context).load(picurls[i]).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(pic1);
						break;
					case 1:
						Glide.with(context).load(picurls[i]).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(pic2);
						break;
					case 2:
						Glide.with(context).load(picurls[i]).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(pic3);
						break;
				}

			}
		}

	} catch (Exception e) {
		e.printStackTrace();
	}
	return view;
}

private int getPicCount(String url) {
	int count = 0;
	// An empty string means no pictures; otherwise the count starts at 1 for the text before the
	// first comma.
	if (!url.equals("")) {
		count = 1;
		// Each pass cuts the string after its first comma and adds one, so the result is the comma
		// count plus one: "a,b,c" goes 1, then 2 with "b,c", then 3 with "c".
		while (url.indexOf(",") != -1) {
			int inx = url.indexOf(",");
			count = count + 1;
			url = url.substring(inx + 1);
		}
	}
	return count;
}
}
