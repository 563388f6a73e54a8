/*
 * Runs a keyword search over two result kinds, pets and articles, and shows each in its own fully
 * expanded list inside one ScrollView. Each request runs on a new background thread, stores its
 * response in a shared field (data or moreData) and then posts a message, so handleMessage reads
 * the response and touches views only on the main thread. The "all" search replaces both lists.
 * Each "more" link requests the next page of one kind, and the handler appends it to petData or
 * articleData. Pressing Enter reruns the "all" search with both page counters reset, and tapping a
 * row opens that item's detail screen by its id.
 */
package com.telvorix.petmall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.articleItemAdapter;
import com.telvorix.petmall.adapter.petItemAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class searchAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView();
		initData();
	}

	
	private RelativeLayout petPanel;
	private RelativeLayout articlePanel;
	private ListView petList;
	private ListView articleList;
	private TextView petMore;
	private TextView articleMore;
	private EditText keyword;
	
	/**
	 * After a completed search, searchresult is shown when resultCode is "1001" and searchnone
	 * otherwise; the handler always sets the two together.
	 */
	private ScrollView searchresult;
	private LinearLayout searchnone;
	
	/**
	 * Created lazily by showProgressDialog and reused; each handler branch dismisses it.
	 */
	private CustomProgressDialog progDialog = null;

	private void initView(){
		petPanel=(RelativeLayout) findViewById(R.id.petPanel);
		articlePanel=(RelativeLayout) findViewById(R.id.articlePanel);
		petList=(ListView) findViewById(R.id.petList);
		articleList=(ListView) findViewById(R.id.articleList);
		petMore=(TextView) findViewById(R.id.petMore);
		articleMore=(TextView) findViewById(R.id.articleMore);
		keyword=(EditText) findViewById(R.id.keyword);
		
		searchresult=(ScrollView) findViewById(R.id.searchresult);
		searchnone=(LinearLayout) findViewById(R.id.searchnone);
	}
	
	/**
	 * Message codes: the handler reads data for GETSEARCHRESULT and moreData for LOADMOREDATA.
	 */
	private static final int GETSEARCHRESULT = 1001;
	private static final int LOADMOREDATA = 1002;
	
	private petItemAdapter petAdapter;
	private articleItemAdapter articleAdapter;
	/**
	 * Written by a background thread before it sends its message, and read in handleMessage once
	 * that message arrives.
	 */
	private JSONObject data;
	/**
	 * The growing result arrays: load-more appends into these same objects, so an adapter
	 * refreshed with them holds every page loaded so far.
	 */
	private JSONArray petData;
	private JSONArray articleData;
	/**
	 * Shared by both "more" links; the handler checks the petList and articleList keys of
	 * whichever response arrived last.
	 */
	private JSONObject moreData;
	
	private void initData(){
		if(getIntent()!=null){
			// getStringExtra yields null when no "keyword" extra was passed, and the EditText then
			// shows empty text. The first search below reads this field, not the intent, and
			// unlike the Enter path it does not reject an empty keyword.
			keyword.setText(getIntent().getStringExtra("keyword"));
		}
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("keyword", keyword.getText().toString());
				map.put("type", "all");
				// type "all" returns both lists in one response; doPostObj may give null, which
				// the handler treats as no result.
				data = HttpUtil.doPostObj("searchForHome", map);
				handler.sendEmptyMessage(GETSEARCHRESULT);
			}
		}).start();	
		
		petMore.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The counter is bumped before the request, so the first tap asks for page 1. The
				// initial "all" search counts as page 0. A failed request takes it back, so the
				// next tap asks for the same page again.
				petPage++;
				showProgressDialog();
				new Thread(new Runnable() {
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("keyword", keyword.getText().toString());
						map.put("type", "pet");
						map.put("page", String.valueOf(petPage));
						moreData = HttpUtil.doPostObj("searchForHome", map);
						// optString returns "" for a missing resultCode, so a response without one
						// also counts as a failure.
						if (moreData == null || !moreData.optString("resultCode").equals("1001")) {
							petPage--;
						}
						handler.sendEmptyMessage(LOADMOREDATA);
					}
				}).start();					
			}
		});
		
		articleMore.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Same paging as the pet link, with its own counter and the same rollback on
				// failure.
				articlePage++;
				showProgressDialog();
				new Thread(new Runnable() {
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("keyword", keyword.getText().toString());
						map.put("type", "article");
						map.put("page", String.valueOf(articlePage));
						moreData = HttpUtil.doPostObj("searchForHome", map);
						if (moreData == null || !moreData.optString("resultCode").equals("1001")) {
							articlePage--;
						}
						handler.sendEmptyMessage(LOADMOREDATA);
					}
				}).start();					
			}
		});
		
		keyword.setOnKeyListener(new View.OnKeyListener() { 
            public boolean onKey(View v, int keyCode, KeyEvent event) { 
                // Only ACTION_UP is handled, so a single Enter press, which delivers both a down
                // and an up event, starts one search.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                	if(!keyword.getText().toString().equals("")){
                		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                		// Reset so the first "more" tap after a new keyword asks for page 1 of the
                		// new results.
                		petPage=0;
                		articlePage=0;
                		showProgressDialog();
    					new Thread(new Runnable() {
    						public void run() {
    							Map<String, String> map = new HashMap<String, String>();
    							map.put("keyword", keyword.getText().toString());
    							map.put("type", "all");
    							data = HttpUtil.doPostObj("searchForHome", map);
    							handler.sendEmptyMessage(GETSEARCHRESULT);
    						}
    					}).start();	
                	}else{
                		// Empty keyword: no request is sent; a centered toast with the
                		// R.string.keyword text is shown instead.
                		Toast toast = Toast.makeText(searchAct.this, getResources().getString(R.string.keyword), Toast.LENGTH_SHORT);
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
                	}
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false; 
            } 
        });
		
		petList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					Intent intent=new Intent(searchAct.this, petInfoAct.class);
					// position indexes petData, the array the adapter was built on. A row without
					// "id" makes getString throw, and the catch leaves the screen where it is.
					intent.putExtra("id", petData.optJSONObject(position).getString("id"));
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
		
		articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					Intent intent=new Intent(searchAct.this, articleAct.class);
					intent.putExtra("id", articleData.optJSONObject(position).getString("id"));
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case GETSEARCHRESULT:
					if(data!=null){
						try{
							// getString throws if resultCode is absent; the catch skips the view
							// updates, but the dialog below is still dismissed.
							if(data.getString("resultCode").equals("1001")){
								if(data.optJSONObject("data").optJSONArray("petList")!=null){
									petData=data.optJSONObject("data").optJSONArray("petList");
									petAdapter=new petItemAdapter(searchAct.this, petData, "list");
									petList.setAdapter(petAdapter);
									setListViewHeightBasedOnChildren(petList);
									petPanel.setVisibility(View.VISIBLE);
									petList.setVisibility(View.VISIBLE);
									// The link stays only when the count is a multiple of three: 6
									// pets keeps it visible, 7 hides it. An empty array (0) also
									// keeps it.
									if(petData.length()%3==0){
										petMore.setVisibility(View.VISIBLE);
									}else{
										petMore.setVisibility(View.GONE);
									}
								}else{
									// No petList key: an adapter with null data is installed and
									// resized so rows from a previous search disappear, then the
									// whole pet panel is hidden.
									petAdapter=new petItemAdapter(searchAct.this, null, "list");
									petList.setAdapter(petAdapter);
									setListViewHeightBasedOnChildren(petList);
									petPanel.setVisibility(View.GONE);
									petList.setVisibility(View.GONE);
									petMore.setVisibility(View.GONE);
								}
								
								if(data.optJSONObject("data").optJSONArray("articleList")!=null){
									articleData=data.optJSONObject("data").optJSONArray("articleList");
									articleAdapter=new articleItemAdapter(searchAct.this, articleData);
									articleList.setAdapter(articleAdapter);
									setListViewHeightBasedOnChildren(articleList);
									articlePanel.setVisibility(View.VISIBLE);
									articleList.setVisibility(View.VISIBLE);
									if(articleData.length()%3==0){
										articleMore.setVisibility(View.VISIBLE);
									}else{
										articleMore.setVisibility(View.GONE);
									}
								}else{
									articleAdapter=new articleItemAdapter(searchAct.this, null);
									articleList.setAdapter(articleAdapter);
									setListViewHeightBasedOnChildren(articleList);
									articlePanel.setVisibility(View.GONE);
									articleList.setVisibility(View.GONE);
									articleMore.setVisibility(View.GONE);
								}
								// Any "1001" response shows the result area, even when both lists
								// were absent and both panels are hidden.
								searchresult.setVisibility(View.VISIBLE);
								searchnone.setVisibility(View.GONE);
							}else{
								searchresult.setVisibility(View.GONE);
								searchnone.setVisibility(View.VISIBLE);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					// Runs whether data was null or parsing threw, so the non-cancelable dialog is
					// always closed.
					if(progDialog!=null){
						progDialog.dismiss();
					}
					break;
				case LOADMOREDATA:
					if(moreData!=null){
						try{
							// A failed load-more changes no views; the click handler has already
							// rolled its page counter back.
							if(moreData.getString("resultCode").equals("1001")){
								if(moreData.optJSONObject("data").optJSONArray("petList")!=null){
									
									JSONArray tempJson=moreData.optJSONObject("data").optJSONArray("petList");
									for(int i=0;i<tempJson.length();i++){
										// Appends into the array the adapter already holds.
										// Example: 3 shown plus 3 new gives 6, so the link stays;
										// plus 2 gives 5, so it hides.
										petData.put(tempJson.optJSONObject(i));
									}
									petAdapter.refresh(petData);
									
									petList.setAdapter(petAdapter);
									// The height must be recomputed after appending, or the list
									// keeps its old fixed height and the new rows are not shown in
									// the ScrollView.
									setListViewHeightBasedOnChildren(petList);
									petPanel.setVisibility(View.VISIBLE);
									petList.setVisibility(View.VISIBLE);
									if(petData.length()%3==0){
										petMore.setVisibility(View.VISIBLE);
									}else{
										petMore.setVisibility(View.GONE);
									}
								}else{
									// A successful page without petList hides the pet link but
									// keeps the rows already shown.
									petMore.setVisibility(View.GONE);
								}
									
								if(moreData.optJSONObject("data").optJSONArray("articleList")!=null){
									JSONArray tempJson=moreData.optJSONObject("data").optJSONArray("articleList");
									for(int i=0;i<tempJson.length();i++){
										articleData.put(tempJson.optJSONObject(i));
									}
									articleAdapter.refresh(articleData);
									
									articleList.setAdapter(articleAdapter);
									setListViewHeightBasedOnChildren(articleList);
									articlePanel.setVisibility(View.VISIBLE);
									articleList.setVisibility(View.VISIBLE);
									if(articleData.length()%3==0){
										articleMore.setVisibility(View.VISIBLE);
									}else{
										articleMore.setVisibility(View.GONE);
									}
								}else{
									articleMore.setVisibility(View.GONE);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					if(progDialog!=null){
						progDialog.dismiss();
					}
					break;
			}
		}
	};
	
	
	/**
	 * Page counters: 0 means only the first "all" result is loaded. A "more" tap increments its
	 * counter before sending.
	 */
	private int petPage=0;
	private int articlePage=0;
	
	/**
	 * Gives the ListView a fixed height equal to all its rows, so it does not scroll by itself
	 * inside the outer ScrollView. Each row is built through the adapter, measured with
	 * unspecified size specs, and its height added to the total.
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
		// Dividers lie only between rows. Example: 3 rows of 100px with 2px dividers give 300 +
		// 2*2 = 304; with no rows, Math.max keeps the divider term at 0 instead of -2.
		params.height = totalHeight	+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * setCancelable(false) means the back key cannot close the dialog while a request runs; only
	 * the handler dismisses it.
	 */
	private void showProgressDialog(){
		if(progDialog == null){
			progDialog = CustomProgressDialog.createDialog(searchAct.this);
		}
		progDialog.setCancelable(false);
		progDialog.show();
	}
	
	/**
	 * Has the public void (View) signature that an android:onClick handler needs; closes the
	 * screen.
	 */
	public void goback(View v){
		finish();
	}
}
