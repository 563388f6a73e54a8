// Stand-in for ImageSelector's ISNav: opens the camera (ISCameraActivity) or the album
// (ISListActivity) for a result. Both answer with the extra "result" (camera: String path; album:
// ArrayList<String> of paths), cropped by crop() below when needCrop is set.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ISNav {
    private static final ISNav INSTANCE = new ISNav();

    public static ISNav getInstance() {
        return INSTANCE;
    }

    public void toCameraActivity(Activity activity, ISCameraConfig config, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ISCameraActivity.class).putExtra("config", config), requestCode);
    }

    public void toListActivity(Activity activity, ISListConfig config, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ISListActivity.class).putExtra("config", config), requestCode);
    }

    /**
     * Cuts the centred ax:ay part of the picture at path, scales it to w x h and writes it as JPEG
     * into the cache folder. Returns the new path, or null when the picture can't be read.
     */
    static String crop(Context context, String path, int ax, int ay, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(new File(path), o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= w && o.outHeight / (o.inSampleSize * 2) >= h) {
            o.inSampleSize *= 2;
        }
        Bitmap src = decode(new File(path), o);
        if (src == null) return null;
        int sw = src.getWidth(), sh = src.getHeight();
        int cw = sw, ch = sw * ay / ax;
        if (ch > sh) {
            ch = sh;
            cw = sh * ax / ay;
        }
        Bitmap out = Bitmap.createScaledBitmap(Bitmap.createBitmap(src, (sw - cw) / 2, (sh - ch) / 2, cw, ch), w, h, true);
        File file = new File(context.getCacheDir(), "crop_" + System.nanoTime() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes through a stream of our own (closed by Java, not by the decoder). */
    private static Bitmap decode(File file, BitmapFactory.Options o) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            return null;
        }
    }
}
