/*
 * Imitates the mini-game API server inside the test process: it serves HTTP on the loopback
 * address at a port the system picks, and keeps every archive, score, session, review and scope
 * answer in memory, so they are gone once the server stops. Each request goes through handle,
 * which takes the caller from the Authorization header, passes the path to route, and wraps the
 * result or refusal in the {success, now, data} envelope. The exception is /files/, which is
 * served as raw bytes.
 */
package com.taptap.lite.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the mini-game API server (the open APIs' cloud save archives, leaderboards,
 * achievements, login sessions and analytics ids, the players' profiles, reviews and share templates, the rooms of
 * online battle: BattleRooms, and the launcher's requests: which users may run a game's developer
 * build, a game's runtime start data, and the game packages it hands out under /files/). It
 * listens on 127.0.0.1 at an ephemeral port and
 * keeps everything in memory. Tests start it; useAsBase() points the net kit's base address
 * setting (TapHttp.BASE_URL_SETTING) and the native stand-ins at it.
 *
 * Answers use the server's envelope {success, now, data}; a failure's data is {code, msg, error}.
 * The caller is the user named by the id of its "Authorization: MAC id=..." header: a request
 * without one is refused.
 */
public final class MiniGameServer {

    public static final String BASE_URL_SETTING = "lite.games.base";

    /** The relation API's refusal of a friend list the player has not consented to. */
    private static final int FRIEND_LIST_NEED_CONSENT = 1100019;
    private static final Pattern MAC_ID = Pattern.compile("MAC\\s+id=\"([^\"]+)\"");
    /** The signed request's ext: the mini-game it is made for. */
    private static final Pattern MAC_EXT = Pattern.compile("ext=\"([^\"]+)\"");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mini-game-server");
        thread.setDaemon(true);
        return thread;
    });
    private final BattleRooms battle = new BattleRooms();
    private final String baseUrl;

    /** Archives by user and mini-game, each uuid to its record. */
    private final Map<String, Map<String, Archive>> archives = new HashMap<>();
    /** Best score of each user by leaderboard id. */
    private final Map<String, Map<String, Long>> scores = new HashMap<>();
    /** Steps of each user by achievement id. */
    private final Map<String, Map<String, Long>> achievementSteps = new HashMap<>();

    /** The users who may run each mini-game's developer build. */
    private final Map<String, List<String>> developers = new HashMap<>();
    /** Runtime start data (the data of /runtime/v2/start) of each published mini-game. */
    private final Map<String, JsonObject> startData = new HashMap<>();
    /** Files served as they are under /files/ (game packages). */
    private final Map<String, byte[]> files = new HashMap<>();

    /** Steps an achievement needs when it is not given (an achievement unlocked in one go). */
    private final Map<String, Long> achievementTotals = new HashMap<>();
    /** The session code of each user by mini-game (a login makes one, delete-session ends it). */
    private final Map<String, Map<String, String>> sessions = new HashMap<>();
    /** Reviews of each user by mini-game. */
    private final Map<String, Map<String, JsonObject>> reviews = new HashMap<>();
    /** Games whose page takes no ratings (the developer turned them off). */
    private final java.util.Set<String> ratingDisabled = new java.util.HashSet<>();
    private long nextReviewId = 1;
    /** Share template contents by template code. */
    private final Map<String, String> shareTemplates = new HashMap<>();
    /** Each user's friends, in the order they became friends (a friendship is mutual). */
    private final Map<String, List<String>> friends = new HashMap<>();
    /** Each user's profile as the player keeps it with the account service: nickname and avatar address. */
    private final Map<String, String[]> profiles = new HashMap<>();

    private MiniGameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        // Battle players wait on their events (poll), so each exchange gets its own thread.
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static MiniGameServer start() throws IOException {
        return new MiniGameServer();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Points the games' clients (the net kit and the native stand-ins) at this server. */
    public MiniGameServer useAsBase() {
        System.setProperty(BASE_URL_SETTING, baseUrl);
        return this;
    }

    /** Publishes a share template (the developer's console keeps them by code). */
    public synchronized void defineShareTemplate(String templateCode, String contents) {
        shareTemplates.put(templateCode, contents);
    }

    /** Makes two users friends (as the relation service keeps them). */
    public synchronized void befriend(String user, String other) {
        friends.computeIfAbsent(user, k -> new ArrayList<>()).add(other);
        friends.computeIfAbsent(other, k -> new ArrayList<>()).add(user);
    }

    /** Keeps a user's profile (the account service's nickname and avatar of the player). */
    public synchronized void setProfile(String user, String nickName, String avatarUrl) {
        profiles.put(user, new String[] {nickName, avatarUrl});
    }

    /** Turns ratings off for a mini-game, as its developer can. */
    public synchronized void disableRatings(String miniApp) {
        ratingDisabled.add(miniApp);
    }

    /** The reviews a user has posted, by mini-game. */
    public synchronized Map<String, JsonObject> reviewsOf(String user) {
        return new HashMap<>(reviews.getOrDefault(user, new HashMap<>()));
    }

    /** Sets how many steps unlock an incremental achievement. */
    public synchronized void defineAchievement(String achievementId, long totalSteps) {
        achievementTotals.put(achievementId, totalSteps);
    }

    /** Lets a user run the developer build of a mini-game. */
    public synchronized void addDeveloper(String miniAppId, String userId) {
        developers.computeIfAbsent(miniAppId, k -> new ArrayList<>()).add(userId);
    }

    /**
     * Publishes a mini-game: the runtime start data the server answers for it (its "privacy": the
     * game's privacy terms; its "scopes": each scope the game declares, {scope, reason}).
     */
    public synchronized void publish(String miniAppId, JsonObject data) {
        startData.put(miniAppId, data);
    }

    /** Serves bytes under /files/name; returns their address. */
    public synchronized String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return baseUrl + "/files/" + name;
    }

    public void stop() {
        if (baseUrl.equals(System.getProperty(BASE_URL_SETTING))) {
            System.clearProperty(BASE_URL_SETTING);
        }
        server.stop(0);
        battle.stop();
        executor.shutdownNow();
    }

    private static final class Archive {
        String uuid;
        String fileId;
        JsonObject metadata;
        byte[] data;
        byte[] cover;
        long createdTime;
        long modifiedTime;
    }

    /** A refusal: its HTTP status and the error's code and message. */
    static final class Refusal extends Exception {
        final int status;
        final int code;

        Refusal(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/files/")) {
            serveFile(exchange);
            return;
        }
        JsonElement data;
        int status = 200;
        boolean success = true;
        try {
            String user = user(exchange);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher ext = MAC_EXT.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            if (ext.find() && !ext.group(1).isEmpty()) {
                query.putIfAbsent("miniappId", ext.group(1));
            }
            byte[] body = readAll(exchange.getRequestBody());
            data = route(exchange.getRequestURI().getPath(), user, query, body, exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("code", refusal.code);
            error.addProperty("msg", refusal.getMessage());
            error.addProperty("error", refusal.status == 401 ? "unauthorized" : refusal.status == 404 ? "not_found" : "invalid_request");
            data = error;
            status = refusal.status;
            success = false;
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", -1);
            error.addProperty("msg", String.valueOf(e.getMessage()));
            error.addProperty("error", "invalid_request");
            data = error;
            status = 400;
            success = false;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", success);
        envelope.addProperty("now", System.currentTimeMillis() / 1000);
        envelope.add("data", data);
        byte[] out = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonElement route(String path, String user, Map<String, String> query, byte[] body, String authorization) throws Refusal {
        switch (path) {
            case "/cloudsave/v1/list":
                return listArchives(user, miniApp(query));
            case "/cloudsave/v1/create":
                return writeArchive(user, miniApp(query), null, json(body));
            case "/cloudsave/v1/update":
                return writeArchive(user, miniApp(query), required(query, "uuid"), json(body));
            case "/cloudsave/v1/delete":
                return deleteArchive(user, miniApp(query), required(query, "uuid"));
            case "/cloudsave/v1/data":
                return readArchive(user, miniApp(query), required(query, "uuid"), required(query, "fileId"), false);
            case "/cloudsave/v1/cover":
                return readArchive(user, miniApp(query), required(query, "uuid"), required(query, "fileId"), true);
            case "/leaderboard/v1/submit-scores":
                return submitScores(user, json(body));
            // A friend board holds the user and the user's friends.
            case "/leaderboard/v1/top-scores":
            case "/leaderboard/v1/friend-scores":
                return topScores(path.contains("friend") ? user : null, required(query, "leaderboardId"), query.get("continuationToken"), parseInt(query.get("limit"), 20));
            case "/leaderboard/v1/user-centered-top-scores":
            case "/leaderboard/v1/user-centered-friend-scores":
                return userCenteredScores(user, path.contains("friend"), required(query, "leaderboardId"), parseInt(query.get("limit"), 10));
            case "/leaderboard/v1/my-top-score":
            case "/leaderboard/v1/my-friend-score":
                return myScore(user, path.contains("friend"), required(query, "leaderboardId"));
            case "/leaderboard/v1/get-url":
                return leaderboardUrl(required(query, "leaderboardId"), query.getOrDefault("collection", "public"));
            case "/achievement/v1/unlock":
                return achievement(user, json(body), true);
            case "/achievement/v1/increment":
                return achievement(user, json(body), false);
            case "/identity/v1/info":
            case "/mi/identity/v1/info":
                return identity(user, miniApp(query));
            case "/auth/v1/check-is-develop":
                return checkIsDevelop(user, signedMiniApp(authorization));
            case "/runtime/v2/start":
                return runtimeStart(query.containsKey("miniappId") ? query.get("miniappId") : signedMiniApp(authorization), user, startType(query, body));
            case "/runtime/v1/load-subpackage":
                return subpackage(miniApp(query), required(query, "name"));
            case "/auth/v1/login":
                return login(user, miniApp(query));
            case "/auth/v1/check-session":
                return checkSession(user, miniApp(query));
            case "/auth/v1/delete-session":
                return deleteSession(user, miniApp(query));
            case "/auth/v1/update-scope":
                return updateScope(user, miniApp(query), json(body));
            case "/auth/v1/setting":
                return setting(user, miniApp(query));
            case "/review/v1/actions":
                return reviewActions(user, miniApp(query));
            case "/review/v1/create-editor-data":
                return reviewEditorData(user, miniApp(query));
            case "/review/v1/create":
                return createReview(user, miniApp(query), json(body));
            case "/user/v1/info":
                return userInfo(user);
            case "/relation/v1/friend-list":
                return friendList(user, query.get("appId"), query.get("pageToken"), parseInt(query.get("limit"), 20));
            case "/share/v1/template-info":
                return shareTemplate(required(query, "templateCode"));
            default:
                if (path.startsWith("/battle/v1/")) {
                    return battle.handle(path.substring("/battle/v1/".length()), user, json(body));
                }
                throw new Refusal(404, 404, "no such api: " + path);
        }
    }

    // ---- user ----

    /** The signed-in player's own profile; a player the account service has no profile of is not found. */
    private synchronized JsonElement userInfo(String user) throws Refusal {
        String[] profile = profiles.get(user);
        if (profile == null) {
            throw new Refusal(404, 404, "no profile");
        }
        JsonObject info = new JsonObject();
        info.addProperty("nickName", profile[0]);
        info.addProperty("avatarUrl", profile[1]);
        JsonObject data = new JsonObject();
        data.add("userInfo", info);
        return data;
    }

    // ---- relation ----

    /**
     * A page of the user's friends; pageToken is the index the page starts at. Only for a game
     * (its Tap app id, appId) that the player let see them: scope.tapFriendList granted to the
     * mini-game whose start data names that Tap app id; else 1100019, consent needed.
     */
    private synchronized JsonElement friendList(String user, String tapAppId, String pageToken, int limit) throws Refusal {
        String miniApp = null;
        for (Map.Entry<String, JsonObject> game : startData.entrySet()) {
            JsonObject miniapp = game.getValue().getAsJsonObject("miniapp");
            if (miniapp != null && miniapp.has("appId") && miniapp.get("appId").getAsString().equals(tapAppId)) {
                miniApp = game.getKey();
            }
        }
        if (!Integer.valueOf(1).equals(scopes.getOrDefault(user + "/" + miniApp, new HashMap<>()).get("scope.tapFriendList"))) {
            throw new Refusal(403, FRIEND_LIST_NEED_CONSENT, "the player has not let this game see their friends");
        }
        List<String> all = friends.getOrDefault(user, new ArrayList<>());
        int from = Math.min(parseInt(pageToken, 0), all.size());
        int to = Math.min(from + Math.max(limit, 1), all.size());
        JsonArray list = new JsonArray();
        for (String friend : all.subList(from, to)) {
            JsonObject item = new JsonObject();
            item.addProperty("userId", friend);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("nextPageToken", to < all.size() ? String.valueOf(to) : null);
        return data;
    }

    // ---- launcher ----

    private synchronized void serveFile(HttpExchange exchange) throws IOException {
        byte[] bytes = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    private synchronized JsonElement checkIsDevelop(String user, String miniAppId) {
        List<String> users = developers.get(miniAppId);
        JsonObject data = new JsonObject();
        data.addProperty("isDevelop", users != null && users.contains(user));
        return data;
    }

    private synchronized JsonElement runtimeStart(String miniAppId, String user, String type) throws Refusal {
        JsonObject data = startData.get(miniAppId);
        if (data == null) {
            throw new Refusal(404, 1100016, "mini app not found: " + miniAppId);
        }
        // A developer build ("develop", or "local" for debug) starts only for the game's developers
        if (("develop".equals(type) || "local".equals(type))
                && !developers.getOrDefault(miniAppId, new ArrayList<>()).contains(user)) {
            throw new Refusal(403, 403, "not a developer of mini app " + miniAppId);
        }
        return data.deepCopy();
    }

    /** A subpackage of a published mini-game by name (its start data's "subpackages"): where to fetch it, where it unpacks. */
    private synchronized JsonElement subpackage(String miniAppId, String name) throws Refusal {
        JsonObject data = startData.get(miniAppId);
        if (data != null && data.has("subpackages")) {
            for (JsonElement sub : data.getAsJsonArray("subpackages")) {
                if (name.equals(sub.getAsJsonObject().get("name").getAsString())) {
                    return sub.deepCopy();
                }
            }
        }
        throw new Refusal(404, 404, "no subpackage " + name + " of mini app " + miniAppId);
    }

    /** The build a runtime start asks for: its "type", in the query (GET) or the JSON body (POST). */
    private static String startType(Map<String, String> query, byte[] body) {
        if (query.containsKey("type") || body.length == 0) {
            return query.get("type");
        }
        JsonElement type = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("type");
        return type == null || type.isJsonNull() ? null : type.getAsString();
    }

    /** The mini-game a request is signed for: the ext of its MAC authorization. */
    private static String signedMiniApp(String authorization) throws Refusal {
        Matcher matcher = MAC_EXT.matcher(authorization == null ? "" : authorization);
        if (!matcher.find()) {
            throw new Refusal(400, 400, "the request names no mini app");
        }
        return matcher.group(1);
    }

    // ---- auth ----

    /** A signed-in user's login to a mini-game: a new session code each time. */
    private synchronized JsonElement login(String user, String miniApp) {
        String code = UUID.randomUUID().toString().replace("-", "");
        sessions.computeIfAbsent(user, key -> new HashMap<>()).put(miniApp, code);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("appName", "");
        data.addProperty("appIconUrl", "");
        data.add("scopeList", new JsonArray());
        data.addProperty("state", "");
        return data;
    }

    private synchronized JsonElement checkSession(String user, String miniApp) throws Refusal {
        if (!sessions.getOrDefault(user, new HashMap<>()).containsKey(miniApp)) {
            throw new Refusal(401, 401, "session expired");
        }
        return new JsonObject();
    }

    private synchronized JsonElement deleteSession(String user, String miniApp) {
        Map<String, String> mine = sessions.get(user);
        if (mine != null) {
            mine.remove(miniApp);
        }
        return new JsonObject();
    }

    /** The player's scope answers per mini-game (1 granted, 2 refused), as the game sent them up. */
    private final Map<String, Map<String, Integer>> scopes = new HashMap<>();

    private synchronized JsonElement updateScope(String user, String miniApp, JsonObject body) {
        scopes.computeIfAbsent(user + "/" + miniApp, key -> new LinkedHashMap<>())
                .put(body.get("scope").getAsString(), body.get("status").getAsInt());
        return new JsonObject();
    }

    private synchronized JsonElement setting(String user, String miniApp) {
        // Each scope the game declares, with its reason, as the developer published them with the
        // game ("scopes"): one the player has not answered is 0 (not yet asked); then the answers.
        Map<String, JsonObject> items = new LinkedHashMap<>();
        JsonObject published = startData.get(miniApp);
        if (published != null && published.has("scopes")) {
            for (JsonElement declared : published.getAsJsonArray("scopes")) {
                JsonObject item = declared.getAsJsonObject().deepCopy();
                item.addProperty("status", 0);
                items.put(item.get("scope").getAsString(), item);
            }
        }
        scopes.getOrDefault(user + "/" + miniApp, new HashMap<>()).forEach((scope, status) -> {
            JsonObject item = items.computeIfAbsent(scope, key -> new JsonObject());
            item.addProperty("scope", scope);
            item.addProperty("status", status);
        });
        JsonArray list = new JsonArray();
        items.values().forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("scopes", list);
        // The game's privacy terms, as the developer published them with the game.
        if (published != null && published.has("privacy")) {
            data.add("privacy", published.get("privacy").deepCopy());
        }
        return data;
    }

    /** The player's ids for analytics: one per user and mini-game (openid), one per user (unionid). */
    private static JsonElement identity(String user, String miniApp) {
        JsonObject data = new JsonObject();
        data.addProperty("openid", UUID.nameUUIDFromBytes((user + "|" + miniApp).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        data.addProperty("unionid", UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        return data;
    }

    // ---- review ----

    private static final int REVIEW_RATING_DISABLED = 1100006;
    private static final int REVIEW_ALREADY_EXISTS = 1100007;

    /** Whether the user may still write a review of the game (one each). */
    private synchronized JsonElement reviewActions(String user, String miniApp) throws Refusal {
        if (ratingDisabled.contains(miniApp)) {
            throw new Refusal(403, REVIEW_RATING_DISABLED, "review rating disable");
        }
        JsonObject actions = new JsonObject();
        actions.addProperty("create", !reviews.getOrDefault(user, new HashMap<>()).containsKey(miniApp));
        JsonObject data = new JsonObject();
        data.add("actions", actions);
        return data;
    }

    private synchronized JsonElement reviewEditorData(String user, String miniApp) {
        JsonObject userApp = new JsonObject();
        userApp.addProperty("identification", miniApp);
        userApp.addProperty("spent", 0);
        JsonObject data = new JsonObject();
        data.add("userApp", userApp);
        data.addProperty("currentDeviceName", "Android");
        return data;
    }

    private synchronized JsonElement createReview(String user, String miniApp, JsonObject body) throws Refusal {
        if (ratingDisabled.contains(miniApp)) {
            throw new Refusal(403, REVIEW_RATING_DISABLED, "review rating disable");
        }
        Map<String, JsonObject> mine = reviews.computeIfAbsent(user, key -> new HashMap<>());
        if (mine.containsKey(miniApp)) {
            throw new Refusal(400, REVIEW_ALREADY_EXISTS, "review already exists");
        }
        int score = body.has("score") ? body.get("score").getAsInt() : 0;
        if (score < 1 || score > 5) {
            throw new Refusal(400, 400, "score must be 1 to 5");
        }
        String text = body.has("contents") ? body.get("contents").getAsString() : "";
        JsonObject contents = new JsonObject();
        contents.addProperty("rawText", text);
        contents.addProperty("text", text);
        JsonObject review = new JsonObject();
        review.add("contents", contents);
        review.addProperty("hiddenSpent", body.has("hiddenSpent") && body.get("hiddenSpent").getAsBoolean());
        review.addProperty("id", nextReviewId++);
        review.addProperty("playedSpent", body.has("spent") ? body.get("spent").getAsLong() : 0);
        review.addProperty("score", score);
        mine.put(miniApp, review);
        JsonObject data = new JsonObject();
        data.addProperty("device", body.has("device") ? body.get("device").getAsString() : "");
        data.addProperty("idStr", String.valueOf(review.get("id").getAsLong()));
        data.add("review", review);
        return data;
    }

    // ---- share ----

    private synchronized JsonElement shareTemplate(String templateCode) throws Refusal {
        String contents = shareTemplates.get(templateCode);
        if (contents == null) {
            throw new Refusal(404, 404, "no such template: " + templateCode);
        }
        JsonObject data = new JsonObject();
        data.addProperty("contents", contents);
        return data;
    }

    // ---- cloud save ----

    private synchronized JsonElement listArchives(String user, String miniApp) {
        JsonArray saves = new JsonArray();
        List<Archive> list = new ArrayList<>(archivesOf(user, miniApp).values());
        list.sort(Comparator.comparingLong((Archive a) -> a.modifiedTime).reversed());
        for (Archive archive : list) {
            saves.add(detail(archive));
        }
        JsonObject data = new JsonObject();
        data.add("saves", saves);
        return data;
    }

    private synchronized JsonElement writeArchive(String user, String miniApp, String uuid, JsonObject body) throws Refusal {
        Map<String, Archive> mine = archivesOf(user, miniApp);
        Archive archive;
        if (uuid == null) {
            archive = new Archive();
            archive.uuid = UUID.randomUUID().toString();
            archive.createdTime = System.currentTimeMillis() / 1000;
        } else {
            archive = mine.get(uuid);
            if (archive == null) {
                throw new Refusal(404, 400002, "指定的存档不存在");
            }
        }
        JsonObject metadata = body.has("metadata") && body.get("metadata").isJsonObject() ? body.getAsJsonObject("metadata") : new JsonObject();
        if (!metadata.has("name") || metadata.get("name").isJsonNull() || metadata.get("name").getAsString().isEmpty()) {
            throw new Refusal(400, 400009, "存档名称不合法");
        }
        byte[] data = decode(body.get("data"));
        if (data == null || data.length == 0) {
            throw new Refusal(400, 400000, "非法的存档文件/封面大小");
        }
        archive.metadata = metadata;
        archive.data = data;
        archive.cover = decode(body.get("cover"));
        archive.fileId = UUID.randomUUID().toString().replace("-", "");
        archive.modifiedTime = System.currentTimeMillis() / 1000;
        mine.put(archive.uuid, archive);
        JsonObject result = new JsonObject();
        result.addProperty("uuid", archive.uuid);
        result.addProperty("fileId", archive.fileId);
        return result;
    }

    private synchronized JsonElement deleteArchive(String user, String miniApp, String uuid) throws Refusal {
        if (archivesOf(user, miniApp).remove(uuid) == null) {
            throw new Refusal(404, 400002, "指定的存档不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("uuid", uuid);
        return result;
    }

    private synchronized JsonElement readArchive(String user, String miniApp, String uuid, String fileId, boolean cover) throws Refusal {
        Archive archive = archivesOf(user, miniApp).get(uuid);
        if (archive == null || !archive.fileId.equals(fileId) || (cover && archive.cover == null)) {
            throw new Refusal(404, 400002, "指定的存档不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("content", Base64.getEncoder().encodeToString(cover ? archive.cover : archive.data));
        return result;
    }

    private Map<String, Archive> archivesOf(String user, String miniApp) {
        return archives.computeIfAbsent(user + "\n" + miniApp, key -> new LinkedHashMap<>());
    }

    private static JsonObject detail(Archive archive) {
        JsonObject detail = new JsonObject();
        detail.addProperty("uuid", archive.uuid);
        detail.addProperty("fileId", archive.fileId);
        for (String key : new String[]{"name", "summary", "extra", "playtime"}) {
            if (archive.metadata.has(key)) {
                detail.add(key, archive.metadata.get(key));
            }
        }
        detail.addProperty("saveSize", archive.data.length);
        detail.addProperty("coverSize", archive.cover == null ? 0 : archive.cover.length);
        detail.addProperty("createdTime", archive.createdTime);
        detail.addProperty("modifiedTime", archive.modifiedTime);
        return detail;
    }

    // ---- leaderboards ----

    private synchronized JsonElement submitScores(String user, JsonObject body) throws Refusal {
        JsonArray submitted = body.has("submitScores") ? body.getAsJsonArray("submitScores") : null;
        if (submitted == null || submitted.size() == 0) {
            throw new Refusal(400, 400, "submitScores is empty");
        }
        JsonArray results = new JsonArray();
        for (JsonElement element : submitted) {
            JsonObject item = element.getAsJsonObject();
            String leaderboardId = item.get("leaderboardId").getAsString();
            long score = item.get("score").getAsLong();
            Map<String, Long> board = scores.computeIfAbsent(leaderboardId, key -> new HashMap<>());
            Long best = board.get(user);
            boolean newBest = best == null || score > best;
            if (newBest) {
                board.put(user, score);
            }
            JsonObject scoreResult = new JsonObject();
            scoreResult.addProperty("newBest", newBest);
            scoreResult.addProperty("rawScore", score);
            scoreResult.addProperty("scoreDisplay", String.valueOf(score));
            JsonObject result = new JsonObject();
            result.addProperty("leaderboardId", leaderboardId);
            result.addProperty("openid", user);
            result.addProperty("periodToken", "");
            result.add("scoreResult", scoreResult);
            results.add(result);
        }
        JsonObject data = new JsonObject();
        data.add("results", results);
        return data;
    }

    /**
     * The board's users from best to worst (only the given one and its friends when friendsOf is set); equal
     * scores keep the user id order.
     */
    private List<Map.Entry<String, Long>> ranking(String leaderboardId, String friendsOf) {
        List<Map.Entry<String, Long>> list = new ArrayList<>(scores.getOrDefault(leaderboardId, new HashMap<>()).entrySet());
        if (friendsOf != null) {
            List<String> circle = friends.getOrDefault(friendsOf, new ArrayList<>());
            list.removeIf(entry -> !entry.getKey().equals(friendsOf) && !circle.contains(entry.getKey()));
        }
        list.sort(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        return list;
    }

    private synchronized JsonElement topScores(String friendsOf, String leaderboardId, String continuationToken, int limit) {
        List<Map.Entry<String, Long>> ranking = ranking(leaderboardId, friendsOf);
        int from = parseInt(continuationToken, 0);
        int to = Math.min(ranking.size(), from + Math.max(1, limit));
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(score(i + 1, ranking.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("leaderboard", leaderboard(leaderboardId));
        data.add("scores", list);
        data.addProperty("isTruncated", to < ranking.size());
        if (to < ranking.size()) {
            data.addProperty("nextContinuationToken", String.valueOf(to));
        }
        return data;
    }

    private synchronized JsonElement userCenteredScores(String user, boolean friends, String leaderboardId, int limit) {
        List<Map.Entry<String, Long>> ranking = ranking(leaderboardId, friends ? user : null);
        int at = 0;
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).getKey().equals(user)) {
                at = i;
            }
        }
        int from = Math.max(0, at - limit / 2);
        int to = Math.min(ranking.size(), from + Math.max(1, limit));
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(score(i + 1, ranking.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("leaderboard", leaderboard(leaderboardId));
        data.add("scores", list);
        data.addProperty("isTruncated", to < ranking.size());
        return data;
    }

    private synchronized JsonElement myScore(String user, boolean friends, String leaderboardId) {
        List<Map.Entry<String, Long>> ranking = ranking(leaderboardId, friends ? user : null);
        JsonObject data = new JsonObject();
        data.add("leaderboard", leaderboard(leaderboardId));
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).getKey().equals(user)) {
                data.add("currentUserScore", score(i + 1, ranking.get(i)));
            }
        }
        return data;
    }

    /** Where the host's leaderboard page shows a board: a page of this server. */
    private JsonElement leaderboardUrl(String leaderboardId, String collection) {
        JsonObject url = new JsonObject();
        url.addProperty("uri", baseUrl + "/leaderboard/page?leaderboardId=" + leaderboardId + "&collection=" + collection);
        JsonObject data = new JsonObject();
        data.add("url", url);
        return data;
    }

    private static JsonObject leaderboard(String leaderboardId) {
        JsonObject leaderboard = new JsonObject();
        leaderboard.addProperty("id", leaderboardId);
        leaderboard.addProperty("name", leaderboardId);
        leaderboard.add("availablePeriods", new JsonArray());
        return leaderboard;
    }

    private static JsonObject score(int rank, Map.Entry<String, Long> entry) {
        JsonObject user = new JsonObject();
        user.addProperty("openid", entry.getKey());
        user.addProperty("name", entry.getKey());
        JsonObject score = new JsonObject();
        score.addProperty("rank", rank);
        score.addProperty("rankDisplay", String.valueOf(rank));
        score.addProperty("score", entry.getValue());
        score.addProperty("scoreDisplay", String.valueOf(entry.getValue()));
        score.add("user", user);
        return score;
    }

    // ---- achievements ----

    private synchronized JsonElement achievement(String user, JsonObject body, boolean unlock) throws Refusal {
        String achievementId = body.has("achievementId") ? body.get("achievementId").getAsString() : "";
        if (achievementId.isEmpty()) {
            throw new Refusal(400, 400, "achievementId is empty");
        }
        long total = achievementTotals.getOrDefault(achievementId, 1L);
        Map<String, Long> mine = achievementSteps.computeIfAbsent(user, key -> new HashMap<>());
        long before = mine.getOrDefault(achievementId, 0L);
        long after;
        if (unlock) {
            after = total;
        } else {
            long steps = body.has("steps") ? body.get("steps").getAsLong() : 0L;
            if (steps <= 0) {
                throw new Refusal(400, 400, "steps must be positive");
            }
            after = Math.min(total, before + steps);
        }
        mine.put(achievementId, after);
        JsonObject info = new JsonObject();
        info.addProperty("id", achievementId);
        info.addProperty("name", achievementId);
        info.addProperty("currentSteps", after);
        info.addProperty("newlyUnlocked", before < total && after >= total);
        if (after >= total) {
            info.add("unlockedInfo", new JsonObject());
        }
        JsonObject data = new JsonObject();
        data.add("achievement", info);
        return data;
    }

    // ---- request parts ----

    private static String user(HttpExchange exchange) throws Refusal {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Takes the caller from the id field of the MAC header alone and never checks the header's
        // mac value, unlike a server following the MAC access authentication scheme, which
        // verifies that signature before it trusts the id.
        Matcher matcher = MAC_ID.matcher(authorization == null ? "" : authorization);
        if (!matcher.find()) {
            throw new Refusal(401, 401, "sign in required");
        }
        return matcher.group(1);
    }

    private static String miniApp(Map<String, String> query) throws Refusal {
        return required(query, "miniappId");
    }

    private static String required(Map<String, String> query, String key) throws Refusal {
        String value = query.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, 400, key + " is required");
        }
        return value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JsonObject json(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] decode(JsonElement element) {
        return element == null || element.isJsonNull() ? null : Base64.getDecoder().decode(element.getAsString());
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
