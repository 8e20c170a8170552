package com.taptap.lite.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the home app's telemetry endpoints (analytics events and rule evaluations; the
 * play-time heartbeat goes to the API origin, LiteApiServer). It listens on 127.0.0.1 at an
 * ephemeral port and keeps everything in memory.
 *
 * /v1/events takes the outbox's batches ({"events":[...]}), keeps each event once by its t_log_id
 * and accepts the batch. /v1/evaluations answers that no rules changed.
 */
public final class TelemetryServer {
    private final HttpServer server;
    private final String baseUrl;
    private final LinkedHashMap<String, JSONObject> events = new LinkedHashMap<>();

    private TelemetryServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/events", exchange -> handle(exchange, this::events));
        server.createContext("/v1/evaluations", exchange -> handle(exchange, this::evaluations));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static TelemetryServer start() throws IOException {
        return new TelemetryServer();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Events kept so far, in arrival order. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events.values());
    }

    private void events(HttpExchange exchange) throws IOException, JSONException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, failure("method_not_allowed"));
            return;
        }
        JSONArray batch;
        try {
            batch = new JSONObject(body(exchange)).getJSONArray("events");
        } catch (JSONException e) {
            reply(exchange, 400, failure("invalid_payload"));
            return;
        }
        synchronized (this) {
            for (int i = 0; i < batch.length(); i++) {
                JSONObject event = batch.optJSONObject(i);
                String id = event == null ? "" : event.optString("t_log_id", "");
                if (id.isEmpty()) {
                    reply(exchange, 400, failure("invalid_event"));
                    return;
                }
            }
            for (int i = 0; i < batch.length(); i++) {
                JSONObject event = batch.optJSONObject(i);
                events.putIfAbsent(event.optString("t_log_id"), event);
            }
        }
        reply(exchange, 200, ok(new JSONObject().put("accepted", true)));
    }

    private void evaluations(HttpExchange exchange) throws IOException, JSONException {
        body(exchange);
        reply(exchange, 200, ok(new JSONObject().put("hasUpdates", false)));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", "OK").put("message", "ok").put("data", data);
    }

    private static JSONObject failure(String code) throws JSONException {
        return new JSONObject().put("code", code).put("message", code).put("data", new JSONObject());
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            handler.handle(exchange);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
