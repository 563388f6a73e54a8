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

/**
 * Timeline of logistics entries, with entry rows and separator rows alternating.
 */
public class logisticsItemAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	private TextView date,time,content;

	public logisticsItemAdapter(Context context, JSONArray data) {
		super();
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		if(data!=null){
			return data.length()>0?data.length()*2-1:0;
		}else{
			return 0;
		}
	}

	public Object getItem(int position) {
		try{
			return data.get(position/2);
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
		if(data!=null){
			notifyDataSetChanged();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row is built fresh: an entry and a separator use different layouts.
		if(data!=null){
			try{
				// even rows hold entries, odd rows are separator lines
				if(position%2==0){
					// Row position/2 is the data index: n entries give 2n-1 rows, for example 4
					// items give entries 0 to 3 at rows 0, 2, 4 and 6, with separators between.
					JSONObject tmp = (JSONObject) data.get(position/2);
					convertView = LayoutInflater.from(context).inflate(R.layout.logisticsinfo_item, null);
					date = (TextView) convertView.findViewById(R.id.date);
					time = (TextView) convertView.findViewById(R.id.time);
					content = (TextView) convertView.findViewById(R.id.content);
					date.setText(tmp.getString("date"));
					time.setText(tmp.getString("time"));
					content.setText(tmp.getString("content"));
					// Only row 0 uses the font colors. Every later entry is drawn in gray.
					if(position==0){
						date.setTextColor(context.getResources().getColor(R.color.font));
						time.setTextColor(context.getResources().getColor(R.color.font));
						content.setTextColor(context.getResources().getColor(R.color.font_light));
					}else{
						date.setTextColor(context.getResources().getColor(R.color.font_gray));
						time.setTextColor(context.getResources().getColor(R.color.font_gray));
						content.setTextColor(context.getResources().getColor(R.color.font_content));
					}
				}else{
					convertView = LayoutInflater.from(context).inflate(R.layout.logisticsinfoline_item, null);
				}
			}catch(Exception e){
				// If data.get fails before inflation, the view offered to getView is returned.
				e.printStackTrace();
			}
		}
		return convertView;
	}
}
