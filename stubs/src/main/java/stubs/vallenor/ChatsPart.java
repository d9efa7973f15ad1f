// Stand-in for the chat service (chat.service.example/v1, AppsChatsService) and, through PusherServer, for Pusher
// Channels (ws-us2.pusher.com), which can't be reached here; a part of VallenorServer keeping chats, messages,
// reactions, read marks and uploaded media in memory. The group chats are the seeded groups
// (apps.service.example/groups.json: one chat per group, chat_id = the group's id, open to its members), with the
// first messages from chat.service.example/messages.json; a live stream's chat (header "client: livestreams") is the
// stream whose "uId" is the chat id in the feed named by the header "client-url", open to every signed-in user.
// Callers are known by their bearer token (ThubPart.userOf), as the organization's People users
// (people.vendor.example/profiles.json). New, reacted and deleted messages
// are pushed to the chat's Pusher channel ("private-groups-chat-<id>", "livestreams-chat-<id>": new_message, message_reaction,
// deleted_message), the channel auths are signed for PusherServer, and GET https://ws-us2.pusher.com/ answers the
// address of the Pusher socket ("ws://127.0.0.1:PORT"), which the app asks for when its hosts point here.
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;

import stubs.vallenor.PusherServer.Json;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves an in-memory chat API for organizations, and answers a plain GET on the Pusher host with
 * the local socket address. On the first chat-host request, seed() loads the People profile ids,
 * builds one chat per group flagged group_chat with its members, and adds the seeded messages.
 * Each later request turns the bearer token into a user, checks chat membership, and runs the
 * per-chat call while holding the Chat object's lock. New messages, deletions and reaction toggles
 * are published to the chat's Pusher channel, and every answer uses a data/error/message JSON
 * envelope. Live-stream chats are built on first use from the feed named in the client-url header,
 * are open to any signed-in caller, and take their timestamps from now(), which is
 * microsecond-truncated and strictly increasing.
 */
public final class ChatsPart implements Part, AutoCloseable {
    static final String HOST = "chat.service.example";
    static final String PUSHER_HOST = "ws-us2.pusher.com";
    private static final Pattern ORG = Pattern.compile("v1/organizations/([^/]+)/(.*)");
    private static final Pattern CHAT = Pattern.compile("chats/([^/]+)(/.*)?");
    private static final Pattern MEDIA = Pattern.compile("v1/media/([^/]+)/([^/]+)");
    private static final DateTimeFormatter TIME = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").appendLiteral('Z').toFormatter(Locale.ROOT)
            .withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter TIME_IN = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE).optionalStart().appendLiteral(' ').optionalEnd()
            .optionalStart().appendLiteral('T').optionalEnd().append(DateTimeFormatter.ISO_LOCAL_TIME)
            .optionalStart().appendOffsetId().toFormatter(Locale.ROOT);

    private static final class Chat {
        final String id;
        final String client;
        final String name;
        final String organization;
        final Set<String> members; // null: every signed-in user of the organization
        final List<Message> messages = new ArrayList<>();
        final Map<String, Instant> lastRead = new HashMap<>();

        Chat(String id, String client, String name, String organization, Set<String> members) {
            this.id = id;
            this.client = client;
            this.name = name;
            this.organization = organization;
            this.members = members;
        }

        /** A group chat's channel is private (typing events); a live stream's is public. */
        String channel() {
            return client.equals("livestreams") ? "livestreams-chat-" + id : "private-" + client + "-chat-" + id;
        }
    }

    private static final class Message {
        final String id;
        final Chat chat;
        final String userId;
        final String text;
        final Object media;
        final Message replyTo;
        final Object mentions;
        final Instant createdAt;
        Instant updatedAt;
        /** emoji -> user ids, and when each emoji was first given */
        final Map<String, Set<String>> reactions = new LinkedHashMap<>();
        final Map<String, Instant> reactedAt = new HashMap<>();

        Message(String id, Chat chat, String userId, String text, Object media, Message replyTo, Object mentions,
                Instant createdAt) {
            this.id = id;
            this.chat = chat;
            this.userId = userId;
            this.text = text;
            this.media = media;
            this.replyTo = replyTo;
            this.mentions = mentions;
            this.createdAt = createdAt;
            this.updatedAt = createdAt;
        }
    }

    private record Media(String type, byte[] bytes) {
    }

    private final ThubPart thub;
    private final Map<String, Chat> chats = new ConcurrentHashMap<>();
    private final Map<String, Media> media = new ConcurrentHashMap<>();
    /** "org/account" -> People user id */
    private final Map<String, String> peopleIds = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    private volatile PusherServer pusher;
    private volatile boolean seeded;

    public ChatsPart(ThubPart thub) {
        this.thub = thub;
    }

    /** The Pusher stand-in, started on first use. */
    public synchronized PusherServer pusher() {
        if (pusher == null) pusher = PusherServer.launch();
        return pusher;
    }

    /** Stops the Pusher stand-in (VallenorServer.stop), closing its connections, port and threads. */
    @Override
    public synchronized void close() throws InterruptedException {
        if (pusher != null) pusher.stop(5000);
        pusher = null;
    }

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (host.equals(PUSHER_HOST) && path.isEmpty()) {
            send(ex, 200, "text/plain", "ws://127.0.0.1:" + pusher().getPort());
            return true;
        }
        if (!host.equals(HOST)) return false;
        seed();
        String method = ex.getRequestMethod();
        Matcher m = MEDIA.matcher(path);
        if (m.matches() && method.equals("GET")) {
            Media file = media.get(m.group(1));
            if (file == null) send(ex, 404, "application/json", error("Not found", "No such media"));
            else sendBytes(ex, file.type(), file.bytes());
            return true;
        }
        m = ORG.matcher(path);
        if (!m.matches()) return false;
        String org = m.group(1);
        String rest = m.group(2);
        String account = thub.userOf(ex.getRequestHeaders().getFirst("Authorization"));
        // the caller as a People user of the organization (people.vendor.example/profiles.json)
        String user = account == null ? null : peopleIds.getOrDefault(org + "/" + account, account);
        if (user == null) {
            send(ex, 401, "application/json", error("Unauthorized", "Sign in first"));
            return true;
        }
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String client = header(ex, "client", "groups");
        if (method.equals("POST") && (rest.equals("pusher/auth") || rest.equals("pusher/presence-auth"))) {
            pusherAuth(ex, org, user, rest.equals("pusher/presence-auth"));
            return true;
        }
        if (method.equals("GET") && rest.equals("chats")) {
            List<Object> list = new ArrayList<>();
            for (Chat chat : chats.values()) {
                if (chat.organization.equals(org) && chat.client.equals(client) && canRead(chat, user)) {
                    list.add(chatJson(chat, user));
                }
            }
            send(ex, 200, "application/json", data(Json.write(list)));
            return true;
        }
        if (method.equals("GET") && rest.equals("messages/search")) {
            String text = query.getOrDefault("text", "").toLowerCase(Locale.ROOT);
            int limit = limit(query);
            List<Message> found = new ArrayList<>();
            for (Chat chat : chats.values()) {
                if (!chat.organization.equals(org) || !chat.client.equals(client) || !canRead(chat, user)) continue;
                synchronized (chat) {
                    for (Message msg : chat.messages) {
                        if (msg.text != null && msg.text.toLowerCase(Locale.ROOT).contains(text)) found.add(msg);
                    }
                }
            }
            found.sort(Comparator.comparing((Message msg) -> msg.createdAt).reversed());
            send(ex, 200, "application/json", messages(found.subList(0, Math.min(limit, found.size()))));
            return true;
        }
        m = CHAT.matcher(rest);
        if (!m.matches()) {
            send(ex, 404, "application/json", error("Not found", "No such call"));
            return true;
        }
        Chat chat = chat(org, m.group(1), client, ex);
        String sub = m.group(2) == null ? "" : m.group(2);
        if (chat == null || !canRead(chat, user)) {
            send(ex, chat == null ? 404 : 403, "application/json",
                    error(chat == null ? "Unknown chat" : "Forbidden", "You are not a member of this chat"));
            return true;
        }
        synchronized (chat) {
            chatCall(ex, method, chat, sub, user, query);
        }
        return true;
    }

    private void chatCall(HttpExchange ex, String method, Chat chat, String sub, String user, Map<String, String> query)
            throws IOException {
        String[] parts = sub.isEmpty() ? new String[0] : sub.substring(1).split("/");
        if (method.equals("GET") && parts.length == 0) {
            send(ex, 200, "application/json", data(Json.write(chatJson(chat, user))));
        } else if (method.equals("GET") && parts.length == 1 && parts[0].equals("messages")) {
            send(ex, 200, "application/json", messages(page(chat, query)));
        } else if (method.equals("POST") && parts.length == 1 && parts[0].equals("messages")) {
            Map<String, Object> body = Json.object(Json.object(Json.parse(body(ex))).get("message"));
            String text = Json.string(body.get("text_message"));
            Object mediaList = body.get("media");
            if ((text == null || text.isBlank()) && Json.array(mediaList).isEmpty()) {
                send(ex, 400, "application/json", error("Empty message", "A message needs a text or media"));
                return;
            }
            Message replyTo = find(chat, Json.string(body.get("replay_to")));
            Message msg = new Message("msg-" + ids.getAndIncrement(), chat, user, text, mediaList, replyTo,
                    body.get("mentions"), now());
            chat.messages.add(msg);
            chat.lastRead.put(user, msg.createdAt);
            String json = Json.write(messageJson(msg));
            pusher().publish(chat.channel(), "new_message", json);
            send(ex, 201, "application/json", data(json));
        } else if (method.equals("DELETE") && parts.length == 2 && parts[0].equals("messages")) {
            Message msg = find(chat, parts[1]);
            if (msg == null) {
                send(ex, 404, "application/json", error("Unknown message", "No such message"));
            } else if (!msg.userId.equals(user)) {
                send(ex, 403, "application/json", error("Forbidden", "Only its author can delete a message"));
            } else {
                chat.messages.remove(msg);
                pusher().publish(chat.channel(), "deleted_message",
                        "{\"chat_id\":" + Json.quote(chat.id) + ",\"id\":" + Json.quote(msg.id) + "}");
                send(ex, 200, "application/json", "{\"result\":\"success\",\"error\":null,\"message\":null}");
            }
        } else if (method.equals("POST") && parts.length == 3 && parts[0].equals("messages")
                && parts[2].equals("reactions")) {
            Message msg = find(chat, parts[1]);
            String emoji = Json.string(Json.object(Json.object(Json.parse(body(ex))).get("data")).get("emoji"));
            if (msg == null || emoji == null) {
                send(ex, msg == null ? 404 : 400, "application/json", error("Invalid reaction", "No such message or emoji"));
                return;
            }
            // a reaction toggles the caller's mark
            Set<String> users = msg.reactions.computeIfAbsent(emoji, e -> new LinkedHashSet<>());
            msg.reactedAt.putIfAbsent(emoji, now());
            if (!users.remove(user)) users.add(user);
            if (users.isEmpty()) {
                msg.reactions.remove(emoji);
                msg.reactedAt.remove(emoji);
            }
            msg.updatedAt = now();
            String json = Json.write(messageJson(msg));
            pusher().publish(chat.channel(), "message_reaction", json);
            send(ex, 200, "application/json", data(json));
        } else if (method.equals("PUT") && parts.length == 2 && parts[0].equals("last-read")) {
            Message msg = find(chat, parts[1]);
            if (msg == null) {
                send(ex, 404, "application/json", error("Unknown message", "No such message"));
            } else {
                chat.lastRead.merge(user, msg.createdAt, (a, b) -> a.isAfter(b) ? a : b);
                send(ex, 200, "application/json", "{\"result\":\"success\",\"error\":null,\"message\":null}");
            }
        } else if (method.equals("POST") && parts.length == 1 && parts[0].equals("media")) {
            upload(ex);
        } else {
            send(ex, 404, "application/json", error("Not found", "No such call"));
        }
    }

    /** The messages a GET asks for, oldest first: before/after/at a time, else the latest; at most "limit". */
    private List<Message> page(Chat chat, Map<String, String> query) {
        Instant before = time(query.get("before"));
        Instant after = time(query.get("after"));
        Instant at = time(query.get("at"));
        int limit = limit(query);
        List<Message> list = new ArrayList<>();
        for (Message msg : chat.messages) {
            if (before != null && !msg.createdAt.isBefore(before)) continue;
            if (after != null && !msg.createdAt.isAfter(after)) continue;
            list.add(msg);
        }
        if (at != null) {
            // the page around "at": half before it, the rest from it
            int from = 0;
            while (from < list.size() && list.get(from).createdAt.isBefore(at)) from++;
            int start = Math.max(0, from - limit / 2);
            return list.subList(start, Math.min(list.size(), start + limit));
        }
        if (after != null) return list.subList(0, Math.min(limit, list.size()));
        return list.subList(Math.max(0, list.size() - limit), list.size());
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!b.find()) {
            send(ex, 400, "application/json", error("Bad upload", "Multipart body expected"));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("name=\"file\"") && name.find()) {
                Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(headers);
                String mime = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                byte[] bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String id = "media-" + ids.getAndIncrement();
                media.put(id, new Media(mime, bytes));
                String fileName = name.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                String url = "https://" + HOST + "/v1/media/" + id + "/" + (fileName.isEmpty() ? "file" : fileName);
                String meta = "null";
                if (mime.startsWith("image/")) {
                    java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
                    if (image != null) meta = "{\"width\":" + image.getWidth() + ",\"height\":" + image.getHeight() + "}";
                }
                String thumbnail = mime.startsWith("image/")
                        ? "{\"url\":" + Json.quote(url) + ",\"type\":" + Json.quote(mime) + ",\"meta\":" + meta + "}" : "null";
                send(ex, 201, "application/json", "{\"data\":{\"source\":\"uploaded\",\"url\":" + Json.quote(url)
                        + ",\"type\":" + Json.quote(mime) + ",\"thumbnail\":" + thumbnail + ",\"meta\":" + meta
                        + "},\"error\":null,\"message\":null}");
                return;
            }
            start = next;
        }
        send(ex, 400, "application/json", error("Bad upload", "No file part"));
    }

    private void pusherAuth(HttpExchange ex, String org, String user, boolean presence) throws IOException {
        Map<String, Object> body = Json.object(Json.parse(body(ex)));
        String channel = Json.string(body.get("channel_name"));
        String socketId = Json.string(body.get("socket_id"));
        if (channel == null || socketId == null) {
            send(ex, 400, "application/json", error("Bad request", "channel_name and socket_id are needed"));
            return;
        }
        if (presence) {
            if (!channel.equals("presence-" + org)) {
                send(ex, 403, "application/json", error("Forbidden", "Not this organization's channel"));
                return;
            }
            String channelData = "{\"user_id\":" + Json.quote(user) + ",\"user_info\":{\"id\":" + Json.quote(user) + "}}";
            send(ex, 200, "application/json", "{\"auth\":" + Json.quote(PusherServer.sign(socketId, channel, channelData))
                    + ",\"channel_data\":" + Json.quote(channelData) + "}");
            return;
        }
        Matcher m = Pattern.compile("private-(\\w+)-chat-(.+)").matcher(channel);
        Chat chat = m.matches() ? chats.get(m.group(1) + "/" + m.group(2)) : null;
        if (chat == null || !chat.organization.equals(org) || !canRead(chat, user)) {
            send(ex, 403, "application/json", error("Forbidden", "You are not a member of this chat"));
            return;
        }
        send(ex, 200, "application/json", "{\"auth\":" + Json.quote(PusherServer.sign(socketId, channel, null)) + "}");
    }

    /** The chat {@code id} of the client, a live stream's one made from its feed on first use. */
    private Chat chat(String org, String id, String client, HttpExchange ex) throws IOException {
        Chat chat = chats.get(client + "/" + id);
        if (chat != null || !client.equals("livestreams")) return chat;
        String feedUrl = ex.getRequestHeaders().getFirst("client-url");
        Matcher u = Pattern.compile("https?://([^/]+)/(.*)").matcher(feedUrl == null ? "" : feedUrl);
        byte[] feed = u.matches() ? VallenorServer.resource(u.group(1) + "/" + u.group(2)) : null;
        if (feed == null) return null;
        for (Object s : Json.array(Json.object(Json.parse(new String(feed, StandardCharsets.UTF_8))).get("livestreams"))) {
            Map<String, Object> stream = Json.object(s);
            if (id.equals(stream.get("uId")) && Boolean.TRUE.equals(stream.get("enableChat"))) {
                return chats.computeIfAbsent(client + "/" + id, k -> new Chat(id, client,
                        String.valueOf(stream.get("title")), org, null));
            }
        }
        return null;
    }

    private boolean canRead(Chat chat, String user) {
        return chat.members == null || chat.members.contains(user);
    }

    private static Message find(Chat chat, String id) {
        if (id == null) return null;
        for (Message msg : chat.messages) {
            if (msg.id.equals(id)) return msg;
        }
        return null;
    }

    private Map<String, Object> chatJson(Chat chat, String user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("chat_id", chat.id);
        json.put("chat_name", chat.name);
        json.put("chat_type", chat.client.equals("groups") ? "group" : "livestream");
        Message last = chat.messages.isEmpty() ? null : chat.messages.get(chat.messages.size() - 1);
        json.put("last_message", last == null ? null : messageJson(last));
        Instant read = chat.lastRead.get(user);
        json.put("last_message_read_at", read == null ? null : TIME.format(read));
        int unread = 0;
        for (Message msg : chat.messages) {
            if (!msg.userId.equals(user) && (read == null || msg.createdAt.isAfter(read))) unread++;
        }
        json.put("unread_message_count", (double) unread);
        return json;
    }

    private Map<String, Object> messageJson(Message msg) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", msg.id);
        json.put("organization_id", msg.chat.organization);
        json.put("chat_id", msg.chat.id);
        json.put("user_id", msg.userId);
        json.put("text_message", msg.text);
        json.put("media", msg.media);
        json.put("replay_to", msg.replyTo == null ? null : messageJson(msg.replyTo));
        List<Object> reactions = new ArrayList<>();
        for (Map.Entry<String, Set<String>> r : msg.reactions.entrySet()) {
            Map<String, Object> reaction = new LinkedHashMap<>();
            reaction.put("emoji", r.getKey());
            reaction.put("user_ids", new ArrayList<>(r.getValue()));
            reaction.put("created_at", TIME.format(msg.reactedAt.get(r.getKey())));
            reactions.add(reaction);
        }
        json.put("reactions", reactions);
        json.put("mentions", msg.mentions);
        json.put("created_at", TIME.format(msg.createdAt));
        json.put("updated_at", TIME.format(msg.updatedAt));
        return json;
    }

    private String messages(List<Message> list) {
        List<Object> json = new ArrayList<>();
        for (Message msg : list) json.add(messageJson(msg));
        return "{\"data\":" + Json.write(json) + ",\"error\":null,\"message\":null}";
    }

    /** The chats of the seeded groups that have one ("group_chat"), with their first messages. */
    private synchronized void seed() throws IOException {
        if (seeded) return;
        seeded = true;
        byte[] profiles = VallenorServer.resource("people.vendor.example/profiles.json");
        if (profiles != null) {
            for (Map.Entry<String, Object> org : Json.object(Json.parse(new String(profiles, StandardCharsets.UTF_8))).entrySet()) {
                for (Map.Entry<String, Object> profile : Json.object(org.getValue()).entrySet()) {
                    String id = Json.string(Json.object(profile.getValue()).get("id"));
                    if (id != null) peopleIds.put(org.getKey() + "/" + profile.getKey(), id);
                }
            }
        }
        byte[] groups = VallenorServer.resource("apps.service.example/groups.json");
        if (groups == null) return;
        Map<String, Object> orgs = Json.object(Json.object(Json.parse(new String(groups, StandardCharsets.UTF_8)))
                .get("organizations"));
        for (Map.Entry<String, Object> org : orgs.entrySet()) {
            for (Object g : Json.array(org.getValue())) {
                Map<String, Object> group = Json.object(g);
                if (!Boolean.TRUE.equals(group.get("group_chat"))) continue;
                Set<String> members = new LinkedHashSet<>();
                for (Object member : Json.array(group.get("members"))) {
                    String id = Json.string(Json.object(member).get("people_user_id"));
                    if (id != null) members.add(id);
                }
                String id = Json.string(group.get("id"));
                chats.put("groups/" + id, new Chat(id, "groups", Json.string(group.get("name")), org.getKey(), members));
            }
        }
        byte[] seed = VallenorServer.resource(HOST + "/messages.json");
        if (seed == null) return;
        for (Object o : Json.array(Json.parse(new String(seed, StandardCharsets.UTF_8)))) {
            Map<String, Object> m = Json.object(o);
            Chat chat = chats.get("groups/" + m.get("chat_id"));
            if (chat == null) continue;
            Instant at = time(Json.string(m.get("created_at")));
            chat.messages.add(new Message("msg-" + ids.getAndIncrement(), chat, Json.string(m.get("user_id")),
                    Json.string(m.get("text_message")), null, null, null, at != null ? at : now()));
        }
    }

    private Instant now() {
        // microsecond resolution, as the service's timestamps; strictly increasing, so messages keep their order
        synchronized (ids) {
            Instant t = Instant.now().truncatedTo(ChronoUnit.MICROS);
            if (last != null && !t.isAfter(last)) t = last.plus(1, ChronoUnit.MICROS);
            last = t;
            return t;
        }
    }

    private Instant last;

    private static Instant time(String text) {
        if (text == null || text.isBlank()) return null;
        try {
            return TIME_IN.parse(text.trim(), t -> t.isSupported(java.time.temporal.ChronoField.OFFSET_SECONDS)
                    ? ZonedDateTime.from(t).toInstant()
                    : java.time.LocalDateTime.from(t).toInstant(ZoneOffset.UTC));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int limit(Map<String, String> query) {
        try {
            return Math.max(1, Integer.parseInt(query.getOrDefault("limit", "100")));
        } catch (NumberFormatException e) {
            return 100;
        }
    }

    private static String header(HttpExchange ex, String name, String fallback) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null || value.isBlank() ? fallback : value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? "{}" : text;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String data(String json) {
        return "{\"data\":" + json + ",\"error\":null,\"message\":null}";
    }

    private static String error(String error, String message) {
        return "{\"data\":null,\"result\":null,\"error\":" + Json.quote(error) + ",\"message\":" + Json.quote(message) + "}";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        sendBytes(ex, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), status);
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] body) throws IOException {
        sendBytes(ex, type, body, 200);
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] body, int status) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
