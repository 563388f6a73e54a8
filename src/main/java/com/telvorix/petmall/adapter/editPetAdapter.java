/*
 * Builds an editable pet form from a JSON array of field descriptors, one row per entry, with the
 * layout picked by the entry's "type": enum, singletext, number, date, picture or video. Enum,
 * singletext, number and date rows are prefilled from the result map, and each edit or choice is
 * written through editPetAct.putData under the entry's key. Picture and video rows instead read
 * the field's stored comma-separated value from editPetAct.getData. They pass that list to a
 * nested horizontal adapter, then widen the strip so it fits its items.
 */
package com.telvorix.petmall.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvorix.common.util.ActionSheetDialog;
import com.telvorix.common.util.HorizontalListView;
import com.telvorix.common.util.StringUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.editPetAct;
import com.summerxia.dateselector.widget.DateTimeSelectorDialogBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class editPetAdapter extends BaseAdapter {
	private Activity activity;
	private Context context;
	/**
	 * Maps each field key to its current value; it prefills only enum, singletext, number and date
	 * rows.
	 */
	private LinkedHashMap<String, String> result;
	/**
	 * Field descriptors, one JSONObject per row, read through the keys key, type, title, hint,
	 * val, maxCount, unit and tips, depending on the type.
	 */
	private JSONArray data;
	public editPetAdapter(Activity activity,Context context, JSONArray data,
			LinkedHashMap<String, String> result) {
		super();
		this.activity = activity;
		this.context = context;
		this.data = data;
		this.result = result;
	}

	public int getCount() {
		// A null array gives an empty form rather than an exception.
		if(data!=null){
			return data.length();
		}else{
			return 0;
		}
	}

	public Object getItem(int position) {
		// An index outside the array makes data.get throw; the exception is caught and null is
		// returned.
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
	 * Replaces both the descriptors and the value map, but skips the change notification when the
	 * new array is null.
	 */
	public void refresh(JSONArray data,LinkedHashMap<String, String> result){
		this.data = data;
		this.result = result;
		if(data!=null){
			notifyDataSetChanged();
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// Every row is built fresh, since each field type has its own layout.
			if(data!=null){
				final JSONObject obj = (JSONObject) data.get(position);
				final String key = obj.getString("key");
				if(obj.getString("type").equals("enum")){
					convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_enum, null);
					TextView tv = (TextView) convertView.findViewById(R.id.title);
					RelativeLayout selectpanel = (RelativeLayout) convertView.findViewById(R.id.selectpanel);
					final TextView val = (TextView) convertView.findViewById(R.id.val);
					tv.setText(obj.getString("title"));
					val.setHint(obj.getString("hint"));
					val.setText(result.get(key));
					// The sheet is rebuilt on each tap from the comma-separated "val" string, so
					// "Male,Female" gives two items.
					selectpanel.setOnClickListener(new View.OnClickListener() {  
						@Override  
						public void onClick(View v) {  
							try {
								final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context); 
								final String[] itemlist = obj.getString("val").split(",");
								actionSheetDialog.builder().setTitle(obj.getString("hint")).setCancelable(false).setCanceledOnTouchOutside(false);
								for(int i=0; i<itemlist.length; i++) {
									actionSheetDialog.addSheetItem(itemlist[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {  
											@Override  
											public void onClick(int which) {  
												// sheet item indices start at 1
												val.setText(itemlist[which-1]);
												// The choice updates both the visible text and the
												// value stored by editPetAct under this row's key.
												editPetAct.putData(key, itemlist[which-1]);  
											}
									});
								}
								actionSheetDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}  
					});
				}else if(obj.getString("type").equals("singletext")){
					convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_singletext, null);
					TextView tv = (TextView) convertView.findViewById(R.id.release);
					EditText val = (EditText) convertView.findViewById(R.id.city);
					tv.setText(obj.getString("title"));
					val.setHint(obj.getString("hint"));
					// The text is set before the watcher is attached, so prefilling does not call
					// putData; every later edit does.
					val.setText(result.get(key));
					// maxCount caps the input length only when it is numeric and above zero: "20"
					// limits input to 20 characters, while "0" leaves it unlimited.
					if(StringUtil.isNumeric(obj.getString("maxCount"))&&Integer.parseInt(obj.getString("maxCount"))>0)val.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(obj.getString("maxCount"))) });
					val.addTextChangedListener(new TextWatcher()
					{
						public void afterTextChanged(Editable s)
						{
							editPetAct.putData(key, s.toString());
						}
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after)
						{
						}
						public void onTextChanged(CharSequence s, int start,
								int before, int count)
						{
						}
					});
				}else if(obj.getString("type").equals("number")){
					convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_number, null);
					TextView title = (TextView) convertView.findViewById(R.id.release);
					EditText val = (EditText) convertView.findViewById(R.id.city);
					TextView unit = (TextView) convertView.findViewById(R.id.unit);
					title.setText(obj.getString("title"));
					val.setHint(obj.getString("hint"));
					// The unit is shown as hint text, so it appears without being an editable
					// value.
					unit.setHint(obj.getString("unit"));
					val.setText(result.get(key));
					// Same length rule as the singletext row.
					if(StringUtil.isNumeric(obj.getString("maxCount"))&&Integer.parseInt(obj.getString("maxCount"))>0)val.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(obj.getString("maxCount"))) });
					val.addTextChangedListener(new TextWatcher()
					{
						public void afterTextChanged(Editable s)
						{
							editPetAct.putData(key, s.toString());
						}
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after)
						{
						}
						public void onTextChanged(CharSequence s, int start,
								int before, int count)
						{
						}
					});
				}else if(obj.getString("type").equals("date")){
					convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_date, null);
					TextView tv = (TextView) convertView.findViewById(R.id.release);
					final TextView val = (TextView) convertView.findViewById(R.id.val);
					RelativeLayout selectpanel = (RelativeLayout) convertView.findViewById(R.id.selectpanel);
					tv.setText(obj.getString("title"));
					val.setHint(obj.getString("hint"));
					val.setText(result.get(key));
					selectpanel.setOnClickListener(new View.OnClickListener() {  
						@Override  
						public void onClick(View v) {  
							// Each tap gets the builder from getInstance and sets a fresh save
							// listener, so the saved date goes to this row's text and key.
							DateTimeSelectorDialogBuilder dialogBuilder = DateTimeSelectorDialogBuilder.getInstance(context);
							dialogBuilder.setOnSaveListener(new DateTimeSelectorDialogBuilder.OnSaveListener() {

								@Override
								public void onSaveSelectedDate(String dateTime) {
									val.setText(dateTime);
									editPetAct.putData(key, dateTime);
								}
							});
							dialogBuilder.show();
						}  
					});
				}else if(obj.getString("type").equals("picture")){
					convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_picture, null);
					TextView tv = (TextView) convertView.findViewById(R.id.release);
					TextView tips = (TextView) convertView.findViewById(R.id.tips);
					tv.setText(obj.getString("title"));
					tips.setText(obj.getString("tips"));
					HorizontalListView picarr = (HorizontalListView) convertView.findViewById(R.id.picarr);
					ArrayList<String> parr = new ArrayList<String>();
					// The stored value is a comma-separated list: "a.jpg,b.jpg" yields two
					// entries, a value with no comma yields one, and null or empty yields none.
					if(editPetAct.getData(key)!=null&&!editPetAct.getData(key).equals("")){
						if(editPetAct.getData(key).contains(",")){
							String[] picarrs = editPetAct.getData(key).split(",");
							for(int i=0;i<picarrs.length;i++){
								parr.add(picarrs[i]);
							}
						}else{
							parr.add(editPetAct.getData(key));
						}
					}
					boolean canAdd = false;
					if(!obj.getString("maxCount").equals("")){
						if(Integer.parseInt(obj.getString("maxCount"))>parr.size()){
							canAdd = false;
							parr.add("http://api.shop.example/uploads/image/base/add_img.png");
						}else{
							canAdd = true;
						}
					}else{
						canAdd = true;
						parr.add("http://api.shop.example/uploads/image/base/add_img.png");
					}
					// The nested adapter receives the list with any add tile last, along with the
					// field key and the canAdd flag.
					editImgItemAdapter pa = new editImgItemAdapter(activity, context, parr,key,canAdd);
					picarr.setAdapter(pa);
					// Runs after setAdapter, because the width is summed over the adapter's items.
					setListViewWidthBasedOnChildren(picarr);
				}else if(obj.getString("type").equals("video")){
					convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_video, null);
					TextView tv = (TextView) convertView.findViewById(R.id.release);
					TextView tips = (TextView) convertView.findViewById(R.id.tips);
					tv.setText(obj.getString("title"));
					tips.setText(obj.getString("tips"));
					HorizontalListView videoarr = (HorizontalListView) convertView.findViewById(R.id.videoarr);
					ArrayList<String> videos = new ArrayList<String>();
					// Split the same way as pictures: a comma list gives one entry per part, and
					// null or empty gives none.
					if(editPetAct.getData(key)!=null&&!editPetAct.getData(key).equals("")){
						if(editPetAct.getData(key).contains(",")){
							String[] storedVideos = editPetAct.getData(key).split(",");
							for(int i=0;i<storedVideos.length;i++){
								videos.add(storedVideos[i]);
							}
						}else{
							videos.add(editPetAct.getData(key));
						}
					}
					boolean canAdd = false;
					// An empty or "0" maxCount counts as no limit, so the add tile is appended.
					// With maxCount "3", stored "a,b" becomes [a, b, add tile] with canAdd true,
					// while three stored videos add no tile and leave canAdd false.
					if(!obj.getString("maxCount").equals("") &&!obj.getString("maxCount").equals("0")){
						if(Integer.parseInt(obj.getString("maxCount"))>videos.size()){
							canAdd = true;
							videos.add("http://api.shop.example/uploads/image/base/add_video.png");
						}else{
							canAdd = false;
						}
					}else{
						canAdd = true;
						videos.add("http://api.shop.example/uploads/image/base/add_video.png");
					}
					editVideoItemAdapter pa = new editVideoItemAdapter(activity, context, videos,key,canAdd);
					videoarr.setAdapter(pa);
					setListViewWidthBasedOnChildren(videoarr);
				}
			}
		} catch (Exception e) {  
			// A missing JSON key is logged, and the partly filled row is still returned. An
			// unrecognized type returns the view offered to getView.
			e.printStackTrace();
		}  
		return convertView;
	}
	/**
	 * Sets the list's width to the sum of each item's width, measured from a fresh getView call.
	 */
	public void setListViewWidthBasedOnChildren(HorizontalListView listView) { 
		// 获取ListView对应的Adapter 
		ListAdapter listAdapter = listView.getAdapter(); 
		// Returns without resizing when no adapter has been set yet.
		if (listAdapter == null) { 
			return; 
		} 
		int totalWidth = 0; 
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目 
			View listItem = listAdapter.getView(i, null, listView); 
			listItem.measure(0, 0); //计算子项View 的宽度 
			totalWidth += listItem.getMeasuredWidth(); //统计所有子项的总宽度 
		} 

		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		// The summed width replaces the width in the list's existing layout params, so the strip
		// is exactly as wide as its items.
		params.width = totalWidth; 
		listView.setLayoutParams(params); 
	} 

}
