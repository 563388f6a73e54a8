package com.telvorix.common.util;

import android.os.Environment;

import java.io.File;

public class FileManager {

    /** The app's folder on external storage, ending in a separator. */
    public static String getSaveFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "petmall" + File.separator;
    }
}
