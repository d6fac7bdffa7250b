/*
 * Stand-in (stubs/): a small working replacement of the app's REST backend, which can't be had.
 * JDK com.sun.net.httpserver + Gson, on the test class path only (not in the app). It serves every
 * endpoint the app builds under {base} = /yosport-api and {v1} = /yosport-api/v1, with the shapes
 * the app's model classes parse; its content comes from stubs/server/data.json.
 * Start alone: java -cp <test-classes>:<gson.jar> stubs.api.LocalApiServer [port]   (default 18080)
 * Billing calls answer unpaid unless a test sets the public field `paid`.
 */
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/** The local API server: {@link #start(int)}, {@link #stop()}, {@link #main(String[])}. */
public class LocalApiServer {
    public static final int PORT = 18080;
    static final int NOT_STARTED = 0, FINISHED = 2; // Match.PlayStatus values

    /** Test-only switch: when true, the billing calls (card, SMS, IAP, 3G/MPS) answer paid. */
    public volatile boolean paid;
    /** Test-only: the request headers of the last request to each path. */
    public final Map<String, com.sun.net.httpserver.Headers> lastHeaders = new java.util.concurrent.ConcurrentHashMap<>();
    /** Test-only: the query and form parameters of the last request to each path. */
    public final Map<String, Map<String, String>> lastParams = new java.util.concurrent.ConcurrentHashMap<>();

    private final String basicUser, basicPassword;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();   // access_token -> customerId, expiresAt
    private final Map<String, Long> smsTokens = new HashMap<>();      // SMS token -> customerId
    private final Map<String, Long> transIds = new HashMap<>();       // IAP trans_id -> customerId
    private JsonObject settings;
    private long nestedIds = 1000;                                     // ids of accounts and social links
    private HttpServer http;

    /** Basic credentials from the app's strings.xml (api_basic_auth_username/password). */
    public LocalApiServer() {
        this.basicUser = setting("api_basic_auth_username");
        this.basicPassword = setting("api_basic_auth_password");
        long now = System.currentTimeMillis();
        JsonObject data = JsonParser.parseString(read(find("stubs/server/data.json"))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(relativeDates(row, now).getAsJsonObject());
                db.put(e.getKey(), rows);
            }
        }
        settings = data.getAsJsonObject("settings");
        for (JsonObject m : table("matches")) if (num(m, "playStatus") == FINISHED) verifyVotes(m);
    }

    public synchronized LocalApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    /** Not synchronized: stopping waits for a request in flight, which needs the lock to finish. */
    public void stop() {
        HttpServer h = http;
        http = null;
        if (h != null) h.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new LocalApiServer().start(port);
        System.out.println("Local API server on http://127.0.0.1:" + port + "/yosport-api (v1: /yosport-api/v1)");
    }

    /** Test-only: ends a match with this score and settles its votes (points for the right outcome). */
    public synchronized void finishMatch(long matchId, int homeScore, int awayScore) {
        JsonObject m = byId("matches", matchId);
        m.addProperty("homeTeamScore", homeScore);
        m.addProperty("awayTeamScore", awayScore);
        m.addProperty("playStatus", FINISHED);
        verifyVotes(m);
    }

    /** Test-only: lists another version of the app in the app config (a newer code is an update). */
    public synchronized void listAppVersion(String versionCode, int updateType) {
        first(table("params"), "key", "app_config", null, 0).getAsJsonObject("value").getAsJsonArray("versions").add(json("packageName", "vn.privanor.yosport",
                "versionCode", versionCode, "versionName", versionCode + ".0", "updateType", updateType, "link", ""));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request: method, path, query and form parameters, and who sent it. */
    static final class Req {
        String method, path, bearer;
        final Map<String, String> params = new HashMap<>();
        final List<Long> ids = new ArrayList<>();
        JsonObject customer;
        HttpExchange ex;
    }

    /** An answer other than 200, carried up to the handler. */
    static final class Fail extends RuntimeException {
        final int code;
        final JsonElement body;
        Fail(int code, JsonElement body) { super(null, null, false, false); this.code = code; this.body = body; }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            lastHeaders.put(r.path, ex.getRequestHeaders());
            parse(ex.getRequestURI().getRawQuery(), r.params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.params);
            lastParams.put(r.path, r.params);
            if (r.path.matches("/yosport-api/img/[\\w.-]+\\.png")) {
                out = png(r.path);
                type = "image/png";
            } else {
                JsonElement body;
                synchronized (this) { body = route(r); }
                out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = gson.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = gson.toJson(envelope(500, String.valueOf(e), null, null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    // ---------------------------------------------------------------- router

    private JsonElement route(Req r) {
        if (!r.path.startsWith("/yosport-api/")) throw fail(404, "No such path");
        String p = r.path.substring("/yosport-api".length());
        boolean v1 = p.startsWith("/v1/");
        if (v1) p = p.substring(3);
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        if (p.startsWith("/payments/sms/check/")) {
            auth(r, false);
            return smsCheck(r, p.substring("/payments/sms/check/".length()));
        }
        Matcher m = Pattern.compile("/(\\d{1,18})(?=/|$)").matcher(p);
        while (m.find()) r.ids.add(Long.parseLong(m.group(1)));
        String key = r.method + (v1 ? " v1" : " ") + p.replaceAll("/\\d{1,18}(?=/|$)", "/#");
        auth(r, key.equals("POST /oauth/check_token") || key.equals("GET v1/devices/params")); // the app config is read before a stale token is checked
        switch (key) {
            // ---- OAuth (bare AuthToken / CheckToken)
            case "POST /oauth/token": return login(r);
            case "POST /oauth/check_token": return checkToken(r);
            case "POST /oauth/expire": case "POST v1/oauth/expire":
                tokens.remove(need(r, "token"));
                return ok(null);
            case "POST /3g/oauth/token": case "POST /mps3g/oauth/token": return login3g(r);
            case "POST /3g/sub":
                need(r, "msisdn");
                if (!paid) return json("status", 402, "message", "Thuê bao chưa thanh toán");
                grantPaid(subscriber(need(r, "msisdn")));
                return json("status", 200, "message", "OK");
            // ---- devices
            case "GET v1/pings": return ok("pong");
            case "GET v1/devices/logs": return ok(null);
            case "GET v1/devices/params": return appParam(r);
            case "POST v1/devices/token": return deviceToken(r);
            case "POST v1/devices/complaint": return complaint(r);
            // ---- customers
            case "GET v1/customers/token": return ok(customerTO(me(r)));
            case "GET v1/customers/#": {
                JsonObject c = customerByMsisdn(msisdn(String.valueOf(r.ids.get(0))));
                if (c == null) throw fail(404, "Customer not found");
                return ok(customerTO(c));
            }
            case "POST v1/customers/checkusername": {
                String u = need(r, "username").trim().toLowerCase();
                if (!u.matches("[a-z0-9_-]{3,}")) return ok(json("error", "CUST-003"));
                return ok(customerByUsername(u) != null ? json("error", "CUST-001") : json("error_description", "OK"));
            }
            case "POST v1/customers/register": return register(r);
            case "POST v1/customers/changepassword": {
                JsonObject c = me(r);
                if (!str(c, "password").equals(need(r, "old_password"))) return ok(json("error", "CUST-008"));
                String pw = need(r, "new_password");
                if (pw.length() < 4) return ok(json("error", "CUST-006"));
                c.addProperty("password", pw);
                return ok(currentToken(r));
            }
            case "POST v1/customers/updateprofile": {
                JsonObject c = me(r);
                copyParam(r, "email", c, "email");
                copyParam(r, "bod", c, "bod");
                copyParam(r, "mobile", c, "mobile");
                copyParam(r, "display_name", c, "displayName");
                return ok(currentToken(r));
            }
            case "POST v1/customers/loginfb": return loginFacebook(r);
            case "POST v1/customers/unlinkfb": {
                JsonObject c = me(r);
                long id = longParam(r, "id", -1);
                JsonArray social = c.getAsJsonArray("socialCustomers");
                for (int i = 0; social != null && i < social.size(); i++) {
                    if (num(social.get(i).getAsJsonObject(), "id") == id) {
                        social.remove(i);
                        return ok(currentToken(r));
                    }
                }
                return ok(json("error", "CUST-005"));
            }
            // ---- matches
            case "GET v1/matchs/live": {
                List<JsonObject> list = filter(table("matches"), r, "feature=feature", "matchId=id", "leagueId=leagueId", "seasonId=seasonId");
                list.sort(Comparator.comparingLong(x -> num(x, "playTime")));
                return page(r, list);
            }
            case "GET v1/matchs/#": {
                JsonObject match = byId("matches", r.ids.get(0)), c = r.customer;
                match.addProperty("viewCount", num(match, "viewCount") + 1);
                return ok(json("match", match, "liveLink", str(match, "liveLink"),
                        "likeMatch", c == null ? null : first(table("likeMatches"), "matchId", num(match, "id"), "customerId", num(c, "id")),
                        "matchVote", c == null ? null : matchVote(first(table("votes"), "matchId", num(match, "id"), "customerId", num(c, "id"))),
                        "matchVoteStatistics", voteStatistics(match), "matchVoteable", num(match, "playStatus") == NOT_STARTED));
            }
            case "GET v1/matchs/#/comments": {
                byId("matches", r.ids.get(0));
                List<JsonObject> list = where(table("comments"), "matchId", r.ids.get(0));
                list.sort(Comparator.comparingLong((JsonObject x) -> num(x, "createdTime")).reversed());
                return page(r, list);
            }
            case "POST v1/matchs/#/comments": {
                JsonObject c = me(r), match = byId("matches", r.ids.get(0));
                String text = need(r, "content").trim();
                if (text.isEmpty()) throw fail(400, "Empty comment");
                return ok(insert("comments", json("matchId", num(match, "id"), "customerId", num(c, "id"), "title", r.params.get("title"),
                        "authorDisplay", display(c), "content", text, "createdTime", System.currentTimeMillis())));
            }
            case "POST v1/matchs/#/likes": return ok(like(r, "matches", "likeMatches", "matchId"));
            case "POST v1/clips/#/likes": return ok(like(r, "clips", "likeClips", "clipId"));
            case "POST v1/matchs/#/votes": return vote(r);
            case "GET v1/matchs/votes/histories": {
                List<JsonObject> list = filter(where(table("votes"), "customerId", num(me(r), "id")), r, "voteVerified=voteVerified");
                list.sort(Comparator.comparingLong((JsonObject x) -> num(x, "createdTime")).reversed());
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject v : list) out.add(matchVote(v));
                return page(r, out);
            }
            case "GET v1/matchs/votes/points": {
                long sum = 0;
                for (JsonObject v : where(table("votes"), "customerId", num(me(r), "id"))) sum += num(v, "points");
                return ok(sum);
            }
            // ---- content
            case "GET v1/clips": return page(r, newestFirst(filter(table("clips"), r, "type=type", "leagueId=leagueId")));
            case "GET v1/clips/#": {
                JsonObject clip = byId("clips", r.ids.get(0));
                clip.addProperty("viewCount", num(clip, "viewCount") + 1);
                return ok(json("clip", clip, "likeClip", r.customer == null ? null
                        : first(table("likeClips"), "clipId", num(clip, "id"), "customerId", num(r.customer, "id"))));
            }
            case "GET v1/tivichannels": return page(r, new ArrayList<>(table("tivichannels")));
            case "GET v1/tivichannels/#": return ok(byId("tivichannels", r.ids.get(0)));
            case "GET v1/news": return page(r, newestFirst(filter(table("news"), r, "type=type", "leagueId=leagueId")));
            case "GET v1/news/#/related": {
                JsonObject n = byId("news", r.ids.get(0));
                List<JsonObject> list = newestFirst(where(table("news"), "type", num(n, "type")));
                list.remove(n);
                return page(r, list);
            }
            case "GET v1/leagues": return page(r, new ArrayList<>(table("leagues")));
            case "GET v1/seasons": return page(r, filter(table("seasons"), r, "leagueId=leagueId"));
            case "GET v1/standings": {
                need(r, "seasonId");
                List<JsonObject> list = filter(table("standings"), r, "seasonId=seasonId");
                list.sort(Comparator.comparingLong(x -> num(x, "rank")));
                return page(r, list);
            }
            case "GET v1/messages": return page(r, newestFirst(new ArrayList<>(table("messages"))));
            case "GET v1/messages/#": return ok(byId("messages", r.ids.get(0)));
            case "GET v1/messages/count": return ok(table("messages").size());
            // ---- gamification
            case "GET v1/gamification/scores": {
                List<JsonObject> list = newestFirst(where(table("scores"), "customerId", num(me(r), "id")));
                long total = 0;
                for (JsonObject s : list) total += num(s, "score");
                JsonObject pg = (JsonObject) page(r, list), info = pg.getAsJsonObject("pageInfo").deepCopy();
                info.add("content", pg.get("content"));
                return envelope(200, "OK", json("totalScores", total, "customerScoresPage", info), pg.getAsJsonObject("pageInfo"));
            }
            case "GET v1/gamification/leaderboards": return page(r, new ArrayList<>(table("leaderBoards")));
            case "GET v1/gamification/customerleaderboards/#": return page(r, leaderboard(byId("leaderBoards", r.ids.get(0))));
            case "POST v1/gamification/fbshare": return fbShare(r);
            case "POST v1/gamification/codeinvite": return codeInvite(r);
            // ---- billing: unpaid unless a test set `paid`
            case "GET v1/payments/sms/syntax": {
                need(r, "package");
                String token = Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 8).toUpperCase();
                smsTokens.put(token, num(payer(r), "id"));
                return ok(json("msgContent", str(settings, "smsKeyword") + " " + token, "toNumber", str(settings, "smsToNumber")));
            }
            case "POST v1/payments/card": {
                need(r, "sp"); need(r, "serial"); need(r, "pin");
                JsonObject c = payer(r);
                if (!paid) return ok(json("error", "CARD-001", "error_description", "Thẻ cào không hợp lệ"));
                grantPaid(c);
                return ok(issue(c));
            }
            case "GET v1/iap/android/gettransid": {
                need(r, "package"); need(r, "product_code");
                String id = UUID.randomUUID().toString().replace("-", "");
                transIds.put(id, num(payer(r), "id"));
                return ok(json("trans_id", id));
            }
            case "POST v1/iap/redeem_transaction": {
                Long cid = transIds.get(need(r, "trans_id"));
                if (cid == null) return ok(json("error", "IAP-002", "error_description", "Giao dịch không tồn tại"));
                if (!paid) return ok(json("error", "IAP-001", "error_description", "Giao dịch chưa được thanh toán"));
                transIds.remove(r.params.get("trans_id"));
                JsonObject c = byId("customers", cid);
                grantPaid(c);
                return ok(issue(c));
            }
            default: throw fail(404, "No such endpoint: " + key);
        }
    }

    // ---------------------------------------------------------------- auth and tokens

    /** Basic (the app's client credentials) or a Bearer token issued here; 401 with an AuthToken body otherwise. */
    private void auth(Req r, boolean open) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        h = h == null ? "" : h.trim();
        if (h.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair;
            try { pair = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8); }
            catch (IllegalArgumentException e) { pair = ""; }
            if (pair.equals(basicUser + ":" + basicPassword) || open) return;
            throw new Fail(401, json("error", "unauthorized", "error_description", "Bad client credentials"));
        }
        if (h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            String token = h.substring(7).trim();
            JsonObject t = tokens.get(token);
            if (t != null && num(t, "expiresAt") > System.currentTimeMillis()) {
                r.bearer = token;
                r.customer = byId("customers", num(t, "customerId"));
                return;
            }
            if (open) return;
            throw new Fail(401, json("error", "invalid_token", "error_description", "Invalid access token: " + token));
        }
        if (!open) throw new Fail(401, json("error", "unauthorized", "error_description", "Full authentication is required to access this resource"));
    }

    private JsonObject me(Req r) {
        if (r.customer == null) throw new Fail(401, json("error", "unauthorized", "error_description", "Customer login required"));
        return r.customer;
    }

    private JsonObject issue(JsonObject c) {
        String token = UUID.randomUUID().toString();
        long seconds = num(settings, "tokenSeconds");
        tokens.put(token, json("customerId", num(c, "id"), "expiresAt", System.currentTimeMillis() + seconds * 1000));
        c.addProperty("lastLoggedTime", System.currentTimeMillis());
        return json("access_token", token, "token_type", "bearer", "expires_in", seconds, "scope", "read write");
    }

    private JsonObject currentToken(Req r) {
        long left = (num(tokens.get(r.bearer), "expiresAt") - System.currentTimeMillis()) / 1000;
        return json("access_token", r.bearer, "token_type", "bearer", "expires_in", left, "scope", "read write");
    }

    private JsonObject login(Req r) {
        if (!"password".equals(r.params.get("grant_type")))
            throw new Fail(400, json("error", "unsupported_grant_type", "error_description", "Unsupported grant type"));
        String u = need(r, "username").trim(), pw = need(r, "password");
        JsonObject c = customerByUsername(u.toLowerCase());
        if (c == null && u.matches("\\+?\\d{9,13}")) c = customerByMsisdn(msisdn(u));
        if (c == null || pw.isEmpty() || !pw.equals(str(c, "password")))
            throw new Fail(400, json("error", "invalid_grant", "error_description", "Bad credentials"));
        return issue(c);
    }

    private JsonObject checkToken(Req r) {
        JsonObject t = tokens.get(r.params.getOrDefault("token", ""));
        if (t == null || num(t, "expiresAt") <= System.currentTimeMillis())
            throw new Fail(400, json("error", "invalid_token", "error_description", "Token was not recognised"));
        JsonObject c = byId("customers", num(t, "customerId"));
        return json("active", true, "exp", num(t, "expiresAt") / 1000, "client_id", basicUser,
                "user_name", c.has("username") ? str(c, "username") : str(c, "msisdn"));
    }

    /** 3G / MPS login by msisdn: a subscriber only once paid. */
    private JsonObject login3g(Req r) {
        String msisdn = msisdn(need(r, "msisdn"));
        if (msisdn.isEmpty()) throw new Fail(400, json("error", "invalid_request", "error_description", "Bad msisdn"));
        if (!paid) return json("error", "access_denied", "error_description", "Thuê bao chưa đăng ký dịch vụ");
        JsonObject c = subscriber(msisdn);
        grantPaid(c);
        return issue(c);
    }

    private JsonObject deviceToken(Req r) {
        String device = need(r, "deviceId"), app = need(r, "app");
        if (!md5(device + app + "YOUR_SIGN_SECRET").equalsIgnoreCase(need(r, "sign"))) throw fail(400, "Bad sign");
        return ok(issue(deviceCustomer(device)));
    }

    // ---------------------------------------------------------------- customers

    private JsonObject register(Req r) {
        String u = need(r, "username").trim().toLowerCase(), pw = need(r, "password");
        if (!u.matches("[a-z0-9_-]{3,}")) return ok(json("error", "CUST-003"));
        if (customerByUsername(u) != null) return ok(json("error", "CUST-001"));
        if (pw.length() < 4) return ok(json("error", "CUST-006"));
        String mobile = r.params.getOrDefault("mobile", "");
        JsonObject c = newCustomer(0, r.params.get("device_token"));
        c.addProperty("username", u);
        c.addProperty("password", pw);
        c.addProperty("hasUsername", 1);
        c.addProperty("displayName", r.params.getOrDefault("display_name", u));
        c.addProperty("email", r.params.get("email"));
        c.addProperty("bod", r.params.get("bod"));
        c.addProperty("mobile", mobile);
        if (!msisdn(mobile).isEmpty()) c.addProperty("msisdn", msisdn(mobile));
        return ok(issue(c));
    }

    private JsonObject loginFacebook(Req r) {
        String fbToken = r.params.getOrDefault("fb_token", ""), fbId = r.params.getOrDefault("fb_id", "");
        if (fbToken.isEmpty()) return ok(json("error", "CUST-004"));
        if (fbId.isEmpty()) return ok(json("error", "CUST-005"));
        JsonObject linked = null;
        for (JsonObject c : table("customers"))
            for (JsonElement s : arr(c, "socialCustomers"))
                if (num(s.getAsJsonObject(), "snId") == 1 && fbId.equals(str(s.getAsJsonObject(), "socialId"))) linked = c;
        JsonObject c = r.customer;
        if (c != null && linked != null && linked != c) return ok(json("error", "CUST-009"));
        if (c == null) c = linked != null ? linked : newCustomer(0, null);
        if (linked == null)
            arr(c, "socialCustomers").add(json("id", ++nestedIds, "snId", 1, "socialId", fbId, "socialUsername", "fb" + fbId));
        if (!c.has("displayName")) c.addProperty("displayName", "Facebook " + fbId);
        return ok(r.customer != null ? currentToken(r) : issue(c));
    }

    private JsonObject newCustomer(int type, String deviceId) {
        JsonObject c = json("type", type, "status", 1, "hasUsername", 0, "deviceId", deviceId, "lastChannel", 1,
                "shareCode", UUID.randomUUID().toString().substring(0, 6).toUpperCase(), "accounts", new JsonArray(), "socialCustomers", new JsonArray());
        if (type == 0) arr(c, "accounts").add(json("id", ++nestedIds, "accountType", 0, "status", 0, "openDate", System.currentTimeMillis()));
        return insert("customers", c);
    }

    private JsonObject deviceCustomer(String deviceId) {
        for (JsonObject c : table("customers"))
            if (deviceId.equals(str(c, "deviceId")) && !c.has("username") && !c.has("msisdn")) return c;
        JsonObject c = newCustomer(0, deviceId);
        c.addProperty("displayName", "Khách " + deviceId.substring(0, Math.min(6, deviceId.length())));
        return c;
    }

    private JsonObject subscriber(String msisdn) {
        JsonObject c = customerByMsisdn(msisdn);
        if (c == null) {
            c = newCustomer(1, null);
            c.addProperty("msisdn", msisdn);
        }
        return c;
    }

    /** Who pays: the logged-in customer, else the device that asks (device_token header). */
    private JsonObject payer(Req r) {
        if (r.customer != null) return r.customer;
        String device = r.ex.getRequestHeaders().getFirst("device_token");
        if (device == null || device.isEmpty()) device = r.params.get("deviceId");
        if (device == null || device.isEmpty()) throw fail(400, "No customer or device");
        return deviceCustomer(device);
    }

    /** Paid: a subscriber's VAS package, or the cash account of another customer, active for paidDays. */
    private void grantPaid(JsonObject c) {
        long now = System.currentTimeMillis(), end = now + num(settings, "paidDays") * 86400000L;
        if (num(c, "type") == 1) {
            c.add("subscriberVasPackage", json("vasPackageCode", "BD30", "status", "ACTIVE", "startDate", now, "endDate", end));
            return;
        }
        JsonObject cash = null;
        for (JsonElement a : arr(c, "accounts")) if (num(a.getAsJsonObject(), "accountType") == 0) cash = a.getAsJsonObject();
        if (cash == null) arr(c, "accounts").add(cash = json("id", ++nestedIds, "accountType", 0, "openDate", now));
        cash.addProperty("status", 1);
        cash.addProperty("expiredDate", end);
    }

    private JsonObject customerByUsername(String u) {
        for (JsonObject c : table("customers")) if (u.equalsIgnoreCase(str(c, "username"))) return c;
        return null;
    }

    private JsonObject customerByMsisdn(String msisdn) {
        for (JsonObject c : table("customers")) if (!msisdn.isEmpty() && msisdn.equals(str(c, "msisdn"))) return c;
        return null;
    }

    /** Customer as the app's CustomerTO (no password). */
    private JsonObject customerTO(JsonObject c) {
        JsonObject to = c.deepCopy();
        to.remove("password");
        return to;
    }

    private static String display(JsonObject c) {
        for (String k : new String[] {"displayName", "username", "msisdn"}) if (c.has(k) && !str(c, k).isEmpty()) return str(c, k);
        return "#" + num(c, "id");
    }

    /** 0912345678 / 912345678 / 84912345678 -> 84912345678; "" when not a number. */
    static String msisdn(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        if (d.startsWith("0")) d = "84" + d.substring(1);
        else if (!d.startsWith("84") && d.length() == 9) d = "84" + d;
        return d.length() < 10 ? "" : d;
    }

    // ---------------------------------------------------------------- matches, likes, votes

    private JsonObject like(Req r, String table, String likes, String idField) {
        JsonObject c = me(r), item = byId(table, r.ids.get(0));
        int like = (int) Math.signum(longParam(r, "like", 0));
        JsonObject l = first(table(likes), idField, num(item, "id"), "customerId", num(c, "id"));
        if (l == null) l = insert(likes, json(idField, num(item, "id"), "customerId", num(c, "id"), "msisdn", str(c, "msisdn")));
        l.addProperty("like", like);
        l.addProperty("createdTime", System.currentTimeMillis());
        int count = 0;
        for (JsonObject x : where(table(likes), idField, num(item, "id"))) if (num(x, "like") > 0) count++;
        item.addProperty("likeCount", count);
        return l;
    }

    private JsonObject vote(Req r) {
        JsonObject c = me(r), match = byId("matches", r.ids.get(0));
        long team = longParam(r, "teamId", -1);
        if (team != 0 && team != num(match, "homeTeam") && team != num(match, "awayTeam")) throw fail(400, "Bad teamId");
        if (num(match, "playStatus") != NOT_STARTED) throw fail(400, "Voting is closed for this match");
        if (first(table("votes"), "matchId", num(match, "id"), "customerId", num(c, "id")) != null) throw fail(400, "Already voted");
        long now = System.currentTimeMillis();
        return ok(matchVote(insert("votes", json("matchId", num(match, "id"), "customerId", num(c, "id"), "teamId", team,
                "msisdn", str(c, "msisdn"), "deviceToken", r.ex.getRequestHeaders().getFirst("device_token"),
                "createdTime", now, "modifiedTime", now, "voteVerified", false, "points", 0))));
    }

    private void verifyVotes(JsonObject match) {
        long home = num(match, "homeTeamScore"), away = num(match, "awayTeamScore");
        long winner = home > away ? num(match, "homeTeam") : away > home ? num(match, "awayTeam") : 0;
        for (JsonObject v : where(table("votes"), "matchId", num(match, "id"))) {
            if (v.has("voteVerified") && v.get("voteVerified").getAsBoolean()) continue;
            v.addProperty("voteVerified", true);
            v.addProperty("points", num(v, "teamId") == winner ? num(settings, "votePoints") : 0);
            v.addProperty("modifiedTime", System.currentTimeMillis());
        }
    }

    private JsonObject matchVote(JsonObject v) {
        if (v == null) return null;
        JsonObject mv = v.deepCopy();
        mv.add("match", byId("matches", num(v, "matchId")));
        if (!mv.has("voteVerified")) mv.addProperty("voteVerified", false);
        return mv;
    }

    /** [[homeTeam, votes], [0 (draw), votes], [awayTeam, votes]]. */
    private JsonArray voteStatistics(JsonObject match) {
        JsonArray rows = new JsonArray();
        List<JsonObject> votes = where(table("votes"), "matchId", num(match, "id"));
        for (long team : new long[] {num(match, "homeTeam"), 0, num(match, "awayTeam")}) {
            JsonArray row = new JsonArray();
            row.add(team);
            row.add(where(votes, "teamId", team).size());
            rows.add(row);
        }
        return rows;
    }

    private JsonObject complaint(Req r) {
        String message = need(r, "message");
        if (message.trim().isEmpty() || (r.params.getOrDefault("msisdn", "").isEmpty() && r.params.getOrDefault("email", "").isEmpty()))
            throw fail(400, "A message and an msisdn or e-mail are needed");
        byId("matches", longParam(r, "match_id", -1));
        JsonObject row = json("createdTime", System.currentTimeMillis());
        for (String k : new String[] {"msisdn", "device_os", "device_type", "link_report", "message", "match_id", "email", "error_type", "error_msg"})
            row.addProperty(k, r.params.get(k));
        return ok(insert("complaints", row));
    }

    // ---------------------------------------------------------------- gamification

    private JsonObject addScore(JsonObject c, String type, String description, long score) {
        return insert("scores", json("customerId", num(c, "id"), "type", type, "description", description, "score", score,
                "createdTime", System.currentTimeMillis()));
    }

    private JsonObject fbShare(Req r) {
        JsonObject c = me(r);
        String fbCode = need(r, "fb_code"), resource = need(r, "share_resource_id"), type = r.params.getOrDefault("share_resource_type", "").trim();
        if (fbCode.trim().isEmpty() || resource.trim().isEmpty()) throw fail(400, "fb_code and share_resource_id are needed");
        boolean again = first(table("linkShares"), "customerId", num(c, "id"), "resource", type + ":" + resource) != null;
        JsonObject share = insert("linkShares", json("customerId", num(c, "id"), "resource", type + ":" + resource, "fbCode", fbCode,
                "link", r.params.get("link"), "shareId", r.params.get("share_id"), "createdTime", System.currentTimeMillis()));
        long points = again ? 0 : num(settings, "fbSharePoints");
        if (points > 0) addScore(c, "share_fb", "Chia sẻ Facebook", points);
        return ok(json("scores", points, "linkShares", share));
    }

    private JsonObject codeInvite(Req r) {
        JsonObject c = me(r), owner = null;
        String code = need(r, "code").trim();
        for (JsonObject x : table("customers")) if (code.equalsIgnoreCase(str(x, "shareCode"))) owner = x;
        if (owner == null) throw fail(400, "Unknown code");
        if (owner == c) throw fail(400, "This is your own code");
        if (first(table("codeShares"), "customerId", num(c, "id"), null, 0) != null) throw fail(400, "A code was already redeemed");
        long mine = num(settings, "inviteePoints");
        addScore(c, "share_code", "Nhập mã " + str(owner, "shareCode"), mine);
        addScore(owner, "share_code", "Bạn bè nhập mã " + str(owner, "shareCode"), num(settings, "inviterPoints"));
        JsonObject share = insert("codeShares", json("code", str(owner, "shareCode"), "customerId", num(c, "id"),
                "ownerCustomerId", num(owner, "id"), "createdTime", System.currentTimeMillis()));
        return ok(json("codeShares", share, "scores", mine));
    }

    /** Ranking by the scores earned within the board's days (0 = all time). */
    private List<JsonObject> leaderboard(JsonObject board) {
        long days = num(board, "days"), since = days == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - days * 86400000L;
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (JsonObject s : table("scores"))
            if (num(s, "createdTime") >= since) sums.merge(num(s, "customerId"), num(s, "score"), Long::sum);
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<Long, Long> e : sums.entrySet())
            if (e.getValue() > 0) rows.add(json("id", num(board, "id") * 1000000 + e.getKey(), "leaderBoardId", num(board, "id"),
                    "customer", customerTO(byId("customers", e.getKey())), "scores", e.getValue()));
        rows.sort(Comparator.comparingLong((JsonObject x) -> num(x, "scores")).reversed()
                .thenComparingLong(x -> num(x.getAsJsonObject("customer"), "id")));
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("rank", i + 1);
        return rows;
    }

    private JsonObject appParam(Req r) {
        String ns = need(r, "namespace"), key = need(r, "key");
        for (JsonObject p : table("params")) {
            if (ns.equalsIgnoreCase(str(p, "namespace")) && key.equalsIgnoreCase(str(p, "key")))
                return ok(json("id", num(p, "id"), "key", str(p, "key"), "value", gson.toJson(p.get("value")),
                        "className", str(p, "className")));
        }
        throw fail(404, "No such parameter");
    }

    private JsonObject smsCheck(Req r, String token) {
        Long cid = smsTokens.get(token);
        if (cid == null) return ok(json("error", "SMS-003", "error_description", "Token not found"));
        if (!paid) return ok(json("error", "SMS-004", "error_description", "SMS not received"));
        smsTokens.remove(token);
        JsonObject c = byId("customers", cid);
        grantPaid(c);
        return ok(issue(c));
    }

    // ---------------------------------------------------------------- JSON and table helpers

    private JsonObject json(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            obj.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        return obj;
    }

    private JsonObject ok(Object content) {
        return envelope(200, "OK", content, null);
    }

    private JsonObject envelope(int status, String message, Object content, JsonObject pageInfo) {
        return json("status", status, "message", message, "content", content, "pageInfo", pageInfo);
    }

    private Fail fail(int status, String message) {
        return new Fail(status, envelope(status, message, null, null));
    }

    /** One page of the list: page (from 0) and size from the request, all items when size is absent. */
    private JsonElement page(Req r, List<JsonObject> items) {
        int n = items.size(), size = (int) longParam(r, "size", Math.max(n, 1)), number = (int) longParam(r, "page", 0);
        if (size < 1 || number < 0) throw fail(400, "Bad page or size");
        int totalPages = (n + size - 1) / size;
        JsonArray content = new JsonArray();
        for (long i = (long) number * size; i < Math.min(n, (number + 1L) * size); i++) content.add(items.get((int) i));
        return envelope(200, "OK", content, json("number", number, "size", size, "totalElements", n, "totalPages", totalPages,
                "last", number >= totalPages - 1));
    }

    /** Keeps the rows whose field equals each request parameter given ("param=field"); a bad value is a 400. */
    private List<JsonObject> filter(List<JsonObject> rows, Req r, String... pairs) {
        List<JsonObject> out = new ArrayList<>(rows);
        for (String pair : pairs) {
            String param = pair.substring(0, pair.indexOf('=')), field = pair.substring(pair.indexOf('=') + 1);
            String v = r.params.get(param);
            if (v == null || v.isEmpty()) continue;
            if (field.equals("voteVerified")) {
                if (!v.equals("true") && !v.equals("false")) throw fail(400, "Bad " + param);
                out.removeIf(x -> (x.has(field) && x.get(field).getAsBoolean()) != Boolean.parseBoolean(v));
            } else {
                long want = longParam(r, param, 0);
                out.removeIf(x -> num(x, field) != want);
            }
        }
        return out;
    }

    private List<JsonObject> table(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private JsonObject byId(String table, long id) {
        JsonObject row = first(table(table), "id", id, null, 0);
        if (row == null) throw fail(404, "Not found: " + table + " " + id);
        return row;
    }

    private static List<JsonObject> where(List<JsonObject> rows, String field, long value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : rows) if (num(x, field) == value) out.add(x);
        return out;
    }

    private static JsonObject first(List<JsonObject> rows, String f1, Object v1, String f2, Object v2) {
        for (JsonObject x : rows) {
            if (same(x, f1, v1) && (f2 == null || same(x, f2, v2))) return x;
        }
        return null;
    }

    private static boolean same(JsonObject x, String field, Object v) {
        return v instanceof Number ? num(x, field) == ((Number) v).longValue() : String.valueOf(v).equals(str(x, field));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject x) -> num(x, "createdTime")).reversed());
        return rows;
    }

    private JsonObject insert(String table, JsonObject row) {
        row.addProperty("id", newId(table));
        table(table).add(row);
        return row;
    }

    private long newId(String table) {
        long max = 0;
        for (JsonObject x : table(table)) max = Math.max(max, num(x, "id"));
        return max + 1;
    }

    private static JsonArray arr(JsonObject x, String k) {
        if (!x.has(k) || !x.get(k).isJsonArray()) x.add(k, new JsonArray());
        return x.getAsJsonArray(k);
    }

    static long num(JsonObject x, String k) {
        JsonElement e = x == null ? null : x.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : e.getAsLong();
    }

    static String str(JsonObject x, String k) {
        JsonElement e = x == null ? null : x.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String need(Req r, String k) {
        String v = r.params.get(k);
        if (v == null) throw fail(400, "Missing parameter " + k);
        return v;
    }

    private long longParam(Req r, String k, long def) {
        String v = r.params.get(k);
        if (v == null || v.isEmpty()) return def;
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw fail(400, "Bad number " + k + "=" + v); }
    }

    private static void copyParam(Req r, String param, JsonObject c, String field) {
        if (r.params.containsKey(param)) c.addProperty(field, r.params.get(param));
    }

    /** "now", "now-3d", "now+90m" (m, h, d) become epoch milliseconds. */
    private static JsonElement relativeDates(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(relativeDates(x.getValue(), now));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, relativeDates(a.get(i), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = Pattern.compile("now(?:([+-]\\d+)([mhd]))?").matcher(e.getAsString());
            if (m.matches()) {
                long unit = m.group(2) == null ? 0 : m.group(2).equals("m") ? 60000L : m.group(2).equals("h") ? 3600000L : 86400000L;
                return new JsonPrimitive(now + (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * unit));
            }
        }
        return e;
    }

    /** A plain square placeholder image whose colour follows its name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- files

    /** A project file, looked up from the working directory upwards (Maven runs in the project dir). */
    private static File find(String relative) {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, relative);
            if (f.isFile()) return f;
        }
        return new File(relative);
    }

    private static String read(File f) {
        try { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }
        catch (IOException e) { throw new IllegalStateException("Cannot read " + f, e); }
    }

    /** A string of the app's src/main/res/values/strings.xml. */
    static String setting(String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>")
                .matcher(read(find("src/main/res/values/strings.xml")));
        if (!m.find()) throw new IllegalStateException("No string " + name + " in strings.xml");
        return m.group(1).trim();
    }
}
