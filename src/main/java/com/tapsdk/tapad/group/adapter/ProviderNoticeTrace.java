package com.tapsdk.tapad.group.adapter;

import org.json.JSONObject;

import java.util.Map;

/**
 * Records what a network's win/loss notice is handed, so the settlement report can carry it: while
 * capture runs a notice, the values passed to record and recordArguments on that thread are kept
 * and then handed to the consumer as one JSON object (null when the notice recorded nothing).
 */
public final class ProviderNoticeTrace {
    private static final ThreadLocal<JSONObject> CURRENT = new ThreadLocal<>();

    private ProviderNoticeTrace() {
    }

    public static void capture(Runnable notice, AdapterConsumer<String> consumer) {
        JSONObject outer = CURRENT.get();
        JSONObject trace = new JSONObject();
        CURRENT.set(trace);
        try {
            notice.run();
        } finally {
            if (outer == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(outer);
            }
        }
        consumer.accept(trace.length() == 0 ? null : trace.toString());
    }

    /** Returns the map unchanged, after noting its entries in the running capture. */
    public static Map<String, Object> record(Map<String, Object> params) {
        JSONObject trace = CURRENT.get();
        if (trace != null && params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                put(trace, entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    /** Notes key/value pairs given in turn: name, value, name, value ... */
    public static void recordArguments(Object... keysAndValues) {
        JSONObject trace = CURRENT.get();
        if (trace == null || keysAndValues == null) {
            return;
        }
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(trace, String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
    }

    private static void put(JSONObject trace, String key, Object value) {
        try {
            trace.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
        } catch (Exception ignored) {
            // A value JSON cannot hold (a NaN price) is left out of the trace.
        }
    }
}
