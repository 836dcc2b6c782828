/*
 * Stand-in for the servers the app talks to, which cannot be reached here: one small HTTP server
 * that a run or a test starts on this machine (127.0.0.1, a free port). It answers
 *   - the promo-code check: GET or POST /isvalid?promocode=CODE. As shipped and started it knows no
 *     code and answers every one 400 {"error":{"message":"Promo code not found"}}. Only a test gives
 *     it codes (promoCodes, CODE -> COMMAND, the name the app acts on); such a code answers 200
 *     {"commands":{"name":COMMAND,"value":"1"}} and is then used up (for the server's run), after
 *     which it answers 400 {"error":{"message":"Promo code already used"}}.
 *   - the connectivity check: /generate_204 answers 204 with Content-Length 0.
 *   - the download check file: /check_download/test_file.txt, whose first line is the marker the
 *     app checks (FEL), unless the folder holds its own.
 *   - the media packs and everything else: files served from the folder given to it, by path, e.g.
 *     /Audio/uk/data2_2.mp3 and /Images/data2_3.jpg (the packs, as made by the data tools); a
 *     missing NAME.md5 is answered with the MD5 (hex) of NAME.
 * Every request is logged and kept (requests), so a run can show what the app asked for.
 *
 * Usage from a test: new StandInServer(StandInServer.DEFAULT_MEDIA).start(), then point the app's
 * base URLs at baseUrl(), and stop() at the end. From a shell (in the project folder):
 * java server.StandInServer [FOLDER [PORT]].
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The folder of media packs shipped beside this class, relative to the project folder. */
    public static final File DEFAULT_MEDIA = new File("stubs/server/media");
    /** First line of the download check file, as the app checks it. */
    static final String CHECK_FILE_MARKER = "FEL";

    private final File folder;
    /** The promo codes accepted, upper-case CODE -> COMMAND: none, unless a test puts its own. */
    public final Map<String, String> promoCodes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    /** Every request, as "METHOD /path?query -> status", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer server;
    private ExecutorService executor;

    public StandInServer(File folder) {
        this.folder = folder;
    }

    /** Starts on 127.0.0.1 at a free port. */
    public synchronized void start() throws IOException {
        start(0);
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new Handler());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, ending in "/", e.g. "http://127.0.0.1:41234/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            try {
                drain(exchange.getRequestBody());
                if (path.equals("/isvalid")) {
                    promoCode(exchange);
                } else if (path.equals("/generate_204")) {
                    exchange.getResponseHeaders().set("Content-Length", "0");
                    exchange.sendResponseHeaders(204, -1);
                } else {
                    file(exchange, path);
                }
            } finally {
                String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode();
                requests.add(line);
                System.out.println("[stand-in server] " + line);
                exchange.close();
            }
        }
    }

    private int promoCode(HttpExchange exchange) throws IOException {
        String code = query(exchange.getRequestURI().getRawQuery()).get("promocode");
        String key = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        synchronized (this) {
            String command = promoCodes.get(key);
            if (command == null) {
                return json(exchange, 400, "{\"error\":{\"message\":\"Promo code not found\"}}");
            }
            if (!usedCodes.add(key)) {
                return json(exchange, 400, "{\"error\":{\"message\":\"Promo code already used\"}}");
            }
            return json(exchange, 200, "{\"commands\":{\"name\":\"" + command + "\",\"value\":\"1\"}}");
        }
    }

    private int file(HttpExchange exchange, String path) throws IOException {
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        File file = resolve(path);
        if (file != null && file.isFile()) {
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, head ? -1 : file.length());
            if (!head) {
                try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                    in.transferTo(out);
                }
            }
            return 200;
        }
        if (path.equals("/check_download/test_file.txt")) {
            return send(exchange, 200, "text/plain", (CHECK_FILE_MARKER + "\n").getBytes(StandardCharsets.US_ASCII), head);
        }
        if (path.endsWith(".md5")) {
            File base = resolve(path.substring(0, path.length() - 4));
            if (base != null && base.isFile()) {
                return send(exchange, 200, "text/plain", (md5(base) + "\n").getBytes(StandardCharsets.US_ASCII), head);
            }
        }
        return send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.US_ASCII), head);
    }

    /** The file under the folder that the path names; null for a path that leaves the folder. */
    private File resolve(String path) throws IOException {
        if (folder == null) {
            return null;
        }
        File root = folder.getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        return file.toPath().startsWith(root.toPath()) ? file : null;
    }

    private static int json(HttpExchange exchange, int status, String body) throws IOException {
        return send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8), false);
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body, boolean head) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".txt") || name.endsWith(".md5")) return "text/plain";
        return "application/octet-stream";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        while (in.read(buffer) != -1) {
            // request bodies (POST) are not used
        }
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File media = args.length > 0 ? new File(args[0]) : DEFAULT_MEDIA;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StandInServer s = new StandInServer(media);
        s.start(port);
        System.out.println("stand-in server at " + s.baseUrl() + " serving " + media);
        Thread.currentThread().join();
    }
}
