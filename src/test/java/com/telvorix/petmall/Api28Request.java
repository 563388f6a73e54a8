package com.telvorix.petmall;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The platform's rule for an app targeting API 28 (the manifest's): any public folder name.
 * Robolectric's own shadow applies the API 29+ rule (standard folders only) whatever the target.
 * Registered for every run in robolectric.properties.
 */
@Implements(DownloadManager.Request.class)
public class Api28Request extends ShadowDownloadManager.ShadowRequest {
    @RealObject DownloadManager.Request real;

    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        dir.mkdirs();
        return real.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
    }
}
