// Stand-in for the hosts com.brilerex.revivechurch fetches from, which can't be reached here: the church's
// podcast feed host (feeds.feedburner.com, with the series art and audio it links to), the Google Sheets
// "list" feeds (life groups, prayer wall moderation, calendar, photo stickers), the renewal server, Twitter
// (sign-in, timeline) and the Facebook Graph page feed and album (with their pictures). The app reaches it through
// Variables.url() when the system property revivechurch.server holds baseUrl(). Every answer comes from
// the files under stubs/src/main/resources/revivechurch, laid out as <host>/<path>: GET /<host>/<path> (query
// ignored) answers with resource revivechurch/<host>/<path>, or 404. Text files (xml, rss, txt, php, html, json,
// and files without an extension such as the feeds) have every "{base}" replaced by baseUrl(), so feeds can
// point at images and audio served here too; other files are served as bytes.
// Twitter's OAuth 1.0a sign-in is kept in memory: POST api.twitter.com/oauth/request_token issues a request token,
// GET .../oauth/authorize?oauth_token= (the browser's step, approved at once) redirects to the token's oauth_callback
// with a verifier, POST .../oauth/access_token trades token and verifier for an access token, and every other
// api.twitter.com path (the timeline) answers only a request signed with an access token it issued.
// It also stands in for the Bible App (the church's page and event pages on www.bible.com, the events API on
// events.youversion.com) for the sermon notes, and the photo stickers' images.
package stubs.revivechurch;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReviveChurchServer {
    private static final String ROOT = "revivechurch/";
    private static final Set<String> TEXT = Set.of("", "xml", "rss", "txt", "php", "html", "json");
    private static final Map<String, String> TYPES = Map.of("xml", "application/xml", "rss", "application/rss+xml",
            "txt", "text/plain", "php", "text/plain", "html", "text/html", "json", "application/json",
            "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "mp3", "audio/mpeg");

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, String> callbacks = new ConcurrentHashMap<>(); // request token -> oauth_callback
    private final Map<String, String> verifiers = new ConcurrentHashMap<>(); // authorized request token -> verifier
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    private ReviveChurchServer(HttpServer server, ExecutorService pool) { this.server = server; this.pool = pool; }

    /** Starts the server on 127.0.0.1 at {@code port}, or at any free port when it is 0. */
    public static ReviveChurchServer start(int port) {
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "revivechurch-stub");
                t.setDaemon(true);
                return t;
            });
            ReviveChurchServer stub = new ReviveChurchServer(server, pool);
            server.createContext("/", stub::handle);
            server.setExecutor(pool);
            server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;", the value for the revivechurch.server property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            // An address already pointing here that went through Variables.url() once more
            String self = baseUrl().substring("http://".length()) + "/";
            if (path.startsWith(self)) path = path.substring(self.length());
            if (path.startsWith("api.twitter.com/") && twitter(ex, path)) return;
            if (!ex.getRequestMethod().equals("GET")) {
                send(ex, 405, "text/plain", "GET only\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = path.isEmpty() || path.endsWith("/") || path.contains("..") ? null : read(ROOT + path);
            if (body == null) {
                send(ex, 404, "text/plain", ("Not found: /" + path + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
            String type = TYPES.getOrDefault(ext, "application/octet-stream");
            if (TEXT.contains(ext)) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (ext.isEmpty()) type = text.stripLeading().startsWith("<") ? "application/xml" : "text/plain";
                type += "; charset=utf-8";
                body = text.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            }
            send(ex, 200, type, body);
        } finally {
            ex.close();
        }
    }

    /** Answers Twitter's OAuth steps and refuses unsigned API calls; false lets a signed API call be served from the files. */
    private boolean twitter(HttpExchange ex, String path) throws IOException {
        Map<String, String> oauth = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        // Unlike Twitter, which verifies each request's OAuth signature, this stub only reads the
        // token named in the header; signatures, nonces, timestamps and token secrets are never
        // checked.
        for (Matcher m = OAUTH_PARAM.matcher(header == null ? "" : header); m.find(); ) {
            oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        boolean post = ex.getRequestMethod().equals("POST");
        String token = oauth.get("oauth_token");
        if (post && path.equals("api.twitter.com/oauth/request_token") && oauth.containsKey("oauth_consumer_key")) {
            token = newToken();
            callbacks.put(token, oauth.getOrDefault("oauth_callback", "oob"));
            send(ex, 200, "application/x-www-form-urlencoded", ("oauth_token=" + token + "&oauth_token_secret="
                    + newToken() + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("api.twitter.com/oauth/authorize")) {
            String query = ex.getRequestURI().getQuery();
            token = query == null ? "" : query.replaceFirst("^(.*&)?oauth_token=([^&]*).*$", "$2");
            String callback = callbacks.get(token);
            if (callback == null) {
                send(ex, 401, "text/plain", "Unknown request token\n".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            String verifier = newToken();
            verifiers.put(token, verifier);
            ex.getResponseHeaders().set("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            send(ex, 302, "text/plain", new byte[0]);
        } else if (post && path.equals("api.twitter.com/oauth/access_token")) {
            String verifier = token == null ? null : verifiers.get(token);
            if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
                send(ex, 401, "text/plain", "Invalid request token or verifier\n".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            verifiers.remove(token);
            callbacks.remove(token);
            String access = newToken();
            accessTokens.add(access);
            send(ex, 200, "application/x-www-form-urlencoded",
                    ("oauth_token=" + access + "&oauth_token_secret=" + newToken()).getBytes(StandardCharsets.UTF_8));
        } else if (token == null || !accessTokens.contains(token)) {
            send(ex, 401, "text/plain", "Not authorized\n".getBytes(StandardCharsets.UTF_8));
        } else {
            return false;
        }
        return true;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The resource's bytes, or null when there is none (or it is a directory). */
    private static byte[] read(String name) throws IOException {
        URL url = ReviveChurchServer.class.getClassLoader().getResource(name);
        if (url == null) return null;
        URLConnection conn = url.openConnection();
        try {
            if (conn instanceof JarURLConnection jar ? jar.getJarEntry().isDirectory()
                    : url.getProtocol().equals("file") && Files.isDirectory(Path.of(url.toURI()))) {
                return null;
            }
        } catch (URISyntaxException e) {
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
