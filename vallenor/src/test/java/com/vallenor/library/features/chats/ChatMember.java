/*
 * Acts as a second chat participant using only HTTP calls and its own Pusher client against the
 * VallenorServer. signIn posts credentials and keeps the returned token; send, sendMedia and
 * delete call the chat service's message endpoints with it as a bearer token. listen connects and
 * subscribes a private channel, queuing every channel event and a few synthetic ones, and next
 * drains that queue while running the app's main looper. listen must come before typing and next,
 * since only listen sets the channel and fills the queue; close disconnects.
 */
package com.vallenor.library.features.chats;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionStateChange;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.vallenor.VallenorServer;

/**
 * The other member of a chat, outside the app: signs in at the THub stand-in, calls the chat service and listens to
 * the chat's Pusher channel with a client of its own, as another phone would.
 */
final class ChatMember implements AutoCloseable {
    /**
     * The organization id placed in every chat-service path, for chats and for Pusher auth.
     */
    static final String ORG = "org-42";

    /**
     * The server's base URL; every endpoint is a path appended to it.
     */
    private final String server;
    private final String token;
    /**
     * Filled on Pusher's threads and read by next on the test thread; the blocking queue makes
     * that hand-over thread-safe.
     */
    private final BlockingQueue<PusherEvent> events = new LinkedBlockingQueue<>();
    private Pusher pusher;
    private PrivateChannel channel;

    private ChatMember(String server, String token) {
        this.server = server;
        this.token = token;
    }

    static ChatMember signIn(VallenorServer server, String email, String password) throws IOException {
        // The JSON is built by concatenation, so an email or password holding a quote or backslash
        // would break it.
        String session = call(server.url() + "/thub.vendor.example/v1/auth/login", "POST", null,
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        // The token is the first string "token" field of the login response.
        return new ChatMember(server.url(), field(session, "token"));
    }

    /** Posts a text message to the chat; its id. */
    String send(String chatId, String text) throws IOException {
        // The new message's id is the first string "id" field of the response.
        return field(call(chat(chatId) + "/messages", "POST", token, "{\"message\":{\"text_message\":\"" + text + "\"}}"), "id");
    }

    /** Posts a message with a media file (a URL and its type) to the chat; its id. */
    String sendMedia(String chatId, String text, String url, String type) throws IOException {
        return field(call(chat(chatId) + "/messages", "POST", token, "{\"message\":{\"text_message\":\"" + text
                + "\",\"media\":[{\"source\":\"uploaded\",\"url\":\"" + url + "\",\"type\":\"" + type + "\"}]}}"), "id");
    }

    void delete(String chatId, String messageId) throws IOException {
        call(chat(chatId) + "/messages/" + messageId, "DELETE", token, null);
    }

    /** Subscribes the private channel of the chat, with an auth the chat service signs for this member. */
    void listen(String channelName) throws Exception {
        // A GET on the server's Pusher path returns the socket address as text; its host and port
        // configure the client, with TLS off.
        URI socket = URI.create(call(server + "/ws-us2.pusher.com/", "GET", null, null).trim());
        PusherOptions options = new PusherOptions().setHost(socket.getHost()).setWsPort(socket.getPort()).setUseTLS(false)
                .setChannelAuthorizer((name, socketId) -> {
                    try {
                        return call(server + "/chat.service.example/v1/organizations/" + ORG + "/pusher/auth", "POST", token,
                                "{\"channel_name\":\"" + name + "\",\"socket_id\":\"" + socketId + "\"}");
                    } catch (IOException e) {
                        // The authorizer cannot throw checked exceptions, so an IOException is
                        // rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                });
        pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);
        pusher.connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
            }

            @Override
            public void onError(String message, String code, Exception e) {
                // A connection error becomes an event named with its message and code, so next
                // lists it among the events seen.
                events.add(new PusherEvent("connection-error: " + message + " " + code + " " + e, null, (String) null, (String) null));
            }
        });
        PrivateChannelEventListener listener = new PrivateChannelEventListener() {
            @Override
            public void onEvent(PusherEvent event) {
                events.add(event);
            }

            @Override
            public void onSubscriptionSucceeded(String name) {
                // A synthetic event named subscribed, which listen waits for.
                events.add(new PusherEvent("subscribed", name, (String) null, (String) null));
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                // An auth failure also lands in the queue, so next reports it instead of waiting
                // silently.
                events.add(new PusherEvent("auth-failure: " + message + " " + e, channelName, (String) null, (String) null));
            }
        };
        // Only these four event names are bound, so no other events on the channel reach the
        // queue.
        channel = pusher.subscribePrivate(channelName, listener, "new_message", "message_reaction", "deleted_message",
                "client-typing_activity");
        // Blocks up to 20 seconds until the subscription succeeds, so callers can send or expect
        // events right after listen returns.
        next("subscribed");
    }

    /** Tells the chat's other members that this one starts or stops typing (a client event). */
    void typing(String chatId, String peopleUserId, boolean typing) {
        // A client event sent straight over the channel, without the chat service; the timestamp
        // is sent as JSON null.
        channel.trigger("client-typing_activity", "{\"chat_id\":\"" + chatId + "\",\"user_id\":\"" + peopleUserId
                + "\",\"timestamp\":null,\"startedTyping\":" + typing + "}");
    }

    /** The next event of that name on the channel (others before it are dropped), within 20 seconds. */
    PusherEvent next(String eventName) throws InterruptedException {
        // An empty text matches any data, since every string contains the empty string.
        return next(eventName, "");
    }

    /**
     * The next event of that name whose data holds {@code text} (others before it are dropped), within 20 seconds;
     * the app's main looper runs meanwhile.
     */
    PusherEvent next(String eventName, String text) throws InterruptedException {
        // A wall-clock deadline of 20 seconds.
        long end = System.currentTimeMillis() + 20_000;
        StringBuilder seen = new StringBuilder();
        while (System.currentTimeMillis() < end) {
            // Waits at most 50 ms for an event, so the main looper keeps running between polls.
            PusherEvent event = events.poll(50, TimeUnit.MILLISECONDS);
            // An event without data matches whatever text is asked for, such as the synthetic
            // subscribed event.
            if (event != null && eventName.equals(event.getEventName())
                    && (event.getData() == null || event.getData().contains(text))) {
                return event;
            }
            // Events that don't match are dropped, but their names go into the failure message.
            if (event != null) seen.append(event.getEventName()).append("; ");
            // Advances the main looper by 100 ms so work the app posted while the test waits gets
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no " + eventName + " event (seen: " + seen + ")");
    }

    @Override
    public void close() {
        // pusher is null if listen never ran.
        if (pusher != null) pusher.disconnect();
    }

    private String chat(String chatId) {
        return server + "/chat.service.example/v1/organizations/" + ORG + "/chats/" + chatId;
    }

    static String field(String json, String name) {
        // Takes the first "name": "value" pair whose value is a JSON string; for {"id":"m7"} and
        // name id it returns m7, while a number or object value is not matched.
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!m.find()) throw new AssertionError("no " + name + " in " + json);
        return m.group(1);
    }

    private static String call(String url, String method, String token, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // Every request carries the header client: groups.
        conn.setRequestProperty("client", "groups");
        if (token != null) conn.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        // For status 400 or above the error stream is read instead; a null stream reads as empty
        // text.
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A failing status, e.g. a DELETE answered 404, becomes an IOException naming the
            // method, URL, status and body.
            if (status >= 400) throw new IOException(method + " " + url + ": " + status + " " + text);
            return text;
        }
    }
}
