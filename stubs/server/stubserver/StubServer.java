/*
 * Stand-in for the app's backend, used by the tests and by the start command. Not production code.
 *
 * A plain HTTP server on 127.0.0.1 that plays every made-up host the app calls. The
 * app's JVM sends its requests here through http.proxyHost/http.proxyPort, so request lines arrive
 * in absolute form ("POST http://news.example/Vendor...svc/... HTTP/1.1"); routing uses only the
 * path tail, never the host. State lives in memory (Store), seeded from
 * seed.json beside this file.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Entry point of the stand-in backend: start, HTTP plumbing, request/response helpers. */
public final class StubServer {
    public static final int DEFAULT_PORT = 18765;
    static final String STARTED_PROPERTY = "stubserver.started";
    /** Compact, no HTML escaping; JsonNull members are written (Gson-read answers simply omit them). */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer server;
    private static int port = -1;
    private static Store store;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM on 127.0.0.1:{@code http.proxyPort} (default 18765) and
     * returns the port. A second call, a second class loader (System property guard) or a port
     * already bound just return the port.
     */
    public static synchronized int ensureStarted() {
        int p = Integer.getInteger("http.proxyPort", DEFAULT_PORT);
        if (server != null) return port;
        String started = System.getProperty(STARTED_PROPERTY);
        if (started != null) return started.matches("\\d+") ? Integer.parseInt(started) : p;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), p), 64);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            store();
            // the dispatcher thread inherits daemon status from its starter: a daemon, so the
            // server never keeps a test JVM alive (main() blocks on its own)
            Thread starter = new Thread(s::start, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            port = p;
            System.setProperty(STARTED_PROPERTY, String.valueOf(p));
        } catch (BindException e) {
            return p; // someone (normally an earlier start of this stand-in) already serves the port
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start on port " + p, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stand-in server", e);
        }
        return p;
    }

    /** The in-memory state, for tests that inspect what the app stored. */
    public static synchronized Store store() {
        if (store == null) store = Store.load();
        return store;
    }

    public static void main(String[] args) throws InterruptedException {
        int p = ensureStarted();
        System.out.println("stand-in backend listening on 127.0.0.1:" + p);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ request handling

    /** One request: path (no query), query parameters, decoded body, the session user id. */
    static final class Req {
        final String method, path, userId;
        final Map<String, String> params;
        final byte[] body;
        private JsonObject json;

        Req(String method, String path, Map<String, String> params, byte[] body, String userId) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.userId = userId;
        }

        /** The body as a JSON object; empty, or a non-object value (e.g. ""), reads as {}. */
        JsonObject json() {
            if (json == null) {
                JsonElement e = parseStrict(new String(body, StandardCharsets.UTF_8));
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        String param(String name) {
            for (Map.Entry<String, String> e : params.entrySet())
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            return null;
        }
    }

    /** An answer: status, type, bytes and optional extra headers. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Resp json(JsonElement e) {
            return new Resp(200, "application/json; charset=utf-8",
                    GSON.toJson(e == null ? JsonNull.INSTANCE : e).getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(int status, String type, String text) {
            return new Resp(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Resp notFound() {
            return text(404, "text/plain; charset=utf-8", "not found");
        }

        static Resp redirect(String location) {
            Resp r = new Resp(302, "text/plain; charset=utf-8", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }
    }

    /** Thrown for an undecodable body; answered with 400. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            String raw = ex.getRequestURI().toString();
            String path = pathOf(raw);
            Map<String, String> params = queryOf(raw);
            byte[] body = readBody(ex);
            String uid = ex.getRequestHeaders().getFirst("X-User-Id");
            Req rq = new Req(ex.getRequestMethod(), path, params, body, uid == null || uid.isBlank() ? null : uid.trim());
            resp = Routes.route(store(), rq);
        } catch (BadRequest e) {
            resp = Resp.text(400, "text/plain; charset=utf-8", "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.text(500, "text/plain; charset=utf-8", "stand-in error: " + e);
        }
        send(ex, resp);
    }

    private static void send(HttpExchange ex, Resp r) throws IOException {
        byte[] out = r.bytes;
        String ae = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (ae != null && ae.toLowerCase(Locale.ROOT).contains("gzip") && out.length > 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(out);
            }
            out = bos.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(r.status, out.length == 0 || head ? -1 : out.length);
        if (!head && out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static byte[] readBody(HttpExchange ex) {
        byte[] b;
        try (InputStream in = ex.getRequestBody()) {
            b = in.readAllBytes();
        } catch (IOException e) {
            throw new BadRequest("unreadable body");
        }
        String ce = ex.getRequestHeaders().getFirst("Content-Encoding");
        boolean gz = ce != null && ce.toLowerCase(Locale.ROOT).contains("gzip");
        if (gz || (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b)) {
            try {
                b = gunzip(b);
            } catch (IOException e) {
                throw new BadRequest("body is not valid gzip");
            }
        }
        return b;
    }

    // ------------------------------------------------------------------ small utilities

    /**
     * The raw path of a request target without query: absolute form "http://host//a/b?x" gives
     * "//a/b", origin form "//a/b" stays "//a/b" (never read as an authority).
     */
    static String pathOf(String raw) {
        String s = raw;
        int cut = indexOfAny(s, '?', '#');
        if (cut >= 0) s = s.substring(0, cut);
        if (s.matches("(?s)^[A-Za-z][A-Za-z0-9+.-]*://.*")) {
            int start = s.indexOf("://") + 3;
            int slash = s.indexOf('/', start);
            s = slash < 0 ? "/" : s.substring(slash);
        }
        return s;
    }

    static Map<String, String> queryOf(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        int q = raw.indexOf('?');
        if (q < 0) return m;
        String qs = raw.substring(q + 1);
        int hash = qs.indexOf('#');
        if (hash >= 0) qs = qs.substring(0, hash);
        for (String pair : qs.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.putIfAbsent(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int indexOfAny(String s, char a, char b) {
        int i = s.indexOf(a), j = s.indexOf(b);
        return i < 0 ? j : j < 0 ? i : Math.min(i, j);
    }

    /** Strict JSON parse of a whole text; blank gives null; anything malformed throws BadRequest. */
    static JsonElement parseStrict(String text) {
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        if (text.isBlank()) return null;
        try {
            JsonReader r = new JsonReader(new StringReader(text));
            r.setStrictness(Strictness.STRICT);
            JsonElement e = GSON.getAdapter(JsonElement.class).read(r);
            if (r.peek() != JsonToken.END_DOCUMENT) throw new BadRequest("trailing data after JSON");
            return e;
        } catch (IOException | RuntimeException e) {
            if (e instanceof BadRequest) throw (BadRequest) e;
            throw new BadRequest("body is not JSON: " + e.getMessage());
        }
    }

    static byte[] gunzip(byte[] b) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
            return in.readAllBytes();
        }
    }

    /** A JSON string literal or primitive, for answers that are bare values. */
    static JsonPrimitive lit(Object v) {
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(String.valueOf(v));
    }
}
