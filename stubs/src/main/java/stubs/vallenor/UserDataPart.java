// Stand-in for the Apps user data API (apps.vendor-apps.example/api/v1, com.cyvaro.kmm.apps.userdata
// TCMAppsUserDataService), which can't be reached here; a part of VallenorServer that keeps each signed-in user's
// backup of the app's state in memory. The caller is the THub session of "Authorization: Bearer <token>" (ThubPart);
// without one the answer is 401.
// - GET userdata: {"data":{"appData":"<the backup, a JSON text>"}}, or 404 {"error":{reason,message}} before the
//   user's first backup.
// - PUT userdata with {"appData":"<JSON text>"}: replaces the user's backup (it must be a JSON object with a version
//   and a date, else 422) and answers it as GET does.
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserDataPart implements Part {
    private static final String HOST = "apps.vendor-apps.example";
    private static final String PATH = "api/v1/userdata";

    private final ThubPart thub;
    /** user id -> the backup's JSON text */
    private final Map<String, String> backups = new ConcurrentHashMap<>();

    public UserDataPart(ThubPart thub) {
        this.thub = thub;
    }

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (!host.equals(HOST) || !path.replaceFirst("^/+", "").equals(PATH)) return false;
        String user = thub.userOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            error(ex, 401, "unauthorized", "A valid session is required");
            return true;
        }
        switch (ex.getRequestMethod()) {
            case "GET" -> {
                String backup = backups.get(user);
                if (backup == null) error(ex, 404, "not_found", "No app data saved for this user");
                else answer(ex, backup);
            }
            case "PUT", "POST" -> {
                Map<String, Object> body = Json.object(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Object appData = body == null ? null : body.get("appData");
                Map<String, Object> backup = appData instanceof String text ? Json.object(text) : null;
                if (backup == null || !(backup.get("version") instanceof Number) || !(backup.get("date") instanceof String)) {
                    error(ex, 422, "invalid", "appData must be a JSON object with a version and a date");
                    return true;
                }
                backups.put(user, (String) appData);
                answer(ex, (String) appData);
            }
            default -> error(ex, 405, "method_not_allowed", ex.getRequestMethod());
        }
        return true;
    }

    private static void answer(HttpExchange ex, String backup) throws IOException {
        send(ex, 200, "{\"data\":{\"appData\":" + Json.quote(backup) + "}}");
    }

    private static void error(HttpExchange ex, int status, String reason, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("reason", reason);
        error.put("message", message);
        send(ex, status, "{\"error\":" + Json.write(error) + "}");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        VallenorServer.send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
