package com.telvorix.common.util;

import android.content.Context;

import java.io.File;

/**
 * A file cache in one folder: subclasses name the folder and each entry's path.
 */
public abstract class AbstractFileCache {

    public AbstractFileCache(Context context) {
        new File(getCacheDir()).mkdirs();
    }

    public abstract String getSavePath(String resId);

    public abstract String getCacheDir();
}
