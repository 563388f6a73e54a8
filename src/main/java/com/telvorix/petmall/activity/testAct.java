/*
 * Test screen that picks up to five pictures through ShowAllPictureActivity, then works through
 * them on a background thread. Each picture is shrunk, saved as a JPEG in external storage, and
 * all files are uploaded in one request under "picture[]". compressPixel decodes at reduced
 * resolution and compressImage re-encodes and writes the file. handler dismisses the progress
 * dialog when the upload call returns.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.telvorix.common.album.ShowAllPictureActivity;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.UploadFile;
import com.telvorix.petmall.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class testAct extends BaseActivity{
	private Button btn;
	/**
	 * Upload parts keyed "picture" plus the picture's position in the picked list; rebuilt for
	 * each pick result.
	 */
	private Map<String,File> map;
	private static final int GETDATA_OK = 1001;
	private CustomProgressDialog progDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		
		btn = (Button)findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(testAct.this,ShowAllPictureActivity.class);
				// Asks the picker for at most five images, starting at position 0; 100000 is the
				// request code checked in onActivityResult.
				intent.putExtra("imgsize", 5);
				intent.putExtra("position", 0);
				startActivityForResult(intent,100000);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100000:
			if (data != null) {
				final ArrayList<CharSequence> tempList = data.getCharSequenceArrayListExtra("selectImg");
				map = new HashMap();
				showProgressDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						for(int i=0;i<tempList.size();i++){
							File file = testAct.compressImage(tempList.get(i).toString());
							// A picture that can't be decoded or saved is left out of the upload.
							if (file != null) {
								// Keys keep the original position, so a skipped picture leaves a
								// gap, e.g. picture0 and picture2.
								map.put("picture"+i, file);
							}
						}
						Map<String,String> param = new HashMap();
						param.put("", "");
						UploadFile.toUploadFile(param, map, "picture[]");
						// Posted whatever the upload's outcome; the message only closes the
						// dialog.
						handler.sendEmptyMessage(GETDATA_OK);
					}
				}).start();
			}
			break;
		}
		
	}
	
	private static Bitmap compressPixel(String pathName) {
		Bitmap bm = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 4 decodes at a quarter of the width and height. For example, 4000x3000
		// becomes 1000x750, a sixteenth of the pixels.
		opts.inSampleSize = 4;
		opts.inJustDecodeBounds = false;
		opts.inTempStorage = new byte[16 * 1024];
		try {
			bm = BitmapFactory.decodeFile(pathName, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Running out of memory on the first decode returns null without trying the stream.
			return bm;
		}
		// If decodeFile gave null, decoding is retried from a FileInputStream with the same
		// options; any failure there leaves the result null.
		if (bm == null) {
			InputStream is = null;
			try {
				is = new FileInputStream(pathName);
				bm = BitmapFactory.decodeStream(is, null, opts);
				if (is != null) {
					is.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	public static File compressImage(String pathName) {
		Bitmap bm = compressPixel(pathName);
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encoded as JPEG at quality 80 into memory before the file is written.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		
		Random r = new Random();
		// nextInt(9999) gives 0..9998, modulo 9000 gives 0..8999, and adding 1000 gives a
		// four-digit 1000..9999; e.g. 9500 becomes 1500.
		int ran = r.nextInt(9999) % 9000 + 1000;
		String time = new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis()));
		// The name is four digits, the HHmmss time, then four digits. For example, 1500 + 143005 +
		// 2037 gives 15001430052037.jpg in the external storage root.
		String img = ran + time + (r.nextInt(9999) % 9000 + 1000);
		File file = new File(Environment.getExternalStorageDirectory(),img + ".jpg");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			try {
				fos.write(baos.toByteArray());
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// A write error nulls file so the caller skips it; fos is still closed in finally.
				file = null;
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		// null when the picture could not be decoded or written.
		return file;
	}

	/**
	 * Recycles each non-null bitmap that is not already recycled; a null array does nothing.
	 */
	public static void recycleBitmap(Bitmap... bitmaps) {
		if (bitmaps == null) {
			return;
		}
		for (Bitmap bm : bitmaps) {
			if (null != bm && !bm.isRecycled()) {
				bm.recycle();
			}
		}
	}
	
	/**
	 * Main-thread handler whose only job is dismissing the progress dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == GETDATA_OK) {
				if (progDialog != null) {
					progDialog.dismiss();
				}
			}
		}
	};
	
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = CustomProgressDialog.createDialog(this);
		progDialog.setCancelable(false);
		progDialog.show();
	}
	
	public void goback(View v){
		finish();
	}
	
	
}
