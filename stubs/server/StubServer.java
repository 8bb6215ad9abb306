/*
 * Stand-in for the app's backend (which can't be had): a small working server on the JDK's HTTP server,
 * bound to loopback on a free port. It takes the app's form POST (data/sign/method/format/v/devices/encode/
 * sessionid, data = {"parameter":"<entity JSON>"}) in both styles: by form field `method` at url(), and by
 * path under baseUrl(). It answers from what earlier calls stored (see Store) with the JSON that
 * com.mivonia.base.bean.ResultDesc is parsed from. Calls are added with on(key, handler).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** One call: the form fields, the parsed `parameter` (JsonNull if none) and the form's sessionid. */
    public interface Handler {
        Reply handle(Map<String, String> form, JsonElement param, String session);
    }

    /** The reply, written as ResultDesc JSON. */
    public static final class Reply {
        final JsonObject json = new JsonObject();
        JsonElement data = JsonNull.INSTANCE;
        boolean tree;

        public static Reply ok(JsonElement data) {
            Reply r = new Reply();
            r.json.addProperty("success", true);
            r.json.addProperty("code", "200");
            r.json.addProperty("desc", "");
            if (data != null) r.data = data;
            return r;
        }

        public static Reply ok(String data) {
            return ok(new JsonPrimitive(data));
        }

        public static Reply fail(String code, String desc) {
            Reply r = new Reply();
            r.json.addProperty("success", false);
            r.json.addProperty("code", code);
            r.json.addProperty("desc", desc);
            return r;
        }

        /** Sends data as a JSON tree in the method style too (for callers that re-serialize getData()). */
        public Reply asTree() {
            tree = true;
            return this;
        }

        /** Sets another ResultDesc field (sessionid, total, totalPage, ...). */
        public Reply with(String field, Object value) {
            json.add(field, GSON.toJsonTree(value));
            return this;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String METHOD_PATH = "/gateway", BASE_PATH = "/service", FILES_PATH = "/files/";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final Map<String, Handler> byMethod = new ConcurrentHashMap<>();
    private final Map<String, Handler> byPath = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        UserCalls.register(this, store);
        AccountCalls.register(this, store);
        PrinterCalls.register(this, store);
        WifiCalls.register(this, store);
        ImagesCalls.register(this, store);
        AboutCalls.register(this, store);
        TakeawayCalls.register(this, store);
        TextCalls.register(this, store);
        on("versionCheck", this::versionCheck);
    }

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The server URL (method style), as the app's AppConfig / ServerSelectActivity would save it. */
    public String url() {
        return root() + METHOD_PATH;
    }

    /** The base URL (path style), as the `new_server_URL` preference would hold it. */
    public String baseUrl() {
        return root() + BASE_PATH;
    }

    public Store store() {
        return store;
    }

    /** Adds a call: a method name, or a path (starting with '/') under baseUrl(). */
    public StubServer on(String key, Handler handler) {
        (key.startsWith("/") ? byPath : byMethod).put(key, handler);
        return this;
    }

    /** Stores a released version; the returned object may take more Version fields (appURL, appType, customer). */
    public JsonObject addVersion(int versionCode, String versionName, String url, String updateContent) {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("url", url);
        v.addProperty("updateContent", updateContent);
        store.versions.add(v);
        return v;
    }

    /** Stores a file for download and returns its URL. */
    public String addFile(String name, byte[] bytes) {
        store.files.put(name, bytes);
        return root() + FILES_PATH + name;
    }

    static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return null;
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static String newSession() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // The newest stored version for the request's appType/customer (a version without them serves all).
    private Reply versionCheck(Map<String, String> form, JsonElement param, String session) {
        JsonObject best = null;
        for (JsonObject v : store.versions) {
            boolean fits = true;
            for (String k : new String[]{"appType", "customer"}) {
                String want = str(v, k);
                if (want != null && !want.equals(str(param, k))) fits = false;
            }
            if (fits && (best == null || v.get("versionCode").getAsInt() > best.get("versionCode").getAsInt())) {
                best = v;
            }
        }
        return best == null ? Reply.fail("201", "没有版本信息") : Reply.ok(best);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith(FILES_PATH)) {
                download(ex, store.files.get(path.substring(FILES_PATH.length())));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("multipart/") ? Multipart.parse(type, body, this)
                    : parseForm(new String(body, StandardCharsets.UTF_8));
            boolean methodStyle = path.equals(METHOD_PATH);
            String key = methodStyle ? form.get("method")
                    : path.startsWith(BASE_PATH + "/") ? path.substring(BASE_PATH.length()) : path;
            Handler h = key == null ? null : (methodStyle ? byMethod : byPath).get(key);
            Reply reply;
            if (h == null) {
                reply = Reply.fail("404", "unknown call: " + key);
            } else {
                JsonElement param = JsonNull.INSTANCE;
                String parameter = str(form.get("data") == null ? null : JsonParser.parseString(form.get("data")), "parameter");
                if (parameter != null) param = JsonParser.parseString(parameter);
                String session = form.get("sessionid");
                reply = h.handle(form, param, session == null || session.isEmpty() ? null : session);
            }
            JsonElement data = reply.data;
            // Method-style callers read data.toString() and parse it, so objects/arrays go as JSON text;
            // path-style callers read data as a JSON tree.
            if (methodStyle && !reply.tree && (data.isJsonObject() || data.isJsonArray())) data = new JsonPrimitive(GSON.toJson(data));
            reply.json.add("data", data);
            send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // FileDownloader sends "Range: bytes=<start>-<end>"; a start past 0 gets the rest from there.
    private void download(HttpExchange ex, byte[] bytes) throws IOException {
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0;
        if (range != null && range.startsWith("bytes=")) {
            String s = range.substring(6, range.indexOf('-'));
            start = s.isEmpty() ? 0 : (int) Math.min(Long.parseLong(s), bytes.length);
        }
        if (start > 0) ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
        send(ex, start > 0 ? 206 : 200, "application/vnd.android.package-archive", Arrays.copyOfRange(bytes, start, bytes.length));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // Fields may come as "name=value" or, for a null value, as a bare "name".
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
