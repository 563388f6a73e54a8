/*
 * Lets the user pick pictures from the shared Pictures folder and returns their paths. onCreate
 * reads the pick limit, walks the folder tree with collect, sorts the files newest first, then
 * builds the whole screen in code: a bar with cancel, title and confirm above a three-column grid.
 * The grid's adapter and its click listener share two lists: pictures, fixed after onCreate, and
 * selected, which each tap edits before notifyDataSetChanged makes every visible cell redraw its
 * tick from it.
 */
package com.telvorix.common.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pictures of the external Pictures folder (newest first) in a grid: the user ticks up to
 * the extra imgsize of them and confirms; the result is their paths, in ticking order, as the
 * CharSequence list extra selectImg.
 */
public class ShowAllPictureActivity extends BaseActivity {
	/**
	 * Every image file found under the folder, in grid order; a grid position indexes straight
	 * into this list.
	 */
	private final List<File> pictures = new ArrayList<File>();
	/**
	 * Paths of ticked pictures in ticking order; a path never appears twice, because tapping a
	 * ticked picture removes it instead of adding it.
	 */
	private final ArrayList<CharSequence> selected = new ArrayList<CharSequence>();
	/**
	 * Cap on the size of selected; it is 1 when the caller sets no extra, and with 0 no picture
	 * can be ticked.
	 */
	private int imgsize;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgsize = getIntent().getIntExtra("imgsize", 1);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(pictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are swapped so that larger timestamps sort first: a file changed
				// later comes before one changed earlier.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(getResources().getColor(R.color.theme));
		TextView back = new TextView(this);
		back.setText(android.R.string.cancel);
		back.setTextColor(getResources().getColor(R.color.white));
		back.setPadding(pad, pad, pad, pad);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setText(R.string.album_title);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		Button confirm = new Button(this);
		confirm.setText(android.R.string.ok);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming with nothing ticked still returns RESULT_OK, with an empty list.
				setResult(RESULT_OK, new Intent().putCharSequenceArrayListExtra("selectImg", selected));
				finish();
			}
		});
		bar.addView(back);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(confirm);

		// Each cell is a third of the screen width tall, so on a 1080-pixel-wide screen every row
		// is 360 pixels high and the cells come out near square.
		final int cell = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new BaseAdapter() {
			public int getCount() {
				return pictures.size();
			}

			public Object getItem(int position) {
				return pictures.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell already holds the image at child 0 and the checkbox at child 1,
				// and the code below relies on that order for both new and recycled cells.
				FrameLayout view = (FrameLayout) convertView;
				if (view == null) {
					view = new FrameLayout(ShowAllPictureActivity.this);
					view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
					ImageView img = new ImageView(ShowAllPictureActivity.this);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.addView(img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					CheckBox tick = new CheckBox(ShowAllPictureActivity.this);
					// Because the checkbox is neither clickable nor focusable, taps reach the
					// grid's item listener, so a tick only ever mirrors selected.
					tick.setClickable(false);
					tick.setFocusable(false);
					view.addView(tick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
				}
				File file = pictures.get(position);
				Glide.with(ShowAllPictureActivity.this).load(file).centerCrop().into((ImageView) view.getChildAt(0));
				((CheckBox) view.getChildAt(1)).setChecked(selected.contains(file.getPath()));
				return view;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pictures.get(position).getPath();
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < imgsize) {
					selected.add(path);
				} else {
					Toast toast = Toast.makeText(ShowAllPictureActivity.this, getString(R.string.album_max, imgsize), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// Redraws every visible cell, even after a refused tap, so each checkbox shows
				// whether selected holds its path.
				adapter.notifyDataSetChanged();
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(bar);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void collect(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that cannot be listed or does not exist, and that case
		// is treated as an empty folder.
		for (File f : files != null ? Arrays.asList(files) : Collections.<File>emptyList()) {
			// Lower-cased so extensions match in any case: IMG_1.JPG becomes img_1.jpg and is
			// taken.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				// Subfolders are walked recursively, so pictures at any depth end up in one flat
				// list.
				collect(f);
			} else if (name.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				pictures.add(f);
			}
		}
	}
}
