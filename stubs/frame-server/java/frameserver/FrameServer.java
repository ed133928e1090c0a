// Stand-in for the app's frames server: computes every answer from a data folder (one sub-folder per category, frames 1.png..N.png).
package frameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, relative to AppConfig.SERVER_BASE_URL:
 * <ul>
 * <li>{@code POST api/categories} with form field {@code access_key=wink_frames_access}: JSON list of the
 * categories (one per sub-folder of the data folder, sorted by name), re-read at each request;
 * {@code {"success":"0"}} when the access value is missing or wrong.</li>
 * <li>{@code GET images/<alias>/thumbs/<n>.png}: the file {@code <data>/<alias>/<n>.png} as it is.</li>
 * <li>{@code GET images/<alias>/frames/<n>.png}: that same file, AES-encrypted with the app's key.</li>
 * </ul>
 * Anything else answers 404. Every response carries an exact Content-Length (the app divides by it).
 */
public final class FrameServer {
    // Same values as AppConfig.ACCESS_KEY / ACCESS_VALUE.
    static final String ACCESS_KEY = "access_key";
    static final String ACCESS_VALUE = "wink_frames_access";
    // AppConfig.FRAME_KEY: the app decrypts downloaded frames with Cipher "AES" (AES/ECB/PKCS5Padding) and this key.
    static final byte[] FRAME_KEY = "WinkFramesKey016".getBytes(StandardCharsets.UTF_8);

    private static final Pattern IMAGE = Pattern.compile("/images/([^/]+)/(thumbs|frames)/(\\d{1,9})\\.png");

    /** Starts the server on {@code port} (0 = a free port); read it back with {@code getAddress().getPort()}, end with {@code stop(0)}. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, dataDir));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "frame-server");
            t.setDaemon(true); // never keeps a test JVM alive after stop(0)
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/frame-server/data");
        if (!dataDir.isDirectory()) {
            System.err.println("Data folder not found: " + dataDir.getAbsolutePath());
            System.exit(2);
        }
        HttpServer server = start(port, dataDir);
        System.out.println("Frame server on http://localhost:" + server.getAddress().getPort() + "/ serving " + dataDir.getAbsolutePath());
    }

    private static void handle(HttpExchange ex, File dataDir) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (path == null || path.contains("..") || ex.getRequestURI().getRawPath().contains("..")) {
                notFound(ex);
            } else if (path.equals("/api/categories") && method.equals("POST")) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String json = ACCESS_VALUE.equals(form.get(ACCESS_KEY)) ? categoriesJson(dataDir) : "{\"success\":\"0\"}";
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && (m = IMAGE.matcher(path)).matches()) {
                File file = new File(new File(dataDir, m.group(1)), m.group(3) + ".png");
                if (!file.isFile() || !file.getCanonicalFile().getParentFile().getParentFile().equals(dataDir.getCanonicalFile())) {
                    notFound(ex);
                } else if (m.group(2).equals("thumbs")) {
                    send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 200, "application/octet-stream", encrypt(Files.readAllBytes(file.toPath())));
                }
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            if (ex.getResponseCode() == -1) send(ex, 500, "text/plain; charset=utf-8", ("500 " + e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** {"success":"1","data":[{"id":"1","name":"Love","alias":"love","count":"5"}, ...]} from the folder's sub-folders. */
    static String categoriesJson(File dataDir) {
        File[] dirs = dataDir.listFiles(File::isDirectory);
        dirs = dirs == null ? new File[0] : dirs;
        Arrays.sort(dirs, Comparator.comparing(File::getName));
        StringBuilder sb = new StringBuilder("{\"success\":\"1\",\"data\":[");
        for (int i = 0; i < dirs.length; i++) {
            String alias = dirs[i].getName();
            File[] pngs = dirs[i].listFiles(f -> f.isFile() && f.getName().endsWith(".png"));
            String name = alias.substring(0, 1).toUpperCase(Locale.ROOT) + alias.substring(1);
            sb.append(i == 0 ? "" : ",")
                    .append("{\"id\":\"").append(i + 1)
                    .append("\",\"name\":\"").append(esc(name))
                    .append("\",\"alias\":\"").append(esc(alias))
                    .append("\",\"count\":\"").append(pngs == null ? 0 : pngs.length).append("\"}");
        }
        return sb.append("]}").toString();
    }

    static byte[] encrypt(byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES"); // = AES/ECB/PKCS5Padding, as the app's CipherInputStream expects
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(FRAME_KEY, "AES"));
        return cipher.doFinal(plain);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                form.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException badEscape) { // a malformed pair counts as missing
            }
        }
        return form;
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "404 Not Found\n".getBytes(StandardCharsets.UTF_8));
    }

    // Bodies are never empty: sendResponseHeaders(code, 0) would mean chunked, which the app cannot size.
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
