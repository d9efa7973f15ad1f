// Stand-in for vallenor's prayer-wall server (prayerwall.service.example, the URLs of the app's config strings
// config_prayerwall_*; PrayerWallService and PrayerWallRepository), which can't be reached here; a part of
// VallenorServer that keeps each church's posts, their pray counts and comments in memory.
// - GET churches/<churchId>/posts?count=N&offset=M: the church's posts, newest first, as the XML the repository reads
//   (<posts dateEST="last change"> of <post> elements with id, title, body, author, creationdate, praycount,
//   totalcomments and <comments> of <comment>{id, body, creationdate}). A church's posts start as its data file
//   prayerwall.service.example/churches/<churchId>/posts.xml (same shape), read at its first request.
// - POST posts, JSON {orgId, title, author, body}: adds a post to the church orgId; answers its id.
// - POST commit, form postId: one more person prays for the post; answers the new count.
// - POST comments, form orgId, postId, comment: adds a comment to the post; answers "true".
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class PrayerWallPart implements Part {
    private static final String HOST = "prayerwall.service.example";
    private static final Pattern POSTS = Pattern.compile("churches/([^/]+)/posts");

    private static final class Post {
        String id, churchId, title, body, author, created;
        int prayCount;
        final List<String[]> comments = new ArrayList<>(); // id, body, creationdate
    }

    /** churchId -> its posts, newest first; all access under this lock. */
    private final Map<String, List<Post>> churches = new HashMap<>();
    private final Map<String, String> changed = new HashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (!host.equals(HOST)) return false;
        path = path.replaceFirst("^/+", "");
        String method = ex.getRequestMethod();
        Matcher list = POSTS.matcher(path);
        if (method.equals("GET") && list.matches()) {
            send(ex, 200, "application/xml; charset=utf-8", feed(list.group(1), ex.getRequestURI().getRawQuery()));
        } else if (method.equals("POST") && path.equals("posts")) {
            Map<String, String> body = jsonFields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String churchId = body.get("orgId");
            String title = body.get("title");
            String text = body.get("body");
            if (churchId == null || blank(title) || blank(text)) {
                send(ex, 422, "text/plain", "orgId, title and body are required");
                return true;
            }
            Post post = new Post();
            post.churchId = churchId;
            post.title = title;
            post.body = text;
            post.author = body.get("author");
            post.created = now();
            synchronized (churches) {
                post.id = "post-" + nextId.getAndIncrement();
                posts(churchId).add(0, post);
                changed.put(churchId, post.created);
            }
            send(ex, 201, "text/plain", post.id);
        } else if (method.equals("POST") && path.equals("commit")) {
            Map<String, String> form = form(ex);
            synchronized (churches) {
                Post post = find(form.get("postId"));
                if (post == null) {
                    send(ex, 404, "text/plain", "unknown post");
                    return true;
                }
                post.prayCount++;
                changed.put(post.churchId, now());
                send(ex, 200, "text/plain", String.valueOf(post.prayCount));
            }
        } else if (method.equals("POST") && path.equals("comments")) {
            Map<String, String> form = form(ex);
            synchronized (churches) {
                Post post = find(form.get("postId"));
                if (post == null || !post.churchId.equals(form.get("orgId")) || blank(form.get("comment"))) {
                    send(ex, post == null ? 404 : 422, "text/plain", "unknown post or empty comment");
                    return true;
                }
                String created = now();
                post.comments.add(new String[] {"comment-" + nextId.getAndIncrement(), form.get("comment"), created});
                changed.put(post.churchId, created);
                send(ex, 200, "text/plain", "true");
            }
        } else {
            send(ex, 405, "text/plain", method + " " + path + ": not a prayer-wall call");
        }
        return true;
    }

    private String feed(String churchId, String query) throws IOException {
        Map<String, String> q = decode(query);
        int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 20;
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        synchronized (churches) {
            List<Post> all = posts(churchId);
            xml.append("<posts dateEST=\"").append(changed.get(churchId)).append("\">\n");
            for (Post p : all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size()))) {
                xml.append("  <post>\n    <id>").append(esc(p.id)).append("</id>\n    <title>").append(esc(p.title))
                        .append("</title>\n    <body>").append(esc(p.body)).append("</body>\n    <author>")
                        .append(esc(p.author)).append("</author>\n    <creationdate>").append(p.created)
                        .append("</creationdate>\n    <praycount>").append(p.prayCount)
                        .append("</praycount>\n    <totalcomments>").append(p.comments.size())
                        .append("</totalcomments>\n    <comments>\n");
                for (String[] c : p.comments) {
                    xml.append("      <comment><id>").append(esc(c[0])).append("</id><body>").append(esc(c[1]))
                            .append("</body><creationdate>").append(c[2]).append("</creationdate></comment>\n");
                }
                xml.append("    </comments>\n  </post>\n");
            }
        }
        return xml.append("</posts>\n").toString();
    }

    /** The church's posts, read from its data file at the first call. */
    private List<Post> posts(String churchId) throws IOException {
        List<Post> posts = churches.get(churchId);
        if (posts != null) return posts;
        posts = new ArrayList<>();
        changed.put(churchId, now());
        byte[] seed = VallenorServer.resource(HOST + "/churches/" + churchId + "/posts.xml");
        if (seed != null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(seed)).getDocumentElement();
                if (root.hasAttribute("dateEST")) changed.put(churchId, root.getAttribute("dateEST"));
                NodeList nodes = root.getElementsByTagName("post");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element e = (Element) nodes.item(i);
                    Post p = new Post();
                    p.churchId = churchId;
                    p.id = text(e, "id");
                    p.title = text(e, "title");
                    p.body = text(e, "body");
                    p.author = text(e, "author");
                    p.created = text(e, "creationdate");
                    p.prayCount = Integer.parseInt(text(e, "praycount"));
                    NodeList comments = e.getElementsByTagName("comment");
                    for (int j = 0; j < comments.getLength(); j++) {
                        Element c = (Element) comments.item(j);
                        p.comments.add(new String[] {text(c, "id"), text(c, "body"), text(c, "creationdate")});
                    }
                    posts.add(p);
                }
            } catch (Exception e) {
                throw new IOException("bad prayer wall data file of church " + churchId, e);
            }
        }
        churches.put(churchId, posts);
        return posts;
    }

    private Post find(String postId) {
        for (List<Post> posts : churches.values()) {
            for (Post p : posts) {
                if (p.id.equals(postId)) return p;
            }
        }
        return null;
    }

    private static String text(Element e, String tag) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element c && c.getTagName().equals(tag)) return c.getTextContent().trim();
        }
        return "";
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String pairs) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (pairs == null) return fields;
        for (String pair : pairs.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|null)");
    private static final Pattern JSON_ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

    /** The string members of a flat JSON object (null members are left out). */
    private static Map<String, String> jsonFields(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Matcher m = JSON_FIELD.matcher(body); m.find(); ) {
            if (m.group(2) == null) continue;
            fields.put(m.group(1), JSON_ESCAPE.matcher(m.group(2)).replaceAll(r -> {
                String e = r.group(1);
                String c = switch (e.charAt(0)) {
                    case 'n' -> "\n";
                    case 't' -> "\t";
                    case 'r' -> "\r";
                    case 'u' -> String.valueOf((char) Integer.parseInt(e.substring(1), 16));
                    default -> e;
                };
                return Matcher.quoteReplacement(c);
            }));
        }
        return fields;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        VallenorServer.send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
