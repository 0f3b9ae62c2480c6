// Stand-in of the app's backend: the HTTP server on 127.0.0.1, routing, the JSON envelope and the hooks for tests.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the REST API under /api/ (the app's Retrofit paths appended to apiBase()), the H5 pages under /web/ and
 * generated or uploaded files under /files/. Every URL it hands out is built from the address it listens on.
 */
public final class StubServer {

    /** One endpoint: returns the envelope's result, or throws ApiError. */
    public interface Handler { Object handle(Req r); }

    /** An API-level error: sent with HTTP 200 and the code in the body, so the app's 402/205/405/415 handling runs. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;
        public ApiError(int code, String message) { super(message); this.code = code; }
    }

    /** Codes with a meaning in the app (see BaseSubscriber): token invalid, forced update, no access, phone not bound. */
    public static final int OK = 200, TOKEN_INVALID = 402, FORCE_UPDATE = 205, NO_ACCESS = 405, NEED_PHONE = 415, BAD_REQUEST = 400;

    /** A request to an API path: query and form parameters together, and the token header. */
    public static final class Req {
        public final String path;
        public final Map<String, String> p;
        final String token;
        final State state;

        Req(String path, Map<String, String> p, String token, State state) { this.path = path; this.p = p; this.token = token; this.state = state; }

        public String s(String k) { String v = p.get(k); return v == null || v.isEmpty() ? null : v; }
        public String s(String k, String def) { String v = s(k); return v == null ? def : v; }

        public int i(String k, int def) {
            try { return s(k) == null ? def : (int) Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; }
        }

        public long l(String k, long def) {
            try { return s(k) == null ? def : (long) Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; }
        }

        public int need(String k) {
            if (s(k) == null) throw new ApiError(BAD_REQUEST, "缺少参数 " + k);
            return i(k, 0);
        }

        public long needLong(String k) {
            if (s(k) == null) throw new ApiError(BAD_REQUEST, "缺少参数 " + k);
            return l(k, 0);
        }

        public String needStr(String k) {
            if (s(k) == null) throw new ApiError(BAD_REQUEST, "缺少参数 " + k);
            return s(k);
        }

        public String token() { return token; }

        public State.User user() {
            State.User u = userOrNull();
            if (u == null) throw new ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
            return u;
        }

        public State.User userOrNull() { return state.userByToken(token); }
    }

    final HttpServer http;
    final State state;
    final Media media;
    final WebPages web;
    final Gson gson = new Gson();
    final Map<String, Handler> routes = new HashMap<>();
    private final java.util.Set<String> withheld = new java.util.HashSet<>();
    private final ExecutorService pool;
    private final int port;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.port = http.getAddress().getPort();
        state = new State("http://127.0.0.1:" + this.port + "/");
        media = new Media(state);
        web = new WebPages(state);
        UserApis.register(this);
        StudyApis.register(this);
        WordApis.register(this);
        http.createContext("/api/", this::api);
        http.createContext("/web/", this::page);
        http.createContext("/files/", this::files);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
    }

    /** Starts the server on 127.0.0.1 at the port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return port; }
    public String apiBase() { return "http://127.0.0.1:" + port + "/api/"; }
    public String webBase() { return "http://127.0.0.1:" + port + "/web/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The model, for tests that set up or check what the server holds. Lock on it while touching it from another thread. */
    public State state() { return state; }

    /** The last SMS code made for the phone (any type), or null. */
    public String lastSmsCode(String mobile) { synchronized (state) { return state.lastSms.get(mobile); } }

    /** Logs the phone in without an SMS (the user is created if new) and returns a fresh token, for tests. */
    public String tokenFor(String mobile) {
        synchronized (state) {
            State.User u = state.userByMobile(mobile);
            return state.newToken(u != null ? u : state.newUser(mobile));
        }
    }

    /** The newest order made by the phone's user on a buy page, or null. */
    public String lastOrderNo(String mobile) {
        synchronized (state) {
            State.User u = state.userByMobile(mobile);
            String last = null;
            for (State.Order o : state.orders.values()) if (u != null && o.userId.equals(u.id)) last = o.no;
            return last;
        }
    }

    /** The only way an order becomes paid: a test says so. Grants the order's package; false if unknown or already paid. */
    public boolean markPaid(String orderNo) { synchronized (state) { return state.pay(orderNo); } }

    /** Makes a file under /files/ (e.g. "lesson/12.zip") answer 404 while withheld, e.g. for a failed topic download. */
    public void withholdFile(String path, boolean withhold) {
        synchronized (state) { if (withhold) withheld.add(path); else withheld.remove(path); }
    }

    void route(String path, Handler h) { routes.put(path, h); }

    // ---------------------------------------------------------------- HTTP

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "");
        Map<String, String> params = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded")))
            params.putAll(query(new String(body, StandardCharsets.UTF_8)));
        Object envelope;
        synchronized (state) {
            envelope = call(path, params, ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("app-version"));
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    // The envelope's names code, message and result are shared with the app's com.melmemex.netlibrary.HttpResult
    // (isSuccess() is code == 200). result is never null: {} stands for "nothing".
    private Object call(String path, Map<String, String> params, String token, String appVersion) {
        try {
            int version = appVersion == null ? 0 : Integer.parseInt(appVersion.trim());
            // The update check's own route stays open, so an outdated app can still learn the new version.
            if (state.config.min_version_code > 0 && version < state.config.min_version_code && !path.equals("comm/app/init"))
                throw new ApiError(FORCE_UPDATE, "请更新到最新版本");
            Handler h = routes.get(path);
            if (h == null) throw new ApiError(404, "接口不存在: " + path);
            Object result = h.handle(new Req(path, params, token, state));
            return envelope(OK, "ok", result == null ? new LinkedHashMap<>() : result);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), new LinkedHashMap<>());
        } catch (NumberFormatException e) {
            return envelope(BAD_REQUEST, "参数错误", new LinkedHashMap<>());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(500, "服务器错误: " + e, new LinkedHashMap<>());
        }
    }

    private static Map<String, Object> envelope(int code, String message, Object result) {
        return State.o("code", code, "message", message, "result", result);
    }

    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/web/".length());
        String html;
        synchronized (state) { html = web.render(path, query(ex.getRequestURI().getRawQuery())); }
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void files(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/files/".length());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod()) || "PUT".equalsIgnoreCase(ex.getRequestMethod())) {
            String reply;
            synchronized (state) {
                reply = media.upload(query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            }
            send(ex, reply.startsWith("{\"error\"") ? 401 : 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Media.Blob b;
        synchronized (state) { b = withheld.contains(path) ? null : media.get(path); }
        if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            // A HEAD answer names the file's length, as a file server's does; okdownload asks for it.
            ex.getResponseHeaders().set("Content-Type", b.type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(b.bytes.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        }
        else send(ex, 200, b.type, b.bytes);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Port from args[0], else the system property stubserver.port, else 8089. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8089);
        StubServer s = start(port);
        System.out.println("Stand-in backend running");
        System.out.println("API base: " + s.apiBase());
        System.out.println("Web base: " + s.webBase());
        new CountDownLatch(1).await();
    }
}
