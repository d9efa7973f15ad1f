// Stand-in for the giving history API (apps.tithelyapps.com/api/v1/giving, GivingHistoryRepository), which can't be
// reached here; a part of VallenorServer that keeps each user's gifts in memory, starting from the data file
// vallenor/apps.tithelyapps.com/gifts.json ({"<THub user id>": [gift, ...]}, a gift being {id, location, amount,
// fund, currency, brand, payment_type, card4, date}). The caller is the THub session of "Authorization: Bearer
// <token>" (ThubPart); without one the answer is 401.
// - GET history: {"data": [the caller's gifts, newest first]}.
// The funds of a giving location (locations/<id>/funds) are a data file.
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GivingHistoryPart implements Part {
    private static final String HOST = "apps.tithelyapps.com";
    private static final String HISTORY = "api/v1/giving/history";

    private final ThubPart thub;
    /** user id -> gifts */
    private Map<String, List<Map<String, Object>>> gifts;

    public GivingHistoryPart(ThubPart thub) {
        this.thub = thub;
    }

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (!host.equals(HOST) || !path.replaceFirst("^/+", "").equals(HISTORY)) return false;
        String user = thub.userOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            send(ex, 401, "{\"error\":{\"reason\":\"unauthorized\",\"message\":\"A valid session is required\"}}");
            return true;
        }
        if (!ex.getRequestMethod().equals("GET")) {
            send(ex, 405, "{\"error\":{\"reason\":\"method_not_allowed\",\"message\":null}}");
            return true;
        }
        List<Map<String, Object>> mine;
        synchronized (this) {
            mine = new ArrayList<>(gifts().getOrDefault(user, List.of()));
        }
        mine.sort(Comparator.comparing((Map<String, Object> gift) -> String.valueOf(gift.get("date"))).reversed());
        send(ex, 200, Json.write(Map.of("data", mine)));
        return true;
    }

    @SuppressWarnings("unchecked")
    private Map<String, List<Map<String, Object>>> gifts() throws IOException {
        if (gifts == null) {
            gifts = new LinkedHashMap<>();
            byte[] file = VallenorServer.resource(HOST + "/gifts.json");
            Map<String, Object> users = file == null ? Map.of() : Json.object(new String(file, StandardCharsets.UTF_8));
            users.forEach((user, list) -> {
                List<Map<String, Object>> copy = new ArrayList<>();
                for (Object gift : (List<Object>) list) copy.add(new LinkedHashMap<>((Map<String, Object>) gift));
                gifts.put(user, copy);
            });
        }
        return gifts;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        VallenorServer.send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
