package com.taptap.lite.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TapDB event collector (POST /v2/batch) that the mini-game statistics service
 * sends its queued events to. It listens on 127.0.0.1 at an ephemeral port and keeps every event
 * it accepts in memory. A body that is not {"data":[objects...]} is refused with 400 (the sender
 * drops such a batch); useAsBase() points the TapDB endpoint setting at this server.
 */
public final class TapDBServer {
    public static final String BASE_URL_SETTING = "lite.tapdb.base";

    private final HttpServer server;
    private final String baseUrl;
    private final List<JsonObject> events = new ArrayList<>();

    private TapDBServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/batch", this::batch);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static TapDBServer start() throws IOException {
        return new TapDBServer();
    }

    public TapDBServer useAsBase() {
        System.setProperty(BASE_URL_SETTING, baseUrl);
        return this;
    }

    /** The events accepted so far, in arrival order. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        if (baseUrl.equals(System.getProperty(BASE_URL_SETTING))) {
            System.clearProperty(BASE_URL_SETTING);
        }
        server.stop(0);
    }

    private void batch(HttpExchange exchange) throws IOException {
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            JsonArray data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("data");
            List<JsonObject> accepted = new ArrayList<>();
            for (JsonElement element : data) {
                accepted.add(element.getAsJsonObject());
            }
            synchronized (this) {
                events.addAll(accepted);
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        }
        exchange.sendResponseHeaders(status, -1);
        try (OutputStream ignored = exchange.getResponseBody()) {
            // no body
        }
    }
}
