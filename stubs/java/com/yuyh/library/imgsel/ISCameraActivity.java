// Part of the ImageSelector stand-in: the camera screen. It asks Android's camera app
// (ACTION_IMAGE_CAPTURE) to write a photo into a cache-folder file (through ISFileProvider) and
// answers with extra "result", the photo's path (cropped when needCrop). Cancelled or failed
// shots answer RESULT_CANCELED with no Intent.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.yuyh.library.imgsel.config.ISCameraConfig;

import java.io.File;

public class ISCameraActivity extends Activity {
    private ISCameraConfig config;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISCameraConfig) getIntent().getSerializableExtra("config");
        file = new File(getCacheDir(), savedInstanceState != null
                ? savedInstanceState.getString("file") : "camera_" + System.currentTimeMillis() + ".jpg");
        if (savedInstanceState != null) return;
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, ISFileProvider.uriFor(this, file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(capture, 1);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file", file.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && file.length() > 0) {
            String path = config.needCrop
                    ? ISNav.crop(this, file.getPath(), config.aspectX, config.aspectY, config.outputX, config.outputY)
                    : file.getPath();
            if (path != null) setResult(RESULT_OK, new Intent().putExtra("result", path));
        }
        finish();
    }
}
