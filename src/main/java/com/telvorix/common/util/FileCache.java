/*
 * Maps a resource id to a cache file path: the FileManager directory followed by the id's
 * hashCode, which may be negative.
 */
package com.telvorix.common.util;

import android.content.Context;

public class FileCache extends AbstractFileCache {

	public FileCache(Context context) {
		super(context);
	}

	@Override
	public String getSavePath(String resId) {
		return getCacheDir() + resId.hashCode();
	}

	@Override
	public String getCacheDir() {
		return FileManager.getSaveFilePath();
	}


}
