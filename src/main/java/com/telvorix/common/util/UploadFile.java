package com.telvorix.common.util;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class UploadFile {

    /** Uploads every file under fileKey, with the params, in one request to URL + "uploadFiles". */
    public static JSONObject toUploadFile(Map<String, String> params, Map<String, File> files, String fileKey) {
        return HttpUtil.upload("uploadFiles", params, files, fileKey);
    }
}
