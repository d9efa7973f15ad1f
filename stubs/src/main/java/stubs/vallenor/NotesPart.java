// Stand-in for the sermon-notes service behind the fill-in note pages (feeds.service.example/churches/<id>/notes/,
// the pages' notes.js), which can't be reached here; a part of VallenorServer.
// - POST churches/<id>/notes/<name>.md with the page's notes (a flat JSON object, field name -> text): answers the
//   notes as a Markdown copy, headed by the title of the page's data file <name>.html; the app writes it to
//   Downloads (AbstractNoteDetailFragment's save).
// - POST churches/<id>/notes/<name>/email with {email, notes}: keeps the mail in the outbox (sent()) and answers
//   "true".
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NotesPart implements Part {
    private static final String HOST = "feeds.service.example";
    private static final Pattern COPY = Pattern.compile("churches/([^/]+)/notes/([^/]+)\\.md");
    private static final Pattern EMAIL = Pattern.compile("churches/([^/]+)/notes/([^/]+)/email");
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

    /** The mails sent: to, the page, the notes' Markdown. */
    private final List<String[]> outbox = new ArrayList<>();

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (!host.equals(HOST) || !ex.getRequestMethod().equals("POST")) return false;
        path = path.replaceFirst("^/+", "");
        Matcher copy = COPY.matcher(path);
        Matcher email = EMAIL.matcher(path);
        if (!copy.matches() && !email.matches()) return false;
        Matcher note = copy.matches() ? copy : email;
        byte[] page = VallenorServer.resource(HOST + "/churches/" + note.group(1) + "/notes/" + note.group(2) + ".html");
        if (page == null) {
            VallenorServer.send(ex, 404, "text/plain", "no such note page\n".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        Matcher title = TITLE.matcher(new String(page, StandardCharsets.UTF_8));
        String heading = title.find() ? title.group(1).trim() : note.group(2);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (copy.matches()) {
            VallenorServer.send(ex, 200, "text/markdown; charset=utf-8",
                    markdown(heading, fields(body)).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        Map<String, String> mail = fields(body);
        String to = mail.get("email");
        if (to == null || !to.contains("@")) {
            VallenorServer.send(ex, 422, "text/plain", "an e-mail address is required\n".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        synchronized (outbox) {
            outbox.add(new String[] {to, note.group(2), markdown(heading, fields(mail.getOrDefault("notes", "{}")))});
        }
        VallenorServer.send(ex, 200, "text/plain", "true".getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** The mails sent so far (to, note page, Markdown). */
    public List<String[]> sent() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    /** The members of a flat JSON object, as text. */
    private static Map<String, String> fields(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, Object> object = Json.object(json);
        if (object != null) object.forEach((k, v) -> fields.put(k, v == null ? "" : String.valueOf(v)));
        return fields;
    }

    private static String markdown(String heading, Map<String, String> notes) {
        StringBuilder md = new StringBuilder("# ").append(heading).append("\n\n");
        notes.forEach((field, text) -> md.append("- **").append(field).append("**: ")
                .append(text.replace("\n", "\n  ")).append('\n'));
        return md.toString();
    }
}
