package com.taptap.lite.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's report endpoints, which the ad SDK's runtime posts to at the
 * media's report address (publisher setting "report_origin"). It listens on 127.0.0.1 at an
 * ephemeral port and keeps what it takes in memory: /v1/telemetry takes the telemetry core's
 * batches ({"events":[{"event","fields"}]}), /v1/user-actions the user actions ({"actions":[...]});
 * a body that is not such JSON is refused with 400.
 */
public final class AdServiceServer {
    private final HttpServer server;
    private final String origin;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> actions = new ArrayList<>();

    private AdServiceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/telemetry", exchange -> take(exchange, "events", events));
        server.createContext("/v1/user-actions", exchange -> take(exchange, "actions", actions));
        server.start();
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static AdServiceServer start() throws IOException {
        return new AdServiceServer();
    }

    public String origin() {
        return origin;
    }

    public void stop() {
        server.stop(0);
    }

    /** Telemetry events taken so far, in arrival order. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** User actions taken so far, in arrival order. */
    public synchronized List<JSONObject> userActions() {
        return new ArrayList<>(actions);
    }

    private void take(HttpExchange exchange, String key, List<JSONObject> into) throws IOException {
        int status = 400;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONArray items = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)).getJSONArray(key);
                synchronized (this) {
                    for (int i = 0; i < items.length(); i++) {
                        into.add(items.getJSONObject(i));
                    }
                }
                status = 200;
            }
        } catch (Exception malformed) {
            status = 400;
        }
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
