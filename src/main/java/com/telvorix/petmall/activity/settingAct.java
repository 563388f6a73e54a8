/*
 * Settings screen that opens the invoice, feedback, privacy page, language and sharing screens,
 * and handles sign-out. Sign-out blanks the stored "user" preferences, ends the IM session and
 * reopens mainAct. Sign-out, the back key and the back button all reopen mainAct with the same
 * "index" extra this screen was started with. The language screen is opened for a result under
 * EXITAPP, and onActivityResult closes this screen when that result has type "exit".
 */
package com.telvorix.petmall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.telvorix.common.util.BaseUtil;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.common.util.IOSDialog;
import com.telvorix.petmall.R;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.model.FriendshipInfo;
import com.tencent.qcloud.timchat.model.GroupInfo;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.tlslibrary.service.TlsBusiness;

public class settingAct extends BaseActivity{
	private TextView currentVersion;
	private TextView loingOut;
	/**
	 * Copied from the starting intent's "index" extra and passed unchanged to settingCommonAct and
	 * mainAct, so the caller's value survives the round trip.
	 */
	private String index = "";
	private static int LOGINOUT = 9999;
	/**
	 * Request code for settingCommonAct; onActivityResult matches on it.
	 */
	private static final int EXITAPP = 1009;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		currentVersion = (TextView)findViewById(R.id.version);
		loingOut = (TextView)findViewById(R.id.loingOut);
		currentVersion.setText(getResources().getString(R.string.currentversion)+"："+getVersionName());
		
		SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
		String token = pref.getString("token", "");
		// The sign-out row appears only when a non-empty token is stored. The confirm handler in
		// loginOut empties that token, so the row is hidden the next time this screen is created.
		if(!token.equals("")){
			loingOut.setVisibility(View.VISIBLE);
		}else{
			loingOut.setVisibility(View.GONE);
		}
		
		index = this.getIntent().getStringExtra("index");
	}
	
	public void invoice(View v){
		Intent intent = new Intent(settingAct.this,invoiceAct.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade,R.anim.hold);
	}
	
	public void settingCommon(View v){
		Intent intent = new Intent(settingAct.this,settingCommonAct.class);
		intent.putExtra("index", index);
		// Passes index on so settingCommonAct can rebuild this screen with it when going back,
		// because this instance finishes right away.
		startActivityForResult(intent,EXITAPP);
		overridePendingTransition(R.anim.fade,R.anim.hold);
		finish();
	}
	
	public void suggest(View v){
		Intent intent = new Intent(settingAct.this,suggestAct.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade,R.anim.hold);
	}
	
	public void privacy(View v){
		Intent intent = new Intent(settingAct.this,webAct.class);
		// webAct is told to show a link: "title" is the page heading and "content" is the privacy
		// address from HttpUtil.
		intent.putExtra("type", "link");
		intent.putExtra("title", getResources().getString(R.string.setting077));
		intent.putExtra("content", HttpUtil.privacyURL);
		startActivity(intent);
		overridePendingTransition(R.anim.fade,R.anim.hold);
	}

	/**退出IM账号登录**/
	public void logout(){
		try{
			// The IM logout needs the current id, so it runs before the id is cleared; the cached
			// messages, friends and groups are dropped after it. Any exception is swallowed, so
			// the local sign-out in loginOut still completes.
			TlsBusiness.logout(UserInfo.getInstance().getId());
			UserInfo.getInstance().setId(null);
			MessageEvent.getInstance().clear();
			FriendshipInfo.getInstance().clear();
			GroupInfo.getInstance().clear();
		}catch(Exception ex){
			
		}
	}
	
	public void loginOut(View v){
		// Sign-out happens only after confirmation: just the OK button clears the account, while
		// cancel only closes the dialog.
		final IOSDialog dialog = new IOSDialog(settingAct.this);
		dialog.setContentView(R.layout.ios_dialog);
		Button submit = (Button)dialog.findViewById(R.id.btn_ok);
		submit.setText(getResources().getString(R.string.loginout));
		Button cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The profile fields are blanked rather than removed, so readers that default to
				// "" see no account. commit writes synchronously, before mainAct is started.
				SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("token", "");
				editor.putString("token", "");
				editor.putString("avatar", "");
				editor.putString("prefix", "");
				editor.putString("phone", "");
				editor.putString("nickname", "");
				editor.putString("age", "");
				editor.putString("country", "");
				editor.putString("sex", "");
				editor.putString("hobby", "");
				editor.putString("isbreeder", "");
				editor.putString("keeppet", "");
				editor.commit();
				
				// The IM session is ended after the stored profile is cleared.
				logout();
				
				Intent intent = new Intent(settingAct.this,mainAct.class);
				intent.putExtra("index", index);
				startActivity(intent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
				finish();
			}
			
		});

		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
			
		});
		
		dialog.show();
	}
	
	public void shareApp(View v){
		showShare();
	}
	
	/**
	 * 调用一键分享
	 */
	private void showShare() {
		// Sets a default title, text, link, image and site for every platform shown in the share
		// panel.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		//设置标题
		oks.setTitle("ZooStar");
		//设置分享文字
		oks.setText("ZooStar");
        oks.setUrl("http://share.example/index.html");
        //设置网络图片地址
        oks.setImageUrl("http://share.example/images/logo.png");
        oks.setSite(getString(R.string.app_name));
        
        oks.setSiteUrl("http://share.example/index.html");
        
		// Four platform names get a webpage-type share with a fixed image and link. The moments
		// branch sets a title but no text, and any other platform keeps the defaults set above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {		
				if (platform.getName().equals("Wechat")) {
					paramsToShare.setShareType (Platform.SHARE_WEBPAGE) ;//微信分享链接类型，需要这个参数
					paramsToShare.setTitle("ZooStar");//微信好友分享标题
					paramsToShare.setText("ZooStar");
					paramsToShare.setImageUrl("http://share.example/images/logo.png");
					paramsToShare.setUrl("http://share.example/index.html");
				}else if(platform.getName().equals("WechatMoments")){
					paramsToShare.setShareType (Platform.SHARE_WEBPAGE) ;//微信分享链接类型，需要这个参数
					paramsToShare.setTitle("ZooStar");//微信朋友圈分享标题
					paramsToShare.setImageUrl("http://share.example/images/logo.png");
					paramsToShare.setUrl("http://share.example/index.html");
				}else if(platform.getName().equals("VKontakte")){
					paramsToShare.setShareType (Platform.SHARE_WEBPAGE) ;
					paramsToShare.setText("ZooStar");
					paramsToShare.setImageUrl("http://share.example/images/logo.png");
					paramsToShare.setUrl("http://share.example/index.html");
				}else if(platform.getName().equals("Facebook")){
					paramsToShare.setShareType (Platform.SHARE_WEBPAGE) ;
					paramsToShare.setText("ZooStar");
					paramsToShare.setImageUrl("http://share.example/images/logo.png");
					paramsToShare.setUrl("http://share.example/index.html");
				}
			}
		});

		// 启动分享GUI
		oks.show(this);	
	}
	
	public void callPhone(View v){
		// ACTION_DIAL only opens the dialer with the platform number filled in; the user still
		// places the call.
		startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+BaseUtil.platformPhone)));//调用拨号程序
	}
	
	/**
	 * Reads versionName of this app's own package, falling back to "1.0" if the lookup throws
	 * NameNotFoundException.
	 */
	private String getVersionName() 
    { 
        // 获取packagemanager的实例 
        PackageManager packageManager = getPackageManager(); 
        // getPackageName()是你当前类的包名，0代表是获取版本信息 
        PackageInfo packInfo = null;
        String version="";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "1.0";
		} 
       
        return version; 
    } 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case EXITAPP:
			// Closes this screen only when the returned intent's "type" extra is "exit"; a null
			// intent is ignored.
			if(data != null){
				String type = data.getStringExtra("type");
				if(type.equals("exit")){
					this.finish();
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity, and mainAct is then started with the index,
		// so the back key acts like goback.
		super.onBackPressed();
		
		Intent intent = new Intent(settingAct.this,mainAct.class);
		intent.putExtra("index", index);
		startActivity(intent);
		overridePendingTransition(R.anim.fade,R.anim.hold);
		finish();
	}
	
	/**
	 * Toolbar back button: does the same as the back key and reopens mainAct with the original
	 * index.
	 */
	public void goback(View v){
		Intent intent = new Intent(settingAct.this,mainAct.class);
		intent.putExtra("index", index);
		startActivity(intent);
		overridePendingTransition(R.anim.fade,R.anim.hold);
		finish();
	}
}
