// Stand-in for vallenor's two device-registration servers, which can't be reached here; a part of VallenorServer
// that keeps the devices and their subscriptions in memory.
// - The devices service at the config's base URL (api.service.example, AppsDevicesService, Simple-XML):
//   POST devices with a <device> body; its <action> says what to do: register and ping record the device (keyed by
//   <deviceId>, the push token) with its push flag, favorites and groups; unregister forgets it; setbadgecount and
//   clearbadgecount set its badge; endSession counts a session. GET devices/<deviceId> answers the recorded device.
// - The notifications service (notifications.service.example/v1, NotificationsService, JSON, "Authorization:
//   Bearer ..." required): POST devices registers a token and answers its device_id (the same id for a token already
//   registered); PUT devices/<id> updates the token; DELETE devices/<id> removes the device and its subscriptions;
//   POST subscriptions subscribes a device to a channel; GET devices/<id> answers the device with its channels.
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class DevicesPart implements Part {
    private static final String DEVICES_HOST = "api.service.example";
    private static final String NOTIFICATIONS_HOST = "notifications.service.example";
    private static final Pattern NOTIFICATION_DEVICE = Pattern.compile("v1/devices/([^/]+)");

    /** deviceId -> the fields of its last action, plus badgeCount and sessions kept here. */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** device_id -> application_uid, device_token, platform, version. */
    private final Map<String, Map<String, String>> notificationDevices = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> channels = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Override
    public boolean handle(HttpExchange exchange, String host, String path) throws IOException {
        path = path.replaceFirst("^/+", "");
        if (host.equals(DEVICES_HOST) && (path.equals("devices") || path.startsWith("devices/"))) {
            devices(exchange, path);
            return true;
        }
        if (host.equals(NOTIFICATIONS_HOST) && (path.startsWith("v1/devices") || path.equals("v1/subscriptions"))) {
            notifications(exchange, path);
            return true;
        }
        return false;
    }

    private void devices(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.startsWith("devices/")) {
            Map<String, String> device = devices.get(path.substring("devices/".length()));
            if (device == null) {
                send(ex, 404, "application/xml", "<error>unknown device</error>");
                return;
            }
            StringBuilder xml = new StringBuilder("<device>");
            synchronized (device) {
                device.forEach((k, v) -> xml.append('<').append(k).append('>').append(escape(v))
                        .append("</").append(k).append('>'));
            }
            send(ex, 200, "application/xml", xml.append("</device>").toString());
            return;
        }
        if (!method.equals("POST") || !path.equals("devices")) {
            send(ex, 405, "application/xml", "<error>method not allowed</error>");
            return;
        }
        Map<String, String> body;
        try {
            body = xmlFields(ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            send(ex, 400, "application/xml", "<error>bad device document</error>");
            return;
        }
        String deviceId = body.get("deviceId");
        String action = body.getOrDefault("action", "");
        if (deviceId == null || deviceId.isBlank()) {
            send(ex, 400, "application/xml", "<error>deviceId missing</error>");
            return;
        }
        switch (action) {
            case "register", "ping" -> record(deviceId, body);
            case "unregister" -> devices.remove(deviceId);
            case "setbadgecount" -> record(deviceId, body).put("badgeCount", body.getOrDefault("badgeCount", "0"));
            case "clearbadgecount" -> record(deviceId, body).put("badgeCount", "0");
            case "endSession" -> {
                Map<String, String> device = record(deviceId, body);
                device.put("sessions", String.valueOf(Integer.parseInt(device.getOrDefault("sessions", "0")) + 1));
            }
            default -> {
                send(ex, 400, "application/xml", "<error>unknown action</error>");
                return;
            }
        }
        send(ex, 200, "application/xml", "");
    }

    /** Stores the action's device fields over the recorded ones; the badge and session count stay. */
    private Map<String, String> record(String deviceId, Map<String, String> body) {
        Map<String, String> device = devices.computeIfAbsent(deviceId, k -> new LinkedHashMap<>());
        synchronized (device) {
            for (String key : new String[] {"packageName", "cyvaroDeviceId", "version", "token", "isCustomApp",
                    "pushEnabled", "favorites", "groups"}) {
                device.put(key, body.getOrDefault(key, ""));
            }
            device.put("lastAction", body.get("action"));
            device.putIfAbsent("badgeCount", "0");
            device.putIfAbsent("sessions", "0");
        }
        return device;
    }

    private void notifications(HttpExchange ex, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
            sendJson(ex, 401, null, "unauthorized", "A bearer token is required");
            return;
        }
        String method = ex.getRequestMethod();
        Matcher one = NOTIFICATION_DEVICE.matcher(path);
        if (path.equals("v1/devices") && method.equals("POST")) {
            Map<String, String> body = jsonFields(ex);
            String token = body.get("device_token");
            if (token == null || token.isBlank() || body.get("application_uid") == null) {
                sendJson(ex, 422, null, "invalid", "application_uid and device_token are required");
                return;
            }
            String id = null;
            for (Map.Entry<String, Map<String, String>> e : notificationDevices.entrySet()) {
                if (token.equals(e.getValue().get("device_token"))) id = e.getKey();
            }
            if (id == null) id = "device-" + nextId.getAndIncrement();
            notificationDevices.put(id, body);
            channels.putIfAbsent(id, ConcurrentHashMap.newKeySet());
            sendJson(ex, 201, "{\"device_id\":" + quote(id) + "}", null, null);
        } else if (one.matches() && notificationDevices.containsKey(one.group(1))) {
            String id = one.group(1);
            switch (method) {
                case "PUT" -> {
                    Map<String, String> body = jsonFields(ex);
                    notificationDevices.get(id).putAll(body);
                    sendJson(ex, 200, "{\"message\":\"Device updated\"}", null, null);
                }
                case "DELETE" -> {
                    notificationDevices.remove(id);
                    channels.remove(id);
                    sendJson(ex, 200, "{\"message\":\"Device deleted\"}", null, null);
                }
                case "GET" -> {
                    StringBuilder json = new StringBuilder("{\"device_id\":").append(quote(id));
                    notificationDevices.get(id).forEach((k, v) -> json.append(',').append(quote(k)).append(':')
                            .append(quote(v)));
                    json.append(",\"channels\":[");
                    String sep = "";
                    for (String channel : new TreeSet<>(channels.getOrDefault(id, Set.of()))) {
                        json.append(sep).append(quote(channel));
                        sep = ",";
                    }
                    sendJson(ex, 200, json.append("]}").toString(), null, null);
                }
                default -> sendJson(ex, 405, null, "method_not_allowed", method);
            }
        } else if (one.matches()) {
            sendJson(ex, 404, null, "not_found", "Unknown device");
        } else if (path.equals("v1/subscriptions") && method.equals("POST")) {
            Map<String, String> body = jsonFields(ex);
            String id = body.get("device_id");
            String channel = body.get("channel");
            if (id == null || channel == null || channel.isBlank()) {
                sendJson(ex, 422, null, "invalid", "device_id and channel are required");
            } else if (!notificationDevices.containsKey(id)) {
                sendJson(ex, 404, null, "not_found", "Unknown device");
            } else {
                channels.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(channel);
                sendJson(ex, 201, "{\"device_id\":" + quote(id) + ",\"channel\":" + quote(channel) + "}", null, null);
            }
        } else {
            sendJson(ex, 405, null, "method_not_allowed", method + " " + path);
        }
    }

    /** The text of each child element of the document's root, by tag name. */
    private static Map<String, String> xmlFields(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Map<String, String> fields = new LinkedHashMap<>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) fields.put(e.getTagName(), e.getTextContent().trim());
        }
        return fields;
    }

    private static final Pattern JSON_FIELD =
            Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[\\d.]+|true|false))");

    /** The string, number and boolean members of a flat JSON object. */
    private static Map<String, String> jsonFields(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        for (Matcher m = JSON_FIELD.matcher(body); m.find(); ) {
            fields.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        }
        return fields;
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendJson(HttpExchange ex, int status, String data, String error, String message)
            throws IOException {
        send(ex, status, "application/json", "{\"data\":" + (data == null ? "null" : data) + ",\"error\":"
                + quote(error) + ",\"message\":" + quote(message) + "}");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        VallenorServer.send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
