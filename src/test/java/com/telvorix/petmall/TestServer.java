package com.telvorix.petmall;

import android.os.Looper;

import com.telvorix.common.util.HttpUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API server stand-in once for the test JVM, on a free port, with the tests' data,
 * and points HttpUtil at it (petmall.api); stops it when the JVM ends.
 */
public class TestServer {

    private static Process process;
    private static final List<String> log = new ArrayList<>();

    public static void start() throws Exception {
        start("src/test/resources/testdata.json");
    }

    /** Starts it seeded from data.json alone, or with a data file merged over it. */
    public static synchronized void start(String data) throws Exception {
        if (process != null) return;
        List<String> command = new ArrayList<>(java.util.Arrays.asList("python3", "stubs/server/server.py", "--port", "0"));
        if (data != null) command.addAll(java.util.Arrays.asList("--data", data));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String first = out.readLine();
        if (first == null || !first.startsWith("listening on ")) throw new IllegalStateException("server: " + first);
        System.setProperty("petmall.api", "http://127.0.0.1:" + first.substring(13).trim() + "/");
        Thread drain = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) synchronized (log) { log.add(line); }
            } catch (Exception ignored) { }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    /** The newest line of the server's log that contains the text, or null. */
    public static String lastLog(String text) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) if (log.get(i).contains(text)) return log.get(i);
        }
        return null;
    }

    /** Runs the main looper, 10 ms of its clock a step, until the condition holds (worker threads answer through it). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Every Timer thread that was not running before has ended (a screen's countdown is stopped). */
    public static void assertTimersStopped(java.util.Set<Thread> before) throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (before.contains(t) || !t.getName().startsWith("Timer-")) continue;
            t.join(2000);
            if (t.isAlive()) throw new AssertionError(t.getName() + " still runs");
        }
    }

    /** Posts the action with the given key, value pairs. */
    public static JSONObject post(String action, String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return HttpUtil.doPostObj(action, map);
    }

    /** Registers the phone (prefix 86) with the SMS code from the server's log and the given fields; the server's answer. */
    public static JSONObject register(String phone, String... fields) throws Exception {
        post("sendSMS", "phone", phone, "prefix", "86", "type", "register");
        idleUntil(() -> lastLog(phone) != null);
        String sms = lastLog(phone);
        List<String> kv = new ArrayList<>(java.util.Arrays.asList("phone", phone, "prefix", "86", "smsCode", sms.substring(sms.length() - 6)));
        kv.addAll(java.util.Arrays.asList(fields));
        return post("register", kv.toArray(new String[0]));
    }
}
