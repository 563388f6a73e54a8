/*
 * Lists seckill pets for a chosen date, together with a date strip, a title and a countdown in
 * hours, minutes and seconds. initData sends the pet-list and date requests one after the other on
 * one thread, and one GETDATA_OK message then fills the date strip and countdown before falling
 * into the pet-list branch. Tapping a date stores it in the shared request map, marks it current
 * and refetches only the pet list; pull-to-refresh runs the same refetch. A Timer posts SECTIMER
 * every second so the countdown decrements on the main thread, and onDestroy cancels it.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HorizontalListView;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.common.util.PullToRefreshLayout;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.petSecItemAdapter;
import com.telvorix.petmall.adapter.seckillDateAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class seckillListAct extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.petseckilllist);
		initView();
		initData();
	}
	
	private HorizontalListView dateList;
	private PullToRefreshLayout pullToRefreshLayout;
	private ListView petList;
	private TextView secKillNote;
	private TextView hourTv;
	private TextView minuteTv;
	private TextView secondTv;
	private CustomProgressDialog progDialog = null;
	/**
	 * Holds the countdown digits; shown only when the parsed seconds are above 0.
	 */
	private RelativeLayout sectimePanel;
	private View dateDivider;
	private RelativeLayout timeLayout;
	private void initView(){
		dateList=(HorizontalListView) findViewById(R.id.dateList);
		pullToRefreshLayout=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		petList=(ListView) findViewById(R.id.listView1);	
		secKillNote=(TextView) findViewById(R.id.secKillNote);
		hourTv=(TextView) findViewById(R.id.hour);
		minuteTv=(TextView) findViewById(R.id.minute);
		secondTv=(TextView) findViewById(R.id.second);
		timeLayout=(RelativeLayout) findViewById(R.id.relativeLayout2);
		sectimePanel=(RelativeLayout) findViewById(R.id.sectimePanel);
		dateDivider=findViewById(R.id.view1);
			
	}
	
	/**
	 * GETDATA_OK carries both responses; PETDATACALLBACK carries only a new pet list.
	 */
	private static final int GETDATA_OK = 1001;
	private static final int PETDATACALLBACK = 1002;
	
	/**
	 * Request parameters shared by every later pet-list request; once a date is tapped it holds
	 * "date", so refreshes keep that date.
	 */
	private Map<String, String> map;
	private int page=0;
	
	private Timer timer;
	/**
	 * Seconds remaining, parsed from currentSecKill.time and lowered by one on each SECTIMER
	 * message.
	 */
	private int sectime;
	private static final int SECTIMER = 1003;
	/**
	 * Replaced by each pet-list response; item clicks index into its "data" array.
	 */
	private JSONObject petData;
	private JSONObject dateData;
	private petSecItemAdapter petAdapter;
	private seckillDateAdapter dateAdapter;
	
	private void initData(){
		sectime=0;
		showProgressDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				petData = HttpUtil.doPostObj("getSecKillPetList", map);
				dateData=HttpUtil.doPostObj("getSecKillDate");
				handler.sendEmptyMessage(GETDATA_OK);
			}
		}).start();	
		
		petList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// position indexes the "data" array the adapter was built on. A missing id,
					// secKillStatus or statusName makes getString throw, and the catch means
					// nothing opens.
					JSONObject item=petData.optJSONArray("data").optJSONObject(position);
					Intent intent=new Intent(seckillListAct.this, petInfoAct.class);
					intent.putExtra("id", petData.optJSONArray("data").optJSONObject(position).getString("id"));
					intent.putExtra("type", "secKill");
					intent.putExtra("secKillStatus", item.getString("secKillStatus"));
					intent.putExtra("statusName", item.getString("statusName"));
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
		
		dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// The date goes into map before getList runs, so the new request filters by
					// it.
					map.put("date", dateData.optJSONObject("data").optJSONArray("secKillList").optJSONObject(position).getString("date"));
					JSONArray secDate=dateData.optJSONObject("data").optJSONArray("secKillList");
					JSONArray newArray=new JSONArray();
					// Marks the tapped entry "1" and every other entry "0" on the same objects
					// dateData holds. Tapping position 2 of 4 gives 0,0,1,0.
					for(int i=0;i<secDate.length();i++){
						JSONObject item=secDate.optJSONObject(i);
						if(i==position){
							item.put("isCurrent", "1");
						}else{
							item.put("isCurrent", "0");
						}
						newArray.put(item);
					}
					dateAdapter.refresh(newArray);
					
				}catch(Exception e){
					e.printStackTrace();
				}
				// Called outside the try, so the list is refetched even if marking the dates
				// threw.
				getList();
			}
			
		});
		
		map=new HashMap<String, String>();
		timer=new Timer();
		// First tick after 1000 ms, then every 1000 ms. TimerTask runs on the Timer's own thread,
		// hence the handler message.
		timer.schedule(task, 1000, 1000);	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread; otherwise the task would keep posting SECTIMER after the screen
		// is gone.
		timer.cancel();
	}
	
	/**
	 * Refetches only the pet list with the current map. No dialog is shown here, though the
	 * handler dismisses one if it exists.
	 */
	public void getList(){
		page=0;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				petData = HttpUtil.doPostObj("getSecKillPetList", map);
				handler.sendEmptyMessage(PETDATACALLBACK);
			}
		}).start();	
	}
	
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case GETDATA_OK:
					if(dateData!=null){
						try{
							if(dateData.getString("resultCode").equals("1001")){
								dateAdapter=new seckillDateAdapter(seckillListAct.this, dateData.optJSONObject("data").optJSONArray("secKillList"));
								dateList.setAdapter(dateAdapter);
								secKillNote.setText(dateData.optJSONObject("data").optJSONObject("currentSecKill").getString("title"));
								// parseInt throws on a non-integer time; the catch then skips the
								// remaining steps, including the immediate SECTIMER.
								sectime=Integer.parseInt(dateData.optJSONObject("data").optJSONObject("currentSecKill").getString("time"));
								timeLayout.setVisibility(View.VISIBLE);
								if(sectime>0){
									sectimePanel.setVisibility(View.VISIBLE);
								}else{
									sectimePanel.setVisibility(View.GONE);
								}
								dateDivider.setVisibility(View.VISIBLE);
								// Sent at once so the countdown appears without waiting a second
								// for the first tick. That message also decrements it, so 3661
								// shows as 01:01:00.
								handler.sendEmptyMessage(SECTIMER);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					// falls through: the first load also delivers the pet list
				case PETDATACALLBACK:
					if(petData!=null){
						try{
							if(petData.getString("resultCode").equals("1001")){
								petAdapter=new petSecItemAdapter(seckillListAct.this, petData.optJSONArray("data"));
								petList.setAdapter(petAdapter);
								setListViewHeightBasedOnChildren(petList);
							}else{
								// A non-"1001" response installs an adapter with null data, which
								// clears rows from the previous date.
								petAdapter=new petSecItemAdapter(seckillListAct.this, null);
								petList.setAdapter(petAdapter);
								setListViewHeightBasedOnChildren(petList);
							}
							// Ends the pull-to-refresh animation. It is also called on the first
							// load, and it is skipped when petData is null or resultCode is
							// missing.
							pullToRefreshLayout.refreshFinish(0);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					if(progDialog!=null){
						progDialog.dismiss();
					}
					break;					
				case SECTIMER:
					// Stops at 0: the timer keeps firing but the digits stay put. Example: 3726
					// becomes 3725, giving hour 1, minute (3725-3600)/60 = 2, second 3725-3600-120
					// = 5, shown as 01:02:05.
					if(sectime>0){
						sectime--;
						
						int hour=sectime/3600;
						int minute=(sectime-hour*3600)/60;
						int second=sectime-hour*3600-minute*60;
						hourTv.setText(String.format("%02d", hour));
						minuteTv.setText(String.format("%02d", minute));
						secondTv.setText(String.format("%02d", second));
					}
					break;
			}
		}
		
	};
	
	TimerTask task = new TimerTask(  ) {   
	    public void run(  ) {   
	        Message message = new Message(  );   
	        message.what = SECTIMER;   
	        handler.sendMessage(message);

	    }   
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Ends the load-more gesture at once; no further page is requested.
		pullToRefreshLayout.loadmoreFinish(0);
	}
	
	private void showProgressDialog(){
		if(progDialog == null){
			progDialog = CustomProgressDialog.createDialog(seckillListAct.this);
		}
		progDialog.setCancelable(false);
		progDialog.show();
	}
	
	/**
	 * Fixes the ListView height to the sum of its measured rows plus the dividers between them, so
	 * every pet row shows inside the scrolling layout.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight	+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * Same idea along the other axis: sums each item's measured width, with no divider term, and
	 * sets it as the HorizontalListView's width.
	 */
	public void setListViewWidthBasedOnChildren(HorizontalListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalWidth = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalWidth += listItem.getMeasuredWidth(); // 统计所有子项的总宽度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = totalWidth;
		// params.width为所有子项的总宽度
		listView.setLayoutParams(params);
	}
	
	public void goback(View v){
		finish();
	}
}
