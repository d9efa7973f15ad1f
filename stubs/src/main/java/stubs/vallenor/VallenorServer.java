// Stand-in for every host the vallenor app (com.vallenor.library, com.cyvaro.kmm) fetches from, which can't be reached
// here: the settings document, the church XML and its side documents (slide-out menu, notification groups, live
// streams, app feeds, app URL schemas), the areas' feeds and the images and audio they link to, for one invented
// sample church. The app reaches it when the system property vallenor.server holds url(): every request for
// https://HOST/PATH?Q then goes to <url()>/HOST/PATH?Q. Each request is first offered to the parts (stateful pieces,
// one file each in this package); otherwise a GET or HEAD is answered with the data file
// stubs/src/main/resources/vallenor/HOST/PATH (classpath resource vallenor/HOST/PATH, or vallenor/HOST/PATH?Q when
// that file exists; a directory serves its file "index"), else 404. Text files have every "{base}" replaced by url(),
// so a document can point at files served here without going through the app's rewrite. Each file is sent with an
// ETag of its content, and a conditional GET (If-None-Match) of an unchanged file is answered "304 Not Modified".
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VallenorServer {
    private static final String ROOT = "vallenor/";
    private static final Set<String> TEXT = Set.of("", "xml", "rss", "atom", "txt", "php", "html", "htm", "json", "css",
            "js", "m3u8", "aspx", "ashx");
    private static final Map<String, String> TYPES = Map.ofEntries(Map.entry("xml", "application/xml"),
            Map.entry("rss", "application/rss+xml"), Map.entry("atom", "application/atom+xml"),
            Map.entry("txt", "text/plain"), Map.entry("php", "text/html"), Map.entry("html", "text/html"),
            Map.entry("htm", "text/html"), Map.entry("json", "application/json"), Map.entry("css", "text/css"),
            Map.entry("js", "application/javascript"), Map.entry("m3u8", "application/vnd.apple.mpegurl"),
            Map.entry("aspx", "text/html"), Map.entry("ashx", "application/xml"),
            Map.entry("png", "image/png"), Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"),
            Map.entry("gif", "image/gif"), Map.entry("webp", "image/webp"), Map.entry("mp3", "audio/mpeg"),
            Map.entry("m4a", "audio/mp4"), Map.entry("mp4", "video/mp4"), Map.entry("pdf", "application/pdf"));

    /** The stateful parts, asked in this order before the data files; one line each. */
    private final ThubPart thub = new ThubPart();
    private final Part[] parts = {
            new DevicesPart(),
            new PrayerWallPart(),
            new NotesPart(),
            thub,
            new UserDataPart(thub),
            new PeopleProfilePart(thub),
            new GivingHistoryPart(thub),
            new GroupsPart(thub),
            new ChatsPart(thub),
    };

    private HttpServer server;
    private ExecutorService pool;

    /** Binds 127.0.0.1 at a free port and starts answering. */
    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vallenor-stub");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** "http://127.0.0.1:&lt;port&gt;", the value for the vallenor.server property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The THub stand-in: who a session belongs to, the codes and mails it sent (ThubPart). */
    public ThubPart thub() {
        return thub;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        // parts that run something of their own (the Pusher socket) stop with the server
        for (Part part : parts) {
            if (part instanceof AutoCloseable closeable) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rest = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            // An address already pointing here that went through the app's rewrite once more
            String self = url().substring("http://".length()) + "/";
            if (rest.startsWith(self)) rest = rest.substring(self.length());
            int slash = rest.indexOf('/');
            String host = slash < 0 ? rest : rest.substring(0, slash);
            String path = slash < 0 ? "" : rest.substring(slash + 1);
            for (Part part : parts) {
                if (part.handle(ex, host, path)) return;
            }
            String method = ex.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(ex, 405, "text/plain", (method + " /" + rest + ": no part answers it\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = host.isEmpty() || rest.contains("..") ? null : host + "/" + path;
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = null;
            if (name != null && query != null) body = resource(name + "?" + query);
            if (name != null && body == null) body = resource(name);
            if (name != null && body == null) body = resource(name.endsWith("/") ? name + "index" : name + "/index");
            if (body == null) {
                send(ex, 404, "text/plain", ("Not found: /" + rest + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String file = path.substring(path.lastIndexOf('/') + 1);
            String ext = file.contains(".") ? file.substring(file.lastIndexOf('.') + 1).toLowerCase() : "";
            String type = TYPES.getOrDefault(ext, "application/octet-stream");
            if (TEXT.contains(ext)) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (ext.isEmpty()) {
                    String start = text.stripLeading();
                    type = start.startsWith("<") ? "application/xml"
                            : start.startsWith("{") || start.startsWith("[") ? "application/json" : "text/plain";
                }
                type += "; charset=utf-8";
                body = text.replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
            }
            // The file's version: a client holding it (If-None-Match) gets "304 Not Modified"
            String etag = String.format("\"%08x-%x\"", Arrays.hashCode(body), body.length);
            ex.getResponseHeaders().set("ETag", etag);
            if (method.equals("HEAD") || etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(method.equals("HEAD") ? 200 : 304, -1);
                return;
            }
            send(ex, 200, type, body);
        } finally {
            ex.close();
        }
    }

    /** The bytes of data file vallenor/{@code name}, or null when there is none (or it is a directory). */
    public static byte[] resource(String name) throws IOException {
        URL url = VallenorServer.class.getClassLoader().getResource(ROOT + name);
        if (url == null) return null;
        URLConnection conn = url.openConnection();
        try {
            if (conn instanceof JarURLConnection jar ? jar.getJarEntry().isDirectory()
                    : url.getProtocol().equals("file") && Files.isDirectory(Path.of(url.toURI()))) {
                return null;
            }
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Sends a whole answer; for parts too. */
    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
