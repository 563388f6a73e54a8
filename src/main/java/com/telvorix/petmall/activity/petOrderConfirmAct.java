/*
 * Shows an order confirmation screen for one pet, identified by the "id" and "type" intent extras.
 * onCreate binds the views, then starts a worker thread that posts the order request; the worker's
 * JSON result is stored in a field and picked up by a main-thread Handler, which fills the views.
 * Choosing an address returns through onActivityResult and triggers a price refresh through the
 * same Handler. The insurance toggle switches between two stored price sets, and safepay creates
 * the order and opens the payment screen. Payment needs a non-empty addressId.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.petInfoOrderAdapter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class petOrderConfirmAct extends BaseActivity{
	private TextView name,phone,address,pettitle,number,petsex,petprice,service,
	                 insuranceprice,transportprice,serviceprice,listtotal,pettotal,insuranceNote,transactionNote;
	private ImageView picurl,insuranceimg;
	private GridView petInfoGrid;
	private ScrollView scrollView1;
	/**
	 * Selects which stored price set is shown: true shows afterPrice, false shows beforePrice. It
	 * starts true in initView, so the first prices drawn come from afterPrice; safepay sends it to
	 * the server as "1" or "0".
	 */
	private boolean isInsurance;
	/**
	 * An empty addressId means no address has been chosen yet. chooseAddress and safepay both
	 * branch on it, so it is set to "" before any request can run.
	 */
	private String petId,type,addressId;
	private RelativeLayout addressSelectPanel,addressPanel;
	
	private static final int GETORDERCONFIRMDATA=1001;
	/**
	 * Also used as the request code for startActivityForResult, which is how onActivityResult
	 * recognises a returning address screen.
	 */
	private static final int ADDRESSCHANGE=1002;
	private static final int REFRESHPRICE=1003;
	private static final int SAFEPAYCALLBACK=1004;
	private CustomProgressDialog progDialog = null;
	/**
	 * orderData, refreshData and safepayData are written by worker threads and read only after the
	 * matching message reaches the handler. afterPrice and beforePrice are kept so the insurance
	 * toggle can redraw prices without another request.
	 */
	private JSONObject orderData,addressInfo,safepayData,refreshData,afterPrice,beforePrice;
	private TextView petinsurance;
	
	private petInfoOrderAdapter infoOrderAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		// initView must run before initData, because the handler that initData's request triggers
		// writes into these views.
		initView();
		initData();
	}
	
	private void initView(){
		name=(TextView)findViewById(R.id.name);
		phone=(TextView)findViewById(R.id.phone);
		address=(TextView)findViewById(R.id.address);
		addressSelectPanel=(RelativeLayout)findViewById(R.id.addressSelectPanel);
		addressPanel=(RelativeLayout)findViewById(R.id.addressPanel);
		
		pettitle=(TextView)findViewById(R.id.pettitle);
		petsex=(TextView)findViewById(R.id.petsex);
		number=(TextView)findViewById(R.id.number);
		petinsurance=(TextView)findViewById(R.id.insurance);
		insuranceNote=(TextView)findViewById(R.id.insuranceNote);
		transactionNote=(TextView)findViewById(R.id.transactionNote);
		petprice=(TextView)findViewById(R.id.price);
		transportprice=(TextView)findViewById(R.id.transportprice);
		insuranceprice=(TextView)findViewById(R.id.insuranceprice);
		serviceprice=(TextView)findViewById(R.id.serviceprice);
		listtotal=(TextView)findViewById(R.id.listtotal);
		pettotal=(TextView)findViewById(R.id.total);
		service=(TextView)findViewById(R.id.service);
		picurl=(ImageView)findViewById(R.id.picurl);
		insuranceimg=(ImageView)findViewById(R.id.insuranceimg);
		petInfoGrid=(GridView)findViewById(R.id.petInfoGrid);
		scrollView1=(ScrollView)findViewById(R.id.scrollView1);
		
		isInsurance=true;
	}
	
	private void initData(){
		if(getIntent()!=null){
			petId=getIntent().getStringExtra("id");
			// A missing "type" extra becomes "", so the type parameter sent in every request is a
			// string. petId is taken as given.
			if(getIntent().getStringExtra("type")!=null){
				type=getIntent().getStringExtra("type");
			}else{
				type="";
			}
		}
		
		addressId="";
		
		// The adapter starts with no data; it is filled by refresh once the order response
		// arrives.
		infoOrderAdapter=new petInfoOrderAdapter(this, null);
		
		// The dialog is shown before the thread starts and dismissed in the GETORDERCONFIRMDATA
		// case, whatever that case finds.
		showProgressDialog();
		new Thread(new Runnable(){
			public void run() {
				SharedPreferences config = getSharedPreferences("user", MODE_PRIVATE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", config.getString("token", ""));
				params.put("id", petId);
				params.put("type", type);

				// doPostObj runs on this worker thread. A null result is tolerated: the handler
				// checks for null and only dismisses the dialog.
				orderData = HttpUtil.doPostObj("getPetOrderConfirm", params);
				handler.sendEmptyMessage(GETORDERCONFIRMDATA);
			}
		}).start();
	}
	
	public void chooseAddress(View view){
		
		
		// With no address yet, the user is sent to addressInfoAct in "add" mode; otherwise
		// addressListAct is opened to pick one. Both report back under the ADDRESSCHANGE request
		// code.
		if(addressId.equals("")){
			Intent tonext=new Intent(this, addressInfoAct.class);
			tonext.putExtra("type", "add");
			startActivityForResult(tonext,ADDRESSCHANGE);
		    overridePendingTransition(R.anim.fade, R.anim.hold);
		}else{
			Intent tonext=new Intent(this, addressListAct.class);
			tonext.putExtra("type", "orderSelect");
			startActivityForResult(tonext,ADDRESSCHANGE);
		    overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == ADDRESSCHANGE){
			// Acts only when the returned intent carries refresh "true". The address is shown at
			// once, and the prices are then fetched again for the new addressId.
			if(data!=null&&data.getStringExtra("refresh").equals("true")){
				addressId=data.getStringExtra("addressId");
				name.setText(getResources().getString(R.string.addaddressinfo01)+"："+data.getStringExtra("name"));
				phone.setText(data.getStringExtra("phone"));
				address.setText(data.getStringExtra("country")+" "+data.getStringExtra("address"));
				addressPanel.setVisibility(View.VISIBLE);
				addressSelectPanel.setVisibility(View.GONE);
				showProgressDialog();
				// The new address can change the prices, so both price sets are requested again.
				// The REFRESHPRICE case then redraws them under the current insurance choice.
				new Thread(new Runnable() {
					public void run() {
						SharedPreferences config = getSharedPreferences("user", MODE_PRIVATE);
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", config.getString("token", ""));
						params.put("id", petId);
						params.put("type", type);
						params.put("addressId", addressId);
						refreshData = HttpUtil.doPostObj("getOrderAddressChange", params);
						handler.sendEmptyMessage(REFRESHPRICE);
					}
				}).start();
			}
		}
	}
	
	public void safepay(View view){
		// Without a chosen address, no request is made and a centred toast asks for one.
		if(!addressId.equals("")){
			showProgressDialog();
			new Thread(new Runnable() {
				public void run() {
					SharedPreferences config = getSharedPreferences("user", MODE_PRIVATE);
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", config.getString("token", ""));
					params.put("id", petId);
					params.put("type", type);
					params.put("addressId", addressId);
					if(isInsurance){
						params.put("isInsurance", "1");
					}else{
						params.put("isInsurance", "0");
					}
					safepayData = HttpUtil.doPostObj("createPetOrder", params);
					handler.sendEmptyMessage(SAFEPAYCALLBACK);
				}
			}).start();
		}else{
			Toast toast = Toast.makeText(this,
					getResources().getString(R.string.chooseAddress),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Flips isInsurance and the radio image, then redraws all six price fields from the other
	 * stored set. Unchecking shows beforePrice and checking shows afterPrice. JSON errors are
	 * caught and printed.
	 */
	public void setInsurance(View view){
		
		try {
			if(isInsurance){
				insuranceimg.setImageDrawable(getResources().getDrawable(R.drawable.radio));
				isInsurance=false;
				petprice.setText(beforePrice.getString("petPrice"));
				transportprice.setText(beforePrice.getString("transportPrice"));
				insuranceprice.setText(beforePrice.getString("insurancePrice"));
				serviceprice.setText(beforePrice.getString("servicePrice"));
				listtotal.setText(beforePrice.getString("subTotal"));
				pettotal.setText(beforePrice.getString("orderTotal"));
			}else{
				insuranceimg.setImageDrawable(getResources().getDrawable(R.drawable.green_radio_on));
				isInsurance=true;
				petprice.setText(afterPrice.getString("petPrice"));
				transportprice.setText(afterPrice.getString("transportPrice"));
				insuranceprice.setText(afterPrice.getString("insurancePrice"));
				serviceprice.setText(afterPrice.getString("servicePrice"));
				listtotal.setText(afterPrice.getString("subTotal"));
				pettotal.setText(afterPrice.getString("orderTotal"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Gives the GridView a fixed height covering all its rows: the measured item heights plus the
	 * vertical spacing. It reads the adapter, so it must be called after setAdapter.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
    // 获取GridView对应的Adapter
    ListAdapter listAdapter = gridView.getAdapter();

    if (listAdapter == null) {
        return;
    }

    Class<?> viewClass = gridView.getClass();

    int columns = 0;
    int totalHeight = 0;
    int rows;

    try {
      // 获取列数
      Field numColumns = viewClass.getDeclaredField("mRequestedNumColumns");
      numColumns.setAccessible(true);
      columns = (Integer) numColumns.get(gridView);
    } catch (Exception e) {
      e.printStackTrace();
      columns = gridView.getNumColumns();
    } 

    // 计算行数
    if (listAdapter.getCount() % columns > 0) {
      rows = listAdapter.getCount() / columns + 1;
    } else {
      rows = listAdapter.getCount() / columns;
    }
    
    // 每行取一个子项测量，累加总高度
    for (int i = 0; i < rows; i++) {
      View listItem = listAdapter.getView(i, null, gridView);
      // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
      listItem.measure(0, 0);
      totalHeight += listItem.getMeasuredHeight();
    }

    ViewGroup.LayoutParams params = gridView.getLayoutParams();
    // Spacing is added only between rows: 3 rows of 40 px with spacing 10 give 120 + 2 × 10 = 140.
    params.height = totalHeight + gridView.getVerticalSpacing() * (rows - 1);

    gridView.setLayoutParams(params);
	}
	
	/**
	 * The dialog is created once and reused. Making it non-cancelable keeps it up until a handler
	 * case dismisses it.
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = CustomProgressDialog.createDialog(this);
		progDialog.setCancelable(false);
		progDialog.show();
	}
	
	/**
	 * Created as a field initialiser during activity construction, so it is bound to the main
	 * thread's looper. That is why worker threads post here instead of touching views. Every case
	 * dismisses the progress dialog at its end.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETORDERCONFIRMDATA:
				if (orderData != null) {
					try {
						// Only resultCode "1001" fills the screen. Any other code leaves
						// scrollView1 in its layout state and just dismisses the dialog.
						if (orderData.getString("resultCode").equals("1001")) {
							JSONObject goodsInfo = orderData.optJSONObject("data");
							try {
								// An empty or missing addressInfo shows the select panel instead
								// of the address panel. A null object throws here, which the inner
								// catch turns into the same select-panel state.
								addressInfo=goodsInfo.optJSONObject("addressInfo");
								if(addressInfo.length()>0){
									addressId=addressInfo.getString("id");
									name.setText(getResources().getString(R.string.addaddressinfo01)+"："+addressInfo.getString("name"));
									phone.setText(addressInfo.getString("phone"));
									address.setText(addressInfo.getString("country")+" "+addressInfo.getString("address"));
									addressPanel.setVisibility(View.VISIBLE);
									addressSelectPanel.setVisibility(View.GONE);
								}else{
									addressPanel.setVisibility(View.GONE);
									addressSelectPanel.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								addressPanel.setVisibility(View.GONE);
								addressSelectPanel.setVisibility(View.VISIBLE);
							}
							
							pettitle.setText(goodsInfo.getString("category"));
							petsex.setText(goodsInfo.getString("petSex"));
							number.setText(getResources().getString(R.string.number)+":"+goodsInfo.getString("number"));
							Glide.with(petOrderConfirmAct.this)
							     .load(goodsInfo.getString("picurl"))
							     .placeholder(R.drawable.ic_stub)
								 .error(R.drawable.ic_empty)
								 .into(picurl);
							// The adapter is given the petInfo array and attached before
							// setGridViewHeightBasedOnChildren, which needs the adapter to count
							// and measure items.
							infoOrderAdapter.refresh(goodsInfo.optJSONArray("petInfo"));
							petInfoGrid.setAdapter(infoOrderAdapter);
							insuranceNote.setText(goodsInfo.getString("insuranceNote"));
							transactionNote.setText(goodsInfo.getString("transactionNote"));
							setGridViewHeightBasedOnChildren(petInfoGrid);
							
							// Both price sets are stored for later toggling. afterPrice is drawn
							// first, matching isInsurance starting as true.
							afterPrice=goodsInfo.optJSONObject("afterPrice");
							beforePrice=goodsInfo.optJSONObject("beforePrice");
							
							petprice.setText(afterPrice.getString("petPrice"));
							petinsurance.setText(goodsInfo.getString("insurance"));
							service.setText("( "+getResources().getString(R.string.servicenote)+goodsInfo.getString("service")+" )");
							transportprice.setText(afterPrice.getString("transportPrice"));
							insuranceprice.setText(afterPrice.getString("insurancePrice"));
							serviceprice.setText(afterPrice.getString("servicePrice"));
							listtotal.setText(afterPrice.getString("subTotal"));
							pettotal.setText(afterPrice.getString("orderTotal"));
							// The content becomes visible only after every field above has been
							// set without an exception.
							scrollView1.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (progDialog != null) {
					progDialog.dismiss();
				}
				break;
			case SAFEPAYCALLBACK:
				if (safepayData != null) {
					try {
						if (safepayData.getString("resultCode").equals("1001")) {
							Intent tonext = new Intent(petOrderConfirmAct.this,payWayAct.class);
							// The new order's id is passed to payWayAct. finish then removes this
							// confirmation screen from the back stack.
							tonext.putExtra("orderId", safepayData.optJSONObject("data").getString("orderId"));
							startActivity(tonext);
							overridePendingTransition(R.anim.fade, R.anim.hold);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (progDialog != null) {
					progDialog.dismiss();
				}
				break;
			case REFRESHPRICE:
				if (refreshData != null) {
					try {
						if (refreshData.getString("resultCode").equals("1001")) {
							// Both price sets are replaced, and the redraw follows the current
							// isInsurance value, so the user's insurance choice survives an
							// address change.
							afterPrice=refreshData.optJSONObject("afterPrice");
							beforePrice=refreshData.optJSONObject("beforePrice");
							if(isInsurance){
								petprice.setText(afterPrice.getString("petPrice"));
								transportprice.setText(afterPrice.getString("transportPrice"));
								insuranceprice.setText(afterPrice.getString("insurancePrice"));
								serviceprice.setText(afterPrice.getString("servicePrice"));
								listtotal.setText(afterPrice.getString("subTotal"));
								pettotal.setText(afterPrice.getString("orderTotal"));
							}else{
								petprice.setText(beforePrice.getString("petPrice"));
								transportprice.setText(beforePrice.getString("transportPrice"));
								insuranceprice.setText(beforePrice.getString("insurancePrice"));
								serviceprice.setText(beforePrice.getString("servicePrice"));
								listtotal.setText(beforePrice.getString("subTotal"));
								pettotal.setText(beforePrice.getString("orderTotal"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (progDialog != null) {
					progDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Closes this screen without creating an order.
	 */
	public void goback(View view){
		finish();
	}
}
