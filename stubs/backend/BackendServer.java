// Stand-in for the app's backend (intercept settings, app and web-resource upgrade, gateway, tracking, downloads): a plain HTTP server on 127.0.0.1 answering from the JSON files in its data folder.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data files (read on each request): intercept.json ({appId: {requestTimes, defaultCount, errorMsg}}),
 * app.json ({version, forcedupdates, updatecontent, file, names, updateType}),
 * offline.json ({offId, upgradeFlag, offDesc, file, md5 (optional, else computed)}), files/ (downloads);
 * written: uploads/ (Uploader), oss/<bucket>/<key> (object storage).
 */
public final class BackendServer {

    public static final String DEFAULT_DATA = "stubs/backend/data";
    private static volatile HttpServer server;
    private static volatile File dataDir;
    private static final List<String> events = new ArrayList<>();

    private BackendServer() {
    }

    /** Starts on a free port with the shipped data; returns the base address http://127.0.0.1:port. */
    public static String start() throws IOException {
        return start(new File(DEFAULT_DATA));
    }

    public static synchronized String start(File data) throws IOException {
        stop();
        dataDir = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        return address();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Not synchronized: answering calls it while stop() holds the lock and waits for the answer to end. */
    public static String address() {
        HttpServer running = server;
        return running == null ? null : "http://127.0.0.1:" + running.getAddress().getPort();
    }

    /** Tracking events received so far. */
    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                sendFile(ex, new File(new File(dataDir, "files"), path.substring(7)));
                return;
            }
            if (path.startsWith("/oss/")) {
                oss(ex, new File(new File(dataDir, "oss"), path.substring(5)));
                return;
            }
            if (path.endsWith("/upload")) {
                send(ex, 200, upload(ex));
                return;
            }
            JsonObject body = readBody(ex);
            JsonObject reply;
            if (path.endsWith("/setIntercept")) {
                reply = intercept(body);
            } else if (path.endsWith("/getByClient")) {
                reply = envelope(appUpgrade(body.get("version").getAsString()));
            } else if (path.endsWith("/getOfflineByClient") || path.startsWith("/gateway/") && path.endsWith("/offline")) {
                reply = offline(body.get("offId").getAsLong());
            } else if (path.startsWith("/gateway/") && path.endsWith("/app")) {
                reply = gatewayApp(ex.getRequestHeaders().getFirst("appVer"));
            } else if (path.endsWith("/track")) {
                synchronized (events) {
                    events.add(body.toString());
                }
                reply = envelope(new JsonObject());
            } else {
                send(ex, 404, error("未知接口 " + path));
                return;
            }
            send(ex, 200, reply);
        } catch (RuntimeException e) {
            send(ex, 400, error("请求参数错误 " + e));
        }
    }

    private static JsonObject intercept(JsonObject body) throws IOException {
        JsonObject all = readData("intercept.json");
        String appId = body.get("appId").getAsString();
        if (!all.has(appId)) {
            return error("未知的appId " + appId);
        }
        return envelope(all.getAsJsonObject(appId));
    }

    private static JsonObject appUpgrade(String clientVersion) throws IOException {
        JsonObject app = readData("app.json");
        JsonObject data = new JsonObject();
        boolean newer = compareVersion(app.get("version").getAsString(), clientVersion) > 0;
        data.addProperty("consistent", !newer);
        if (newer) {
            data.addProperty("updateurl", fileUrl(app));
            data.addProperty("forcedupdates", app.get("forcedupdates").getAsInt());
            data.addProperty("updatecontent", app.get("updatecontent").getAsString());
            JsonArray names = new JsonArray();
            for (JsonElement name : app.getAsJsonArray("names")) {
                JsonObject item = new JsonObject();
                item.add("name", name);
                names.add(item);
            }
            JsonObject th = new JsonObject();
            th.add("names", names);
            th.add("updateType", app.get("updateType"));
            JsonObject apkAddress = new JsonObject();
            apkAddress.add("th", th);
            data.add("apkAddress", apkAddress);
        }
        return data;
    }

    private static JsonObject gatewayApp(String appVer) throws IOException {
        JsonObject app = readData("app.json");
        String clientVersion = appVer == null ? "" : appVer.split("-")[0];
        JsonObject data = new JsonObject();
        if (compareVersion(app.get("version").getAsString(), clientVersion) > 0) {
            data.addProperty("fileUrl", fileUrl(app));
            data.addProperty("upgradeFlag", app.get("forcedupdates").getAsInt() != 0 ? "1" : "2");
        } else {
            data.addProperty("upgradeFlag", "0");
        }
        return data;
    }

    private static JsonObject offline(long clientOffId) throws IOException {
        JsonObject off = readData("offline.json");
        JsonObject data = new JsonObject();
        long offId = off.get("offId").getAsLong();
        data.addProperty("offId", offId);
        if (offId > clientOffId) {
            data.addProperty("offUrl", fileUrl(off));
            data.addProperty("upgradeFlag", off.get("upgradeFlag").getAsString());
            data.addProperty("offDesc", off.get("offDesc").getAsString());
            data.addProperty("md5", off.has("md5") ? off.get("md5").getAsString()
                    : md5(new File(new File(dataDir, "files"), off.get("file").getAsString())));
        }
        return data;
    }

    private static String fileUrl(JsonObject record) {
        return address() + "/files/" + record.get("file").getAsString();
    }

    /** Dotted numeric versions: 1.2.10 > 1.2.9. */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static JsonObject envelope(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "True");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "False");
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject readData(String name) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Object storage, path-style /oss/<bucket>/<key>: PUT stores the body, GET returns it; signed or token requests only. */
    private static void oss(HttpExchange ex, File object) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if ((auth == null || !auth.matches("OSS [^:]+:.+")) && ex.getRequestHeaders().getFirst("x-oss-security-token") == null) {
            send(ex, 403, error("AccessDenied"));
            return;
        }
        if ("PUT".equals(ex.getRequestMethod())) {
            object.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(object)) {
                out.write(readBytes(ex));
            }
            send(ex, 200, envelope(new JsonObject()));
        } else {
            sendFile(ex, object);
        }
    }

    /** multipart/form-data upload: the file part is stored under uploads/; replies its name, size and the text fields. */
    private static JsonObject upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(readBytes(ex), StandardCharsets.ISO_8859_1);
        JsonObject data = new JsonObject();
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (file.find()) {
                File saved = new File(new File(dataDir, "uploads"), new File(file.group(1)).getName());
                saved.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(saved)) {
                    out.write(content);
                }
                data.addProperty("name", saved.getName());
                data.addProperty("size", content.length);
            } else {
                data.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return envelope(data);
    }

    private static byte[] readBytes(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
        }
        return buf.toByteArray();
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        String text = new String(readBytes(ex), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, error("文件不存在"));
            return;
        }
        ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
