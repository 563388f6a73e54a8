/*
 * Checks two rules of HttpUtil against local HTTP servers. An uploaded file can be read back byte
 * for byte from the filepath the answer names, and a request that cannot connect, or that gets a
 * body that is not JSON, returns null. setUp starts TestServer before each test. failuresGiveNull
 * changes the static HttpUtil.URL and restores it in finally, so later tests reach TestServer
 * again.
 */
package com.telvorix.petmall;

import com.sun.net.httpserver.HttpServer;
import com.telvorix.common.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** HttpUtil's own rules, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void uploadedFileIsServedBack() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5};
        JSONObject answer = HttpUtil.uploadFile("uploadFile", "picture", "jpg", file(bytes).getPath());
        // "1001" is the resultCode this test expects for a successful upload.
        assertEquals("1001", answer.getString("resultCode"));
        assertArrayEquals(bytes, get(answer.getString("filepath")));
    }

    @Test
    public void failuresGiveNull() throws Exception {
        String url = HttpUtil.URL;
        // Port 0 lets the system pick a free port. The handler answers every path with 200 and an
        // HTML body.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            byte[] page = "<html>not json</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        html.start();
        // The socket is bound to a free port and closed straight away, leaving a port with no
        // listener, so the first request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpUtil.URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        try {
            assertNull(HttpUtil.doPostObj("getConfig"));
            HttpUtil.URL = "http://127.0.0.1:" + html.getAddress().getPort() + "/";
            // This call also passes a null map to the two-argument form.
            assertNull(HttpUtil.doPostObj("getConfig", null));
        } finally {
            HttpUtil.URL = url;
            html.stop(0);
        }
    }

    private static File file(byte[] bytes) throws Exception {
        File file = File.createTempFile("upload", ".jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
