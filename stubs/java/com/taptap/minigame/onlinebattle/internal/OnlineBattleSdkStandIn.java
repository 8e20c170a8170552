/*
 * connect reads the access token from its JSON config, replaces any earlier connection of the same
 * mini-game and queues the service's connect call on that connection's single request thread. When
 * that call succeeds, a daemon thread polls the service until the connection closes or a poll
 * fails, and it hands each pushed event to the remote's method, found by reflection. Every later
 * request runs on that same thread, so one connection's calls reach the service in the order they
 * were queued. initialize ignores its config and only checks the base address property, and
 * onForeground and onBackground do nothing except return 0.
 */
package com.taptap.minigame.onlinebattle.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the battle client inside the native library onlinebattle_sdk (stubs/native/
 * onlinebattle_sdk forwards each request of TapOnlineBattleRemote here; the random number
 * generators stay in C). A connection signs in with the access token of connect's config and
 * talks to the battle service of the mini-game API server at the base address setting
 * (lite.games.base). Each request answers at once with 0 (sent) or an error code, and its result
 * comes later through TapOnlineBattleRemote's callback of the same name; what the service pushes
 * (room changes, messages, frames) comes through its notification callbacks.
 */
public final class OnlineBattleSdkStandIn {

    private static final String BASE_URL_SETTING = "lite.games.base";

    /** Codes a request is refused with at once. */
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_NOT_CONNECTED = 2;
    private static final int ERROR_NOT_SIGNED_IN = 3;

    private static volatile boolean initialized;
    private static final Map<String, Connection> connections = new ConcurrentHashMap<>();

    private OnlineBattleSdkStandIn() {
    }

    /** One mini-game's connection: its token, its player, and the thread that takes its events. */
    private static final class Connection {
        final Object remote;
        final String clientId;
        final String kid;
        final String macKey;
        final ExecutorService requests = Executors.newSingleThreadExecutor(runnable -> daemon(runnable, "battle-requests"));
        volatile boolean open = true;

        Connection(Object remote, String clientId, String kid, String macKey) {
            this.remote = remote;
            this.clientId = clientId;
            this.kid = kid;
            this.macKey = macKey;
        }
    }

    public static String version() {
        return "1.0.0-standin";
    }

    public static int initialize(String config) {
        String base = System.getProperty(BASE_URL_SETTING);
        if (base == null || base.isEmpty()) {
            return -2;
        }
        initialized = true;
        return 0;
    }

    public static void finalizeSdk() {
        for (Connection connection : connections.values()) {
            close(connection);
        }
        connections.clear();
        initialized = false;
    }

    public static int onForeground(String clientId) {
        return 0;
    }

    public static int onBackground(String clientId) {
        return 0;
    }

    /** clientId here is connect's config: the mini-game, its session and the access token. */
    public static int connect(Object remote, long reqId, String config) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(config).getAsJsonObject();
        } catch (RuntimeException e) {
            return ERROR_NOT_SIGNED_IN;
        }
        JsonObject token = json.has("accessToken") ? json.getAsJsonObject("accessToken") : new JsonObject();
        String kid = token.has("kid") ? token.get("kid").getAsString() : "";
        String key = token.has("key") ? token.get("key").getAsString() : "";
        if (kid.isEmpty() || key.isEmpty()) {
            return ERROR_NOT_SIGNED_IN;
        }
        String clientId = json.has("miniappId") ? json.get("miniappId").getAsString() : "";
        Connection old = connections.remove(clientId);
        if (old != null) {
            close(old);
        }
        Connection connection = new Connection(remote, clientId, kid, key);
        connections.put(clientId, connection);
        connection.requests.execute(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("miniappId", clientId);
            JsonObject answer = call(connection, "connect", body);
            boolean success = answer.get("success").getAsBoolean();
            if (success) {
                daemon(() -> takeEvents(connection), "battle-events").start();
            } else {
                connections.remove(clientId, connection);
            }
            callback(connection, "connectCallback", reqId, success, answer.get("data"));
        });
        return 0;
    }

    public static int disconnect(Object remote, long reqId, String clientId) {
        Connection connection = connections.remove(clientId);
        if (connection == null) {
            return ERROR_NOT_CONNECTED;
        }
        connection.requests.execute(() -> {
            connection.open = false;
            call(connection, "disconnect", new JsonObject());
            close(connection);
            invoke(connection.remote, "disconnectCallback", new Class<?>[]{long.class, String.class}, reqId, clientId);
        });
        return 0;
    }

    /**
     * A request of the battle service with a JSON body (the UTF-8 bytes given); its answer goes to
     * the callback named after it.
     */
    public static int request(Object remote, String api, long reqId, String clientId, byte[] data) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        Connection connection = connections.get(clientId);
        if (connection == null) {
            return ERROR_NOT_CONNECTED;
        }
        JsonObject body;
        try {
            body = data == null || data.length == 0 ? new JsonObject() : JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return -1;
        }
        connection.requests.execute(() -> {
            JsonObject answer = call(connection, api, body);
            callback(connection, api + "Callback", reqId, answer.get("success").getAsBoolean(), answer.get("data"));
        });
        return 0;
    }

    public static int kickRoomPlayer(Object remote, long reqId, String clientId, String playerId) {
        JsonObject body = new JsonObject();
        body.addProperty("playerId", playerId);
        return request(remote, "kickRoomPlayer", reqId, clientId, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static int updatePlayerCustomProperties(Object remote, long reqId, String clientId, String properties) {
        JsonObject body = new JsonObject();
        body.addProperty("properties", properties);
        return request(remote, "updatePlayerCustomProperties", reqId, clientId, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static int updatePlayerCustomStatus(Object remote, long reqId, String clientId, int status) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        return request(remote, "updatePlayerCustomStatus", reqId, clientId, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Takes the service's pushed events while the connection is open, each to its notification callback. */
    private static void takeEvents(Connection connection) {
        while (connection.open) {
            JsonObject answer = call(connection, "poll", new JsonObject());
            if (!connection.open) {
                return;
            }
            if (!answer.get("success").getAsBoolean()) {
                invoke(connection.remote, "disconnectNotificationCallback", new Class<?>[]{String.class, byte[].class}, connection.clientId, bytes(answer.get("data")));
                connections.remove(connection.clientId, connection);
                close(connection);
                return;
            }
            for (JsonElement element : answer.getAsJsonObject("data").getAsJsonArray("events")) {
                JsonObject event = element.getAsJsonObject();
                String type = event.get("type").getAsString();
                String name = type.equals("frameSync") ? "frameSyncCallback" : type + "NotificationCallback";
                invoke(connection.remote, name, new Class<?>[]{String.class, byte[].class}, connection.clientId, bytes(event.get("data")));
            }
        }
    }

    private static void callback(Connection connection, String name, long reqId, boolean success, JsonElement data) {
        invoke(connection.remote, name, new Class<?>[]{long.class, String.class, boolean.class, byte[].class}, reqId, connection.clientId, success, bytes(data));
    }

    private static void invoke(Object remote, String name, Class<?>[] types, Object... args) {
        try {
            Method method = remote.getClass().getMethod(name, types);
            method.invoke(remote, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("battle callback " + name, e);
        }
    }

    /** One call to the service: its envelope, or a failed one when the server cannot be reached. */
    private static JsonObject call(Connection connection, String api, JsonObject body) {
        String base = System.getProperty(BASE_URL_SETTING);
        try {
            URL url = new URL(base + "/battle/v1/" + api);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(10000);
            http.setReadTimeout(10000);
            http.setRequestMethod("POST");
            http.setRequestProperty("Authorization", authorization(connection, url));
            http.setRequestProperty("Content-Type", "application/json");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = http.getResponseCode();
            try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
                return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", -1);
            error.addProperty("msg", e.toString());
            JsonObject envelope = new JsonObject();
            envelope.addProperty("success", false);
            envelope.add("data", error);
            return envelope;
        }
    }

    /** The MAC token header: the HMAC-SHA1 of time, nonce, method, address and port, by the token's key. */
    private static String authorization(Connection connection, URL url) throws IOException {
        long ts = System.currentTimeMillis() / 1000;
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        String normalized = ts + "\n" + nonce + "\nPOST\n" + url.getFile() + "\n" + url.getHost() + "\n" + url.getPort() + "\n\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(connection.macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
            return "MAC id=\"" + connection.kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + signature + "\"";
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void close(Connection connection) {
        connection.open = false;
        connection.requests.shutdown();
    }

    private static byte[] bytes(JsonElement data) {
        return data == null || data.isJsonNull() ? null : data.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
