/*
 * Sends POST requests to URL + action and parses each reply as a JSON object. doPostObj encodes
 * the parameters as a form body, and uploadFile and upload write a multipart body; both pass the
 * parameters through withCommon, then use open to set up the connection and read to get the
 * answer. Any exception, including one from an error HTTP status, is printed and becomes null, so
 * callers must check for null.
 */
package com.telvorix.common.util;

import android.content.Context;

import com.telvorix.petmall.app;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Talks to the API server: form posts and multipart uploads to URL + action. Every call blocks,
 * so it runs on a worker thread, and gives the parsed answer or null on any failure.
 */
public class HttpUtil {

    /** The API base URL: the system property petmall.api, else the server's own host. */
    public static String URL = System.getProperty("petmall.api", "http://api.shop.example/api/");
    /**
     * Built once when the class loads, so a later change to URL does not change it.
     */
    public static String privacyURL = URL + "privacy";
    /**
     * One boundary serves every multipart request in the process.
     */
    private static final String BOUNDARY = "----petmall" + System.currentTimeMillis();

    public static JSONObject doPostObj(String action) {
        return doPostObj(action, null);
    }

    public static JSONObject doPostObj(String action, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : withCommon(params).entrySet()) {
                // Pairs are joined with & in the HashMap's iteration order, which is not fixed.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = open(action, "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return read(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Uploads the file at path as the multipart field name, with a file name ending in ext. */
    public static JSONObject uploadFile(String action, String name, String ext, String path) {
        Map<String, File> files = new HashMap<>();
        // The millisecond time plus ext, such as 1234.jpg, contains a dot, so upload sends it as
        // the filename.
        files.put(System.currentTimeMillis() + "." + ext, new File(path));
        return upload(action, null, files, name);
    }

    /** One multipart post of the params and every file under fileKey. */
    static JSONObject upload(String action, Map<String, String> params, Map<String, File> files, String fileKey) {
        try {
            HttpURLConnection conn = open(action, "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> entry : withCommon(params).entrySet()) {
                // Each text part is written as it is, with no encoding, between boundary lines.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                // A key that contains a dot becomes the filename; otherwise the file's own name is
                // used.
                String fileName = entry.getKey().contains(".") ? entry.getKey() : entry.getValue().getName();
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
                        + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(entry.getValue());
                byte[] buf = new byte[8192];
                // Copies the file in 8 KB chunks and stops when read returns -1 at the end of the
                // file.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary with a trailing -- ends the multipart body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            return read(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The caller's parameters plus the language and the chosen currency. */
    private static Map<String, String> withCommon(Map<String, String> params) {
        Map<String, String> all = new HashMap<>();
        if (params != null) all.putAll(params);
        // These two are written after the caller's entries, so they replace any caller keys with
        // the same names.
        all.put("language", BaseUtil.Language);
        // The currency comes from the user preferences and is RMB when none is stored.
        all.put("exChange", app.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("exChange", "RMB"));
        return all;
    }

    private static HttpURLConnection open(String action, String contentType) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new java.net.URL(URL + action).openConnection();
        // Ten seconds to connect and thirty to read; a timeout throws, and the caller then returns
        // null.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    private static JSONObject read(HttpURLConnection conn) throws Exception {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        conn.disconnect();
        // A reply that is not a JSON object throws here, which also ends in null.
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
