package com.tapsdk.tapad.internal.telemetry;

import com.tapsdk.tapad.internal.runtime.DecisionStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad runtime library's telemetry core (RustTelemetryBridge's natives, forwarded
 * here by stubs/native/dirichlet/telemetry.c), which is not rebuilt. Per client it keeps the
 * config, a queue of events (allowed and blocked event lists applied unless the SDK filtered them
 * already) and the batch in flight. A batch of up to batch_size events goes to the config's
 * server URL, or else to the ad service's report address (publisher setting "report_origin",
 * path /v1/telemetry); without either the events wait. A 2xx answer delivers the batch, another
 * 4xx drops it, anything else puts it back for a retry after five seconds.
 */
public final class TelemetryStandIn {
    private static final long DELIVERY_DEADLINE_MS = 10_000L;
    private static final long RETRY_DELAY_MS = 5_000L;
    private static final Map<String, Client> clients = new ConcurrentHashMap<>();

    private static final class Client {
        JSONObject config;
        final Deque<JSONObject> queue = new ArrayDeque<>();
        List<JSONObject> inFlight;
    }

    private TelemetryStandIn() {
    }

    public static boolean configure(String configJson) {
        try {
            JSONObject config = new JSONObject(configJson);
            Client client = clients.computeIfAbsent(config.getString("client_id"), id -> new Client());
            synchronized (client) {
                client.config = config;
            }
            return true;
        } catch (Throwable invalid) {
            return false;
        }
    }

    public static String deliveryPolicy(String clientId) {
        return clients.containsKey(clientId) ? "{\"delivery_deadline_ms\":" + DELIVERY_DEADLINE_MS + "}" : "";
    }

    public static boolean restoreQueue(String clientId, String queueJson) {
        Client client = clients.get(clientId);
        if (client == null) {
            return false;
        }
        try {
            JSONArray events = new JSONArray(queueJson);
            synchronized (client) {
                for (int i = 0; i < events.length(); i++) {
                    client.queue.add(events.getJSONObject(i));
                }
            }
            return true;
        } catch (Throwable invalid) {
            return false;
        }
    }

    /** The queue as the SDK persists it, the batch in flight first. */
    public static String snapshotQueue(String clientId) {
        Client client = clients.get(clientId);
        if (client == null) {
            return "";
        }
        synchronized (client) {
            JSONArray events = new JSONArray();
            if (client.inFlight != null) {
                client.inFlight.forEach(events::put);
            }
            client.queue.forEach(events::put);
            return events.toString();
        }
    }

    public static boolean enqueue(String clientId, String event, String fieldsJson, boolean filtered) {
        Client client = clients.get(clientId);
        if (client == null || event == null || event.isEmpty()) {
            return false;
        }
        try {
            synchronized (client) {
                JSONObject config = client.config;
                if (!config.optBoolean("enabled", true)
                        || !filtered && (contains(config.optJSONArray("blocked_events"), event)
                        || config.optJSONArray("allowed_events") != null && config.getJSONArray("allowed_events").length() > 0
                        && !contains(config.getJSONArray("allowed_events"), event))) {
                    return false;
                }
                client.queue.add(new JSONObject().put("event", event).put("fields", new JSONObject(fieldsJson))
                        .put("time_ms", System.currentTimeMillis()));
            }
            return true;
        } catch (Throwable invalid) {
            return false;
        }
    }

    /** The next batch to post, or "" while one is in flight, none is queued or no address is known. */
    public static String nextBatch(String clientId) {
        Client client = clients.get(clientId);
        if (client == null) {
            return "";
        }
        try {
            synchronized (client) {
                String url = client.config.optString("server_url");
                if (url.isEmpty()) {
                    String origin = DecisionStandIn.settings().optString("report_origin");
                    url = origin.isEmpty() ? "" : origin + "/v1/telemetry";
                }
                if (client.inFlight != null || client.queue.isEmpty() || url.isEmpty()) {
                    return "";
                }
                List<JSONObject> batch = new ArrayList<>();
                int size = Math.max(1, client.config.optInt("batch_size", 20));
                while (batch.size() < size && !client.queue.isEmpty()) {
                    batch.add(client.queue.poll());
                }
                client.inFlight = batch;
                JSONObject body = new JSONObject().put("client_id", clientId)
                        .put("device_id", client.config.optString("device_id"))
                        .put("common_fields", client.config.optJSONObject("common_fields"))
                        .put("events", new JSONArray(batch));
                return new JSONObject().put("server_url", url).put("post_body", body.toString()).toString();
            }
        } catch (Throwable invalid) {
            return "";
        }
    }

    public static String deliveryOutcome(int status, int httpCode, String clientId) {
        Client client = clients.get(clientId);
        if (client == null) {
            return "";
        }
        synchronized (client) {
            List<JSONObject> batch = client.inFlight;
            client.inFlight = null;
            if (batch == null) {
                return "{\"outcome\":\"success\"}";
            }
            if (status == 0 && httpCode / 100 == 2) {
                return "{\"outcome\":\"success\"}";
            }
            if (status == 0 && httpCode / 100 == 4 && httpCode != 429) {
                return "{\"outcome\":\"drop\"}";
            }
            for (int i = batch.size() - 1; i >= 0; i--) {
                client.queue.addFirst(batch.get(i));
            }
            return "{\"outcome\":\"retry\",\"retry_delay_ms\":" + RETRY_DELAY_MS + "}";
        }
    }

    private static boolean contains(JSONArray names, String event) {
        Set<String> set = new HashSet<>();
        for (int i = 0; names != null && i < names.length(); i++) {
            set.add(names.optString(i));
        }
        return set.contains(event);
    }
}
