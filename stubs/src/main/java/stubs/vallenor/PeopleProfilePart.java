// Stand-in for the People Profile API (people.vendor.example/v1, com.cyvaro.kmm.people.profile
// TCMPeopleProfileService), which can't be reached here; a part of VallenorServer that keeps each user's profile per
// organization in memory, starting from the data file vallenor/people.vendor.example/profiles.json
// ({"<organization>": {"<THub user id>": {profile}}}). The caller is the THub session of "Authorization: Bearer
// <token>" (ThubPart); without one the answer is 401. Answers are {"data": profile} or, on failure, {"error":
// {reason, message}} or {"errors": [{fieldName}], "message"}.
// - GET organizations/<org>/profile: the caller's profile (404 when the caller has none in that organization).
// - PUT organizations/<org>/profile: stores the fields sent (all but id, avatarImage and groups, which the server
//   keeps); an emailAddress without "@" or a date not written yyyy-MM-dd is refused (422, the field names).
// - PUT organizations/<org>/profile/image with {"base64": "data:image/...;base64,..."}: keeps the picture and sets
//   the profile's avatarImage to its address, avatars/<name>, which GET answers with the picture's bytes.
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PeopleProfilePart implements Part {
    private static final String HOST = "people.vendor.example";
    private static final Pattern PROFILE = Pattern.compile("v1/organizations/([^/]+)/profile(/image)?");
    private static final Pattern AVATAR = Pattern.compile("v1/avatars/([\\w.-]+)");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final ThubPart thub;
    /** "<org>/<user id>" -> profile */
    private Map<String, Map<String, Object>> profiles;
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final AtomicInteger nextAvatar = new AtomicInteger(1);

    public PeopleProfilePart(ThubPart thub) {
        this.thub = thub;
    }

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (!host.equals(HOST)) return false;
        path = path.replaceFirst("^/+", "");
        Matcher avatar = AVATAR.matcher(path);
        if (avatar.matches() && ex.getRequestMethod().equals("GET")) {
            byte[] bytes = avatars.get(avatar.group(1));
            if (bytes == null) error(ex, 404, "not_found", "No such picture");
            else VallenorServer.send(ex, 200, "image/jpeg", bytes);
            return true;
        }
        Matcher profile = PROFILE.matcher(path);
        if (!profile.matches()) return false;
        String user = thub.userOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            error(ex, 401, "unauthorized", "A valid session is required");
            return true;
        }
        synchronized (this) {
            Map<String, Object> stored = profiles().get(profile.group(1) + "/" + user);
            if (stored == null) {
                error(ex, 404, "not_found", "No profile in this organization");
            } else if (profile.group(2) == null && ex.getRequestMethod().equals("GET")) {
                send(ex, 200, Map.of("data", stored));
            } else if (profile.group(2) == null && ex.getRequestMethod().equals("PUT")) {
                update(ex, stored);
            } else if (profile.group(2) != null && ex.getRequestMethod().equals("PUT")) {
                picture(ex, user, stored);
            } else {
                error(ex, 405, "method_not_allowed", ex.getRequestMethod());
            }
        }
        return true;
    }

    private void update(HttpExchange ex, Map<String, Object> stored) throws IOException {
        Map<String, Object> body = Json.object(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (body == null) {
            error(ex, 400, "bad_request", "The profile must be a JSON object");
            return;
        }
        List<Object> invalid = new ArrayList<>();
        Object email = body.get("emailAddress");
        if (email instanceof String s && !s.isEmpty() && !s.contains("@")) invalid.add(Map.of("fieldName", "emailAddress"));
        for (String field : new String[] {"dateOfBirth", "maritalAnniversaryDate"}) {
            Object date = body.get(field);
            if (date != null && !(date instanceof String s && DATE.matcher(s).matches())) invalid.add(Map.of("fieldName", field));
        }
        if (!invalid.isEmpty()) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("errors", invalid);
            answer.put("message", "Some fields are not valid");
            send(ex, 422, answer);
            return;
        }
        body.keySet().removeAll(List.of("id", "avatarImage", "groups"));
        stored.putAll(body);
        send(ex, 200, Map.of("data", stored));
    }

    private void picture(HttpExchange ex, String user, Map<String, Object> stored) throws IOException {
        Map<String, Object> body = Json.object(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Object image = body == null ? null : body.get("base64");
        byte[] bytes = null;
        if (image instanceof String s && s.startsWith("data:image/") && s.contains(";base64,")) {
            try {
                bytes = Base64.getMimeDecoder().decode(s.substring(s.indexOf(";base64,") + ";base64,".length()));
            } catch (IllegalArgumentException e) {
                bytes = null;
            }
        }
        if (bytes == null || bytes.length == 0) {
            error(ex, 422, "invalid_image", "The picture must be a base64 data URL");
            return;
        }
        String name = user + "-" + nextAvatar.getAndIncrement() + ".jpg";
        avatars.put(name, bytes);
        stored.put("avatarImage", "https://" + HOST + "/v1/avatars/" + name);
        send(ex, 200, Map.of("data", stored));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> profiles() throws IOException {
        if (profiles == null) {
            profiles = new ConcurrentHashMap<>();
            byte[] file = VallenorServer.resource(HOST + "/profiles.json");
            Map<String, Object> orgs = file == null ? Map.of() : Json.object(new String(file, StandardCharsets.UTF_8));
            orgs.forEach((org, users) -> ((Map<String, Object>) users).forEach((user, profile) ->
                    profiles.put(org + "/" + user, new LinkedHashMap<>((Map<String, Object>) profile))));
        }
        return profiles;
    }

    private static void error(HttpExchange ex, int status, String reason, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("reason", reason);
        error.put("message", message);
        send(ex, status, Map.of("error", error));
    }

    private static void send(HttpExchange ex, int status, Map<String, Object> answer) throws IOException {
        VallenorServer.send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }
}
