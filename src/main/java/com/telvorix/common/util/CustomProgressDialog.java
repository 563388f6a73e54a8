/*
 * Shows a centered loading dialog whose image view runs a frame animation once the window gains
 * focus. createDialog builds the dialog with a custom style and layout and keeps it in a static
 * field. onWindowFocusChanged and setTitile both act on that field rather than on this instance.
 */
package com.telvorix.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telvorix.petmall.R;

/**
 * 自定义的ProgressDialog
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Holds the most recently created dialog, and each createDialog call replaces it. A focus
	 * change on an older instance therefore animates the newest one.
	 */
	private static CustomProgressDialog mCustomProgressDialog = null;
	private Context mContext = null;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomProgressDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public static CustomProgressDialog createDialog(Context context) {
		mCustomProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		mCustomProgressDialog.setContentView(R.layout.progressdialog_style);
		WindowManager.LayoutParams lp = mCustomProgressDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		return mCustomProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (mCustomProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) mCustomProgressDialog.findViewById(R.id.image_loading_view);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();// 旋转动画

	}

	/**
	 * 标题参数未使用，直接返回当前对话框
	 */
	public CustomProgressDialog setTitile(String strTitle) {
		return mCustomProgressDialog;
	}
}
