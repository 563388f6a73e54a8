/*
 * Home screen. initData wires the strips, the search box and the pet list, then shows the progress
 * dialog and starts the flash-sale and first-page loads. category, sort and page are the list's
 * query state: a category or sort tap and a pull-down reset page to 0 through getList, and a
 * pull-up raises it through onLoadMore. Each load runs on its own thread and reaches handler on
 * the main thread, the flash sale through the secKillResult field and pet pages as the message
 * object. Only a PETDATA message dismisses the progress dialog, so every path that shows it also
 * calls getList.
 */
package com.telvorix.petmall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HorizontalListView;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.common.util.PullToRefreshLayout;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.exChangeAdapter;
import com.telvorix.petmall.adapter.petItemAdapter;
import com.telvorix.petmall.adapter.petSecInfoImgAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home tab: search box, currency switch, category and sort strips, the current flash sale and the
 * pets, refreshed and paged by pulling. Workers post their results to handler.
 */
public class homeAct extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initView();
		initData();
	}

	private EditText keyword;
	private TextView exChange;
	private HorizontalListView categoryList;
	private HorizontalListView sortList;
	private HorizontalListView secKillList;
	private PullToRefreshLayout pullToRefreshLayout;
	private ListView petList;
	private CustomProgressDialog progDialog = null;

	private void initView() {
		keyword = (EditText) findViewById(R.id.keyword);
		exChange = (TextView) findViewById(R.id.exChange);
		categoryList = (HorizontalListView) findViewById(R.id.categoryList);
		sortList = (HorizontalListView) findViewById(R.id.sortList);
		secKillList = (HorizontalListView) findViewById(R.id.secKillList);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		petList = (ListView) findViewById(R.id.petList);
	}

	private static final int PETDATA = 1001;
	private static final int LOADMORE = 1002;
	private static final int SECKILLDATA = 1003;

	/** category "" stands for the first category entry, all pets. */
	private String category = "";
	private String sort = "new";
	/**
	 * Page index counted from 0 and sent as the page parameter.
	 */
	private int page = 0;
	private JSONObject secKillResult;
	/**
	 * The rows shown; load-more appends to this same array, and pet taps index into it.
	 */
	private JSONArray petData;
	private petItemAdapter petAdapter;

	private void initData() {
		exChange.setText(getSharedPreferences("user", MODE_PRIVATE).getString("exChange", "RMB"));
		categoryList.setAdapter(new exChangeAdapter(this, BaseUtil.homeCategoryData));
		sortList.setAdapter(new exChangeAdapter(this, BaseUtil.sort));
		petAdapter = new petItemAdapter(this, null, "list");
		petList.setAdapter(petAdapter);

		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entry 0 sends an empty category and the others send their id; a new choice
				// always starts again at page 0.
				category = position == 0 ? "" : BaseUtil.homeCategoryData.optJSONObject(position).optString("id");
				getList();
			}
		});
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The sort key comes from BaseUtil.sort at the tapped position, while the category
				// choice is kept.
				sort = BaseUtil.sort.optJSONObject(position).optString("key");
				getList();
			}
		});
		secKillList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any flash-sale item opens the whole flash-sale list, not the tapped pet.
				toSecKill(view);
			}
		});
		petList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row without an id makes getString throw; the catch keeps the tap from crashing
				// and nothing opens.
				try {
					Intent intent = new Intent(homeAct.this, petInfoAct.class);
					intent.putExtra("id", petData.optJSONObject(position).getString("id"));
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		keyword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts once per Enter press, on key release.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					// The text is not trimmed, so only a truly empty box gets the hint.
					if (!keyword.getText().toString().equals("")) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
						Intent intent = new Intent(homeAct.this, searchAct.class);
						intent.putExtra("keyword", keyword.getText().toString());
						startActivity(intent);
						overridePendingTransition(R.anim.fade, R.anim.hold);
					} else {
						Toast toast = Toast.makeText(homeAct.this, getResources().getString(R.string.keyword), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				// Returning false lets the key event reach the EditText as well.
				return false;
			}
		});
		showProgressDialog();
		getSecKill();
		getList();
	}

	/** The current flash-sale session's pets (no date asks for the current one). */
	private void getSecKill() {
		// Reports through the secKillResult field, not through the message object.
		new Thread(new Runnable() {
			public void run() {
				secKillResult = HttpUtil.doPostObj("getSecKillPetList");
				handler.sendEmptyMessage(SECKILLDATA);
			}
		}).start();
	}

	/** Reloads the first page of pets for the chosen category and sort. */
	private void getList() {
		page = 0;
		loadPage(PETDATA);
	}

	private void loadPage(final int what) {
		// The query is captured on the calling thread, so a later tap cannot change a request
		// already on its way.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("category", category);
		map.put("sort", sort);
		map.put("page", String.valueOf(page));
		new Thread(new Runnable() {
			public void run() {
				JSONObject result = HttpUtil.doPostObj("getHomePetList", map);
				// The reply rides in msg.obj, so overlapping page loads each keep their own
				// result.
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject petResult = (JSONObject) msg.obj;
			switch (msg.what) {
				case SECKILLDATA:
					if (secKillResult != null && secKillResult.optString("resultCode").equals("1001")) {
						secKillList.setAdapter(new petSecInfoImgAdapter(homeAct.this, secKillResult.optJSONArray("data")));
					}
					break;
				case PETDATA:
					// On failure the old rows stay, but the refresh animation and the dialog still
					// end.
					if (petResult != null && petResult.optString("resultCode").equals("1001")) {
						petData = petResult.optJSONArray("data");
						petAdapter.refresh(petData);
					}
					pullToRefreshLayout.refreshFinish(0);
					if (progDialog != null) {
						progDialog.dismiss();
					}
					break;
				case LOADMORE:
					JSONArray more = petResult != null && petResult.optString("resultCode").equals("1001") ? petResult.optJSONArray("data") : null;
					// Rows are added only on top of a loaded first page. If page 3 comes back
					// empty, page drops back to 2, so a later pull-up asks for 3 again.
					if (more != null && more.length() > 0 && petData != null) {
						for (int i = 0; i < more.length(); i++) {
							// Appended to petData in place, so positions in the pet tap listener
							// stay valid.
							petData.put(more.opt(i));
						}
						petAdapter.refresh(petData);
					} else {
						// Nothing more: the page counter goes back and pulling up stops until the
						// next refresh.
						page--;
						pullToRefreshLayout.stopLoadMore();
					}
					// Ends the pull-up animation in both branches.
					pullToRefreshLayout.loadmoreFinish(0);
					break;
			}
		}
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-down reloads the flash sale and restarts the list at page 0.
		getSecKill();
		getList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Raised before the request; the LOADMORE branch lowers it again when nothing comes back.
		page++;
		loadPage(LOADMORE);
	}

	/** The menu button opens mainAct's drawer. */
	public void showMenu(View v) {
		mainAct.showMenu(v);
	}

	public void toSecKill(View v) {
		startActivity(new Intent(homeAct.this, seckillListAct.class));
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/** Lists the currencies under the button; the chosen key is saved and the prices reloaded. */
	public void showExChange(View v) {
		View popupView = LayoutInflater.from(this).inflate(R.layout.phonecode_popup, null);
		ListView listView = (ListView) popupView.findViewById(R.id.listView1);
		listView.setAdapter(new exChangeAdapter(this, BaseUtil.exChange));
		// The popup sizes itself to the currency list and takes focus, and outside touches are
		// allowed to close it.
		final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.white)));
		// Drops below the currency button, 10 pixels down.
		mPopupWindow.showAsDropDown(exChange, 0, 10);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = BaseUtil.exChange.optJSONObject(position).optString("key");
				// commit writes the choice before the reloads start, and initData reads it back on
				// the next launch.
				getSharedPreferences("user", MODE_PRIVATE).edit().putString("exChange", key).commit();
				exChange.setText(key);
				mPopupWindow.dismiss();
				// The dialog shown here is dismissed by the PETDATA reply of the getList call
				// below.
				showProgressDialog();
				getSecKill();
				getList();
			}
		});
	}

	private void showProgressDialog() {
		// One dialog is reused; it cannot be cancelled, so it stays until a PETDATA reply
		// dismisses it.
		if (progDialog == null) {
			progDialog = CustomProgressDialog.createDialog(homeAct.this);
		}
		progDialog.setCancelable(false);
		progDialog.show();
	}
}
