/*
 * Builds a bottom sheet entirely in code and drives it through chained calls. builder must run
 * first, because it creates the dialog, the title row and the item container that setTitle,
 * setCancelable, setCanceledOnTouchOutside, addSheetItem and show all use. Items are then appended
 * one at a time, each remembering its own number, and show opens the dialog.
 */
package com.telvorix.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: a title, one row per item and a cancel row. A tap on
 * an item closes the sheet and reports the item's number, counted from 1.
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue("#037BFF");

		/**
		 * Colour as a hex string; Color.parseColor turns it into a colour each time an item is
		 * added.
		 */
		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private Dialog dialog;
	private TextView title;
	private LinearLayout items;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// The title row starts empty and stays in the sheet even if setTitle is never called.
		title = row("", Color.GRAY);
		root.addView(title);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(items);
		// Zero height with weight 1 lets the scrolling item list take whatever height the title
		// and cancel rows leave free.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		TextView cancel = row(context.getString(android.R.string.cancel), Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancel);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Together with the transparent background and full-width layout, this places the sheet
		// along the bottom edge of the screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String text) {
		title.setText(text);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The number comes from the item count before this row is added: the first item reports 1
		// and the third reports 3.
		final int which = items.getChildCount() + 1;
		TextView item = row(text, Color.parseColor(color.color));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog closes.
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		items.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView row(String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(16);
		view.setGravity(Gravity.CENTER);
		// 14 dp of padding on every side, for example 28 pixels at density 2.
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}
}
