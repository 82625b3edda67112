package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app's PHP backend (https://<host>.example/<prefix>/api2.php/<Controller>/<action>),
 * which can't be had here. It is a small HTTPS server on the JDK alone that does the real work on
 * state seeded from stubs/server/data/seed.json: it routes on the part after "api2.php/" (any host,
 * any prefix, any case; the table is Routes.ROUTES), reads parameters from the query string and from
 * form or multipart bodies, and serves the placeholder pictures and uploaded files at
 * "/<anything>/<picture path>". Two stub-only paths stand in for outside services:
 * GET /stub/sms?phone=P (the SMS gateway: the last code "texted" to P) and
 * GET /stub/pay?order_num=N (the payment service: marks that order paid; nothing else does).
 * For tests, GET /stub/fail?route=R[&code=C] makes route R fail until the next reset (see Routes.failRoute).
 * Key store: system property stub.keystore (PKCS12, default target/stub/server.p12), password
 * stub.storepass (default changeit); data dir: stub.data (default stubs/server/data).
 */
public final class StubServer {
    /**
     * A system property holding the running server's reset hook: Robolectric may load this class
     * once per sandbox, so "started" and reset() go through the copy that really serves.
     */
    private static final String RUNNING = "stubserver.reset";
    private static HttpsServer server;

    private StubServer() {
    }

    /** Starts the server on port 443, or on args[0], and keeps running. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("stub server listening on port " + server.getAddress().getPort());
    }

    /** For tests in the same JVM: starts the server once on 443; returns when it listens. */
    public static synchronized void ensureStarted() {
        if (System.getProperties().get(RUNNING) instanceof Runnable) return;
        try {
            start(443);
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    /** Reloads all state from the seed file. */
    public static synchronized void reset() {
        Object hook = System.getProperties().get(RUNNING);
        if (hook instanceof Runnable && server == null) {
            ((Runnable) hook).run();
            return;
        }
        try {
            Routes.load(Paths.get(System.getProperty("stub.data", "stubs/server/data")));
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not read its seed: " + e, e);
        }
    }

    private static synchronized void start(int port) throws Exception {
        reset();
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1")), port), 64);
        // Sets up the JDK's TLS classes now, before a host such as Robolectric puts its own security
        // provider first, whose EC parameters they can't use.
        ssl.createSSLEngine();
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        server = s;
        System.getProperties().put(RUNNING, (Runnable) StubServer::reset);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.toLowerCase().startsWith("multipart/")) {
                multipart(body, type, params, files);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            int a = path.toLowerCase().indexOf("api2.php");
            if (a >= 0) {
                String route = path.substring(a + 8).replaceAll("^/+|/+$", "").toLowerCase();
                Object r = Routes.call(route, params, files);
                if (r == null) {
                    send(ex, 404, "application/json", Json.write(Routes.res(404, "没有此接口: " + route)));
                } else if (r instanceof String) {
                    send(ex, 200, "text/html", (String) r);
                } else {
                    send(ex, 200, "application/json", Json.write(r));
                }
            } else if (path.equals("/stub/sms")) {
                String code = Routes.sms(params.getOrDefault("phone", ""));
                send(ex, code == null ? 404 : 200, "text/plain", code == null ? "" : code);
            } else if (path.equals("/stub/fail")) {
                Routes.failRoute(params.getOrDefault("route", ""), params.getOrDefault("code", ""));
                send(ex, 200, "text/plain", "");
            } else if (path.equals("/stub/pay")) {
                send(ex, 200, "application/json", Json.write(Routes.pay(params.getOrDefault("order_num", ""))));
            } else {
                picture(ex, URLDecoder.decode(path, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Serves "/<anything>/<picture path>": an uploaded file, or a file of the data dir. */
    private static void picture(HttpExchange ex, String path) throws IOException {
        String p = path.replaceAll("^/+", "");
        while (!p.isEmpty() && !p.contains("..")) {
            byte[] b = Routes.upload(p);
            Path f = Paths.get(System.getProperty("stub.data", "stubs/server/data")).resolve(p);
            if (b == null && Files.isRegularFile(f)) b = Files.readAllBytes(f);
            if (b != null) {
                String t = p.endsWith(".png") ? "image/png" : p.endsWith(".html") ? "text/html" : "image/jpeg";
                send(ex, 200, t, b);
                return;
            }
            int slash = p.indexOf('/');
            p = slash < 0 ? "" : p.substring(slash + 1);
        }
        send(ex, 404, "text/plain", "not found: " + path);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + ";charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static void form(String raw, Map<String, String> params) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2;
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                String name = head.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
                if (head.matches("(?is).*\\bfilename=.*")) {
                    files.put(name, data);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
