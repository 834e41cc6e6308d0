/*
 * Stand-in for the operate servers (not rebuilt here): m.api.example answers the game config,
 * m.gameapi.example the upgrade check and the data-collection reports, and serves the upgrade
 * files it hands out under /download/. Answers are computed from the request and from what the
 * stand-in holds: no newer release of any game unless a test gives one (release()). The pay app
 * the game config names is the placeholder stubs/m4399SecurityIab.apk.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class OperateServer implements HttpHandler {

    /** A newer version of a game: the whole apk and, optionally, a bsdiff patch from one older apk. */
    public static final class Release {
        public int versionCode;
        public String version;
        public boolean compel;
        public byte[] apk;
        public byte[] patch;
        public String patchBaseMd5;
        /** Download requests to answer with damaged bytes (not matching the md5) before serving. */
        public int failDownloads;
    }

    private static final Map<String, Release> RELEASES = new HashMap<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final String IAB_APK = "m4399SecurityIab.apk";

    static {
        try {
            FILES.put(IAB_APK, Files.readAllBytes(Paths.get("stubs", IAB_APK)));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    /** Every request received, as its form fields and its "path". */
    public static final List<Map<String, String>> REQUESTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Report intervals (seconds) handed out with the game config. */
    public static String heartbeat = "20";
    public static String intervalTime = "5";

    public static synchronized void release(String gameKey, Release release) {
        if (release == null) {
            RELEASES.remove(gameKey);
        } else {
            RELEASES.put(gameKey, release);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = StandInServer.params(ex);
        params.put("path", path);
        REQUESTS.add(params);
        try {
            if (path.equals("/openapi/game-config.html")) {
                StandInServer.json(ex, gameConfig(params));
            } else if (path.equals("/openapi/check-upgrade.html")) {
                StandInServer.json(ex, checkUpgrade(params));
            } else if (path.equals("/openapi/collect-single.html")) {
                StandInServer.json(ex, new JSONObject().put("code", "100"));
            } else if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
            } else {
                StandInServer.reply(ex, 404, "not found");
            }
        } catch (JSONException e) {
            StandInServer.reply(ex, 400, String.valueOf(e));
        }
    }

    private static JSONObject device(Map<String, String> p) {
        try {
            return new JSONObject(p.get("device"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static JSONObject gameConfig(Map<String, String> p) throws JSONException {
        String key = device(p).optString("GAME_KEY");
        if (key.isEmpty()) {
            return new JSONObject().put("code", "86").put("message", "no game key");
        }
        JSONObject result = new JSONObject()
                .put("client_id", "client-" + key)
                .put("key", key)
                .put("name", "game " + key)
                .put("forums_id", "0")
                .put("game_store_url", "")
                .put("is_autoupdate", "1")
                .put("isShowPopWindow", "0")
                .put("money_name", "元宝")
                .put("money_rate", "10")
                .put("primary_sms", -1)
                .put("rec_fail_url", "")
                .put("pay_order_lifetime", 0)
                .put("iab_download_url", "http://m.gameapi.example/download/" + IAB_APK)
                .put("iab_available_version", 0)
                .put("pay_config", PayServer.payConfig())
                .put("heartbeat", heartbeat)
                .put("interval_time", intervalTime);
        return new JSONObject().put("code", "100").put("message", "ok").put("result", result);
    }

    private static synchronized JSONObject checkUpgrade(Map<String, String> p) throws JSONException {
        JSONObject device = device(p);
        String key = device.optString("GAME_KEY");
        if (!p.containsKey("versioncode") || !p.containsKey("md5File")) {
            return new JSONObject().put("code", "87").put("message", "missing parameters");
        }
        Release r = RELEASES.get(key);
        int current;
        try {
            current = Integer.parseInt(p.get("versioncode"));
        } catch (NumberFormatException e) {
            current = 0;
        }
        if (r == null || r.versionCode <= current) {
            return new JSONObject().put("code", "101").put("message", "no update");
        }
        String name = key + "-" + r.versionCode;
        FILES.put(name + ".apk", r.apk);
        JSONObject result = new JSONObject()
                .put("id", name)
                .put("packag", device.optString("BID"))
                .put("version", r.version)
                .put("versioncode", r.versionCode)
                .put("dateline", System.currentTimeMillis() / 1000)
                .put("is_compel", r.compel ? 1 : 0)
                .put("update_info", "version " + r.version)
                .put("md5_file", md5(r.apk))
                .put("size", String.valueOf(r.apk.length / 1048576.0))
                .put("size_byte", r.apk.length)
                .put("downurl", "http://m.gameapi.example/download/" + name + ".apk")
                .put("patch", "");
        // A patch is offered only to the apk it was made from.
        if (r.patch != null && String.valueOf(p.get("md5File")).equalsIgnoreCase(r.patchBaseMd5)) {
            FILES.put(name + ".patch", r.patch);
            result.put("patch", "http://m.gameapi.example/download/" + name + ".patch")
                    .put("patchSize", String.valueOf(r.patch.length / 1048576.0))
                    .put("patchMd5", md5(r.patch));
        }
        return new JSONObject().put("code", "100").put("message", "ok").put("result", result);
    }

    private static void download(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (OperateServer.class) {
            data = FILES.get(name);
            Release r = RELEASES.get(name.substring(0, Math.max(0, name.lastIndexOf('-'))));
            if (data != null && r != null && r.failDownloads > 0) {
                r.failDownloads--;
                data = "damaged in transfer".getBytes("UTF-8");
            }
        }
        if (data == null) {
            StandInServer.reply(ex, 404, "no such file");
            return;
        }
        // Resumes from "Range: bytes=N-".
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        if (from >= data.length && from > 0) {
            StandInServer.reply(ex, 416, "");
            return;
        }
        byte[] part = java.util.Arrays.copyOfRange(data, from, data.length);
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        StandInServer.reply(ex, from > 0 ? 206 : 200, part, "application/vnd.android.package-archive");
    }

    public static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
