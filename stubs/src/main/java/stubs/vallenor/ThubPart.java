// Stand-in for the THub identity server (thub.vendor.example/v1), which can't be reached here, and for the sign-in
// pages of Google and Facebook with the apps service's social redirect; a part of VallenorServer that keeps accounts,
// the codes it issues, and sessions in memory. Other parts ask it who sends a request: userOf("Bearer <token>").
// - Accounts start from the data file vallenor/thub.vendor.example/accounts.json (sign-up adds, deletion removes).
// - THub (JSON, paths as com.cyvaro.kmm.thub.TCMTHubManager and TCMTHubAuthFlowManager call them; a refused call
//   answers 4xx with "message" or "error" set): POST auth/login, auth/google, auth/facebook, auth/email/verify
//   answer a session {token, user}; GET session and POST session/refresh the caller's session; GET me; POST
//   auth/email/challenge and auth/phone/challenge send a code (and, for e-mail, a link) and answer the challenge's
//   {token}; auth/email/challenge/verify and auth/phone/verify check a code and answer the proof's {token};
//   auth/password/reset mails a reset link; account/delete deletes the caller's account, proven by its password or
//   a proof of its phone or e-mail; GET phone/availability?countryCode= tells whether texts reach that country;
//   POST auth/flow/{SIGNIN|SIGNUP}/{action} runs one step of the sign-in/sign-up flow and answers the next step.
// - Google (accounts.google.com/o/oauth2/v2/auth) and Facebook (www.facebook.com/v8.0/dialog/oauth): GET shows a
//   sign-in form; POST with the account's email and password redirects to redirect_uri with access_token (a token of
//   this stand-in) and state. GET apps.service.example/v1/auth/redirect/social/{google,facebook} redirects that to
//   the app's deep link examplelink-<package>://{google,facebook}-oauth?access_token=…&sync=<state's random part>.
// - What a user would read in their SMS or mail: lastMessage(address), lastCode(address).
package stubs.vallenor;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ThubPart implements Part {
    private static final String HOST = "thub.vendor.example";
    private static final String APPS_HOST = "apps.service.example";
    private static final String GOOGLE_HOST = "accounts.google.com";
    private static final String FACEBOOK_HOST = "www.facebook.com";
    /** Countries whose phones the SMS gateway reaches (ISO 3166-1 alpha-2). */
    private static final Set<String> SMS_COUNTRIES = Set.of("US", "CA", "GB", "AU", "NZ", "SG", "HK", "JP");

    /** An account; its fields change when a flow sets its phone. */
    static final class Account {
        final String id;
        final String email;
        String password;
        String phone;
        String firstName;
        String lastName;
        final String organization;
        final boolean owner;
        String pin;

        Account(Map<String, String> f) {
            id = f.get("id");
            email = f.get("email");
            password = f.get("password");
            phone = f.get("phone");
            firstName = f.get("firstName");
            lastName = f.get("lastName");
            organization = f.get("organization");
            owner = "true".equals(f.get("owner"));
            pin = f.get("pin");
        }
    }

    /** A code sent to an address; its token is asked for with the code, and, once verified, stands for the address. */
    private record Challenge(String address, String code, String flow) {
    }

    /** session token -> user id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** user id -> account */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** challenge token -> challenge */
    private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    /** proof token (a verified challenge) -> the address it proves */
    private final Map<String, String> proofs = new ConcurrentHashMap<>();
    /** address (email or phone) -> the last code sent to it */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** address -> the last text sent to it (SMS or mail) */
    private final Map<String, String> messages = new ConcurrentHashMap<>();
    /** Google/Facebook access token -> user id */
    private final Map<String, String> providerTokens = new ConcurrentHashMap<>();
    private final AtomicInteger nextUser = new AtomicInteger(2001);
    private final SecureRandom random = new SecureRandom();

    public ThubPart() {
        try {
            byte[] data = VallenorServer.resource(HOST + "/accounts.json");
            Matcher objects = Pattern.compile("\\{[^{}]*}").matcher(new String(data, StandardCharsets.UTF_8));
            while (objects.find()) {
                Account account = new Account(fields(objects.group()));
                accounts.put(account.id, account);
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("data file vallenor/" + HOST + "/accounts.json", e);
        }
    }

    /** The user id of a request's "Authorization" header ("Bearer <token>" or the bare token), or null. */
    public String userOf(String authorization) {
        if (authorization == null) return null;
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7) : authorization;
        return sessions.get(token);
    }

    /** The last SMS or mail text sent to {@code address} (an e-mail address or "+<country><number>"), or null. */
    public String lastMessage(String address) {
        return messages.get(address);
    }

    /** The last code sent to {@code address}, or null. */
    public String lastCode(String address) {
        return codes.get(address);
    }

    /** The user id of the account with this e-mail address, or null (none, or deleted). */
    public String userIdOf(String email) {
        Account account = byEmail(email);
        return account == null ? null : account.id;
    }

    /** The first name, last name, phone and PIN of the account with this e-mail address, or null. */
    public String[] namesPhonePinOf(String email) {
        Account a = byEmail(email);
        return a == null ? null : new String[] {a.firstName, a.lastName, a.phone, a.pin};
    }

    String newSession(String userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        return token;
    }

    @Override
    public boolean handle(HttpExchange exchange, String host, String path) throws IOException {
        path = path.replaceFirst("^/+", "");
        if (host.equals(HOST)) {
            thub(exchange, path.startsWith("v1/") ? path.substring(3) : path);
            return true;
        }
        if ((host.equals(GOOGLE_HOST) && path.equals("o/oauth2/v2/auth"))
                || (host.equals(FACEBOOK_HOST) && path.equals("v8.0/dialog/oauth"))) {
            providerSignIn(exchange, host.equals(GOOGLE_HOST) ? "google" : "facebook");
            return true;
        }
        if (host.equals(APPS_HOST) && path.startsWith("v1/auth/redirect/social/")) {
            socialRedirect(exchange, path.substring("v1/auth/redirect/social/".length()));
            return true;
        }
        return false;
    }

    private void thub(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        String caller = userOf(ex.getRequestHeaders().getFirst("Authorization"));
        Account me = caller == null ? null : accounts.get(caller);
        if (method.equals("GET")) {
            switch (path) {
                case "session" -> {
                    if (me == null) json(ex, 401, "{\"message\":\"The session has expired\"}");
                    else json(ex, 200, "{\"user\":" + user(me) + "}");
                }
                case "me" -> {
                    if (me == null) json(ex, 401, "{\"message\":\"The session has expired\"}");
                    else json(ex, 200, "{\"data\":{\"id\":" + q(me.id) + ",\"email\":" + q(me.email)
                            + ",\"firstName\":" + q(me.firstName) + ",\"lastName\":" + q(me.lastName) + "}}");
                }
                case "phone/availability" -> {
                    String country = query(ex).getOrDefault("countryCode", "");
                    json(ex, 200, "{\"supported\":" + SMS_COUNTRIES.contains(country.toUpperCase()) + "}");
                }
                default -> json(ex, 404, "{\"message\":\"Not found: " + path + "\"}");
            }
            return;
        }
        if (!method.equals("POST")) {
            json(ex, 405, "{\"message\":\"Method not allowed\"}");
            return;
        }
        Map<String, String> body = fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.startsWith("auth/flow/")) {
            String[] modeAction = path.substring("auth/flow/".length()).split("/");
            flow(ex, modeAction[0], modeAction.length > 1 ? modeAction[1] : "", body);
            return;
        }
        switch (path) {
            case "auth/login" -> {
                String email = body.get("email");
                String password = body.get("password");
                if (blank(email) || blank(password)) {
                    json(ex, 400, "{\"message\":\"Email and password are required\"}");
                    return;
                }
                Account account = byEmail(email);
                if (account == null || account.password == null || !account.password.equals(password)) {
                    json(ex, 401, "{\"message\":\"The email or password is incorrect\"}");
                } else {
                    json(ex, 200, session(account));
                }
            }
            case "auth/google", "auth/facebook" -> {
                Account account = accounts.get(providerTokens.getOrDefault(String.valueOf(body.get("token")), ""));
                if (account == null) json(ex, 401, "{\"message\":\"The sign-in was not accepted\"}");
                else json(ex, 200, session(account));
            }
            case "auth/email/verify" -> {
                String address = check(body.get("token"), body.get("code"));
                Account account = address == null ? null : byEmail(address);
                if (address == null) json(ex, 401, "{\"message\":\"The code is incorrect or has expired\"}");
                else if (account == null) json(ex, 404, "{\"message\":\"No account uses this email\"}");
                else {
                    challenges.remove(body.get("token"));
                    json(ex, 200, session(account));
                }
            }
            case "session/refresh" -> {
                if (me == null) json(ex, 401, "{\"message\":\"The session has expired\"}");
                else json(ex, 200, session(me));
            }
            case "auth/email/challenge" -> {
                String email = body.get("email");
                if (blank(email)) {
                    json(ex, 400, "{\"message\":\"An email is required\"}");
                    return;
                }
                String code = newCode();
                String token = UUID.randomUUID().toString();
                challenges.put(token, new Challenge(email, code, body.getOrDefault("flow", "SIGN_IN")));
                String link = body.getOrDefault("redirectUri", "") + body.getOrDefault("linkHost", "")
                        + "?" + body.getOrDefault("tokenParam", "token") + "=" + token
                        + "&" + body.getOrDefault("codeParam", "code") + "=" + code;
                send(email, code, "Your code is " + code + ". Or open " + link);
                json(ex, 200, "{\"token\":" + q(token) + "}");
            }
            case "auth/phone/challenge" -> {
                String phone = body.get("phone");
                if (blank(phone)) {
                    json(ex, 400, "{\"message\":\"A phone number is required\"}");
                    return;
                }
                String code = newCode();
                String token = UUID.randomUUID().toString();
                challenges.put(token, new Challenge(phone, code, body.getOrDefault("target", "auth")));
                send(phone, code, "Your code is " + code);
                json(ex, 200, "{\"token\":" + q(token) + "}");
            }
            case "auth/email/challenge/verify", "auth/phone/verify" -> {
                String address = check(body.get("token"), body.get("code"));
                if (address == null) {
                    json(ex, 401, "{\"message\":\"The code is incorrect or has expired\"}");
                } else {
                    challenges.remove(body.get("token"));
                    String proof = UUID.randomUUID().toString();
                    proofs.put(proof, address);
                    json(ex, 200, "{\"token\":" + q(proof) + "}");
                }
            }
            case "auth/password/reset" -> {
                String email = body.get("email");
                if (blank(email)) {
                    json(ex, 400, "{\"message\":\"An email is required\"}");
                    return;
                }
                // an unknown address gets no mail, and the answer doesn't tell
                if (byEmail(email) != null) {
                    messages.put(email, "Choose a new password: " + body.getOrDefault("redirectUri", "")
                            + "/reset-password?token=" + UUID.randomUUID());
                }
                json(ex, 200, "{}");
            }
            case "account/delete" -> {
                if (me == null) {
                    json(ex, 401, "{\"error\":{\"message\":\"The session has expired\"}}");
                } else if (me.owner) {
                    json(ex, 403, "{\"error\":{\"message\":\"The owner of an organization can't delete the account\"}}");
                } else if (!(me.password != null && me.password.equals(body.get("password"))
                        || me.phone != null && me.phone.equals(proofs.get(String.valueOf(body.get("phoneToken"))))
                        || me.email.equalsIgnoreCase(String.valueOf(proofs.get(String.valueOf(body.get("emailToken"))))))) {
                    json(ex, 403, "{\"error\":{\"message\":\"The account could not be verified\"}}");
                } else {
                    accounts.remove(me.id);
                    sessions.values().removeIf(me.id::equals);
                    providerTokens.values().removeIf(me.id::equals);
                    json(ex, 200, "{}");
                }
            }
            default -> json(ex, 404, "{\"message\":\"Not found: " + path + "\"}");
        }
    }

    /**
     * One step of the sign-in/sign-up flow. The app sends all it has gathered with each step, so each step checks the
     * codes sent so far against the ones this stand-in issued. Sign-in: email+password, or an email code, or a phone
     * code (a phone no account has goes on to the email step, and then to a choice between the account's number and the
     * new one). Sign-up (from an email, with or without a password): email code, phone code, full name, PIN, then the
     * new account is signed in and asked for a picture.
     */
    private void flow(HttpExchange ex, String mode, String action, Map<String, String> b) throws IOException {
        boolean signUp = mode.equals("SIGNUP");
        String email = b.get("email");
        String phone = b.get("phone");
        boolean emailVerified = !blank(email) && b.get("emailCode") != null && b.get("emailCode").equals(codes.get(email));
        boolean phoneVerified = !blank(phone) && b.get("phoneCode") != null && b.get("phoneCode").equals(codes.get(phone));
        switch (action) {
            case "EMAILPASSWORD" -> {
                if (blank(email) || blank(b.get("password"))) {
                    flowError(ex, "REQUIRED", "Email and password are required");
                    return;
                }
                Account account = byEmail(email);
                if (signUp && account != null) {
                    flowError(ex, "ACCOUNT EXISTS", "An account already uses this email; sign in instead");
                } else if (signUp) {
                    String code = newCode();
                    send(email, code, "Your code is " + code);
                    flowStep(ex, "EMAIL_CODE");
                } else if (account == null || account.password == null || !account.password.equals(b.get("password"))) {
                    flowError(ex, "LOGIN ERROR", "The email or password is incorrect");
                } else {
                    flowSession(ex, account, "LOGIN_COMPLETE");
                }
            }
            case "EMAIL" -> {
                if (blank(email)) {
                    flowError(ex, "REQUIRED", "An email is required");
                } else if (signUp && byEmail(email) != null) {
                    flowError(ex, "ACCOUNT EXISTS", "An account already uses this email; sign in instead");
                } else if (!signUp && byEmail(email) == null) {
                    flowError(ex, "NO ACCOUNT", "No account uses this email; sign up instead");
                } else {
                    String code = newCode();
                    send(email, code, "Your code is " + code);
                    flowStep(ex, "EMAIL_CODE");
                }
            }
            case "EMAILCODE" -> {
                if (!emailVerified) {
                    flowError(ex, "CODE ERROR", "The code is incorrect");
                } else if (signUp) {
                    flowStep(ex, "PHONE");
                } else {
                    Account account = byEmail(email);
                    if (account == null) {
                        flowError(ex, "NO ACCOUNT", "No account uses this email; sign up instead");
                    } else if (phoneVerified && !phone.equals(account.phone)) {
                        json(ex, 200, "{\"nextStep\":\"PHONE_SELECTION\",\"phoneNumberSelection\":{\"newNumber\":"
                                + q(phone) + ",\"currentAccountNumber\":" + q(account.phone) + "}}");
                    } else {
                        flowSession(ex, account, "LOGIN_COMPLETE");
                    }
                }
            }
            case "PHONE" -> {
                if (blank(phone)) {
                    flowError(ex, "REQUIRED", "A phone number is required");
                } else {
                    String code = newCode();
                    send(phone, code, "Your code is " + code);
                    flowStep(ex, "PHONE_CODE");
                }
            }
            case "PHONECODE" -> {
                if (!phoneVerified) {
                    flowError(ex, "CODE ERROR", "The code is incorrect");
                } else if (signUp) {
                    flowStep(ex, "FULL_NAME");
                } else {
                    Account account = byPhone(phone);
                    if (account != null) flowSession(ex, account, "LOGIN_COMPLETE");
                    else flowStep(ex, "EMAIL");
                }
            }
            case "PHONE_SELECTION" -> {
                Account account = emailVerified ? byEmail(email) : null;
                if (account == null || !phoneVerified) {
                    flowError(ex, "CODE ERROR", "Verify the email and the phone number first");
                } else {
                    if ("true".equals(b.get("useNewNumber"))) account.phone = phone;
                    flowSession(ex, account, "LOGIN_COMPLETE");
                }
            }
            case "FULLNAME" -> {
                if (blank(b.get("firstName")) || blank(b.get("lastName"))) flowError(ex, "REQUIRED", "A full name is required");
                else flowStep(ex, "PIN");
            }
            case "PIN" -> {
                String pin = b.get("pin");
                if (pin == null || !pin.matches("\\d{4}")) {
                    flowError(ex, "PIN ERROR", "The PIN must have 4 digits");
                } else if (!signUp || !emailVerified || !phoneVerified || blank(b.get("firstName")) || blank(b.get("lastName"))) {
                    flowError(ex, "REQUIRED", "Verify the email and the phone number and enter a full name first");
                } else if (byEmail(email) != null) {
                    flowError(ex, "ACCOUNT EXISTS", "An account already uses this email; sign in instead");
                } else {
                    Map<String, String> f = new LinkedHashMap<>(b);
                    f.put("id", "thub-user-" + nextUser.getAndIncrement());
                    f.put("organization", "org-42");
                    Account account = new Account(f);
                    accounts.put(account.id, account);
                    flowSession(ex, account, "PROFILE_PICTURE");
                }
            }
            default -> flowError(ex, "UNKNOWN", "Unknown step " + mode + "/" + action);
        }
    }

    /** The provider's sign-in page: GET shows the form, POST signs in and goes back to redirect_uri. */
    private void providerSignIn(HttpExchange ex, String provider) throws IOException {
        // In this stub, any redirect_uri is accepted and no client_id is asked for. Google and
        // Facebook refuse an unknown client or a redirect_uri that isn't registered for it.
        Map<String, String> q = query(ex);
        if (ex.getRequestMethod().equals("POST")) {
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String redirect = q.get("redirect_uri");
        if (redirect == null) {
            VallenorServer.send(ex, 400, "text/plain", "redirect_uri missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Account account = byEmail(q.get("email"));
        if (!ex.getRequestMethod().equals("POST") || account == null || !String.valueOf(account.password).equals(q.get("password"))) {
            StringBuilder html = new StringBuilder("<html><body><h1>Sign in with ").append(provider).append("</h1>")
                    .append(ex.getRequestMethod().equals("POST") ? "<p>The email or password is incorrect</p>" : "")
                    .append("<form method=\"post\">");
            q.forEach((k, v) -> {
                if (!k.equals("email") && !k.equals("password")) {
                    html.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
                            .append(v.replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
                }
            });
            html.append("<input name=\"email\"><input name=\"password\" type=\"password\"><button>Continue</button></form></body></html>");
            VallenorServer.send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = provider + "-" + UUID.randomUUID();
        providerTokens.put(token, account.id);
        // This stub always puts access_token in the query, whatever response_type says. Under
        // OAuth 2.0, Google and Facebook return an authorization code in the query, or return the
        // token in the URL fragment when response_type=token.
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "access_token=" + token
                + (q.containsKey("state") ? "&state=" + enc(q.get("state")) : "");
        redirect(ex, location);
    }

    /** The apps service's landing page after a provider's sign-in: on to the app's deep link. */
    private void socialRedirect(HttpExchange ex, String provider) throws IOException {
        Map<String, String> q = query(ex);
        String state = q.getOrDefault("state", "");
        int dash = state.lastIndexOf('-');
        if (dash < 0 || q.get("access_token") == null) {
            VallenorServer.send(ex, 400, "text/plain", "state or access_token missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        redirect(ex, "examplelink-" + state.substring(0, dash) + "://" + provider + "-oauth?access_token="
                + enc(q.get("access_token")) + "&sync=" + enc(state.substring(dash + 1)));
    }

    private Account byEmail(String email) {
        if (email == null) return null;
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    /** The address of the challenge with this token when the code is its code, else null. */
    private String check(String token, String code) {
        Challenge c = token == null ? null : challenges.get(token);
        return c != null && c.code().equals(code) ? c.address() : null;
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private void send(String address, String code, String text) {
        codes.put(address, code);
        messages.put(address, text);
    }

    private String session(Account account) {
        return "{\"token\":" + q(newSession(account.id)) + ",\"user\":" + user(account) + "}";
    }

    private static String user(Account a) {
        return "{\"id\":" + q(a.id) + ",\"email\":" + q(a.email) + ",\"phone\":" + q(a.phone) + ",\"firstName\":"
                + q(a.firstName) + ",\"lastName\":" + q(a.lastName) + ",\"organizations\":" + (a.organization == null
                ? "[]" : "[{\"id\":" + q(a.organization) + ",\"owner\":" + a.owner + "}]") + "}";
    }

    private void flowSession(HttpExchange ex, Account account, String next) throws IOException {
        json(ex, 200, "{\"nextStep\":" + q(next) + ",\"sessionResponse\":" + session(account) + "}");
    }

    private static void flowStep(HttpExchange ex, String next) throws IOException {
        json(ex, 200, "{\"nextStep\":" + q(next) + "}");
    }

    private static void flowError(HttpExchange ex, String type, String message) throws IOException {
        json(ex, 400, "{\"error\":{\"messageType\":" + q(type) + ",\"message\":" + q(message) + "}}");
    }

    private static final Pattern JSON_FIELD =
            Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[\\d.]+|true|false))");

    /** The string, number and boolean members of a flat JSON object. */
    private static Map<String, String> fields(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Matcher m = JSON_FIELD.matcher(json); m.find(); ) {
            fields.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        }
        return fields;
    }

    private static Map<String, String> query(HttpExchange ex) {
        String raw = ex.getRequestURI().getRawQuery();
        return raw == null ? new LinkedHashMap<>() : form(raw);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        VallenorServer.send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
