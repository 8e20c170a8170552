/*
 * Splits a status payload into its "facts", "telemetry_events" and "events" arrays and passes each
 * usable entry to the hook installed for that kind, in that order. Each hook is read once into a
 * local at the start of its loop, so a hook replaced during a call does not change that loop. A
 * missing hook or array skips that kind entirely. onStatusEvent only forwards to handle.
 */
package com.tapsdk.tapad.internal.runtime;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The core's mediation status events ("onCoreMediationStatusEvent"), which carry what is to be
 * reported: facts ({"fact_code", "fields"}), ready-made telemetry events and named events
 * ({"event_name", "fields"}). The telemetry reporter installs the hooks that take each kind; until
 * then nothing is reported.
 */
public final class CoreMediationEvents {
    public interface FactHook {
        void onFact(int factCode, Map<String, Object> fields);
    }

    public interface RawEventHook {
        boolean onRawEvent(JSONObject event);
    }

    public interface EventHook {
        void onEvent(String eventName, Map<String, Object> fields);
    }

    /**
     * Volatile so a hook installed on another thread is seen here; null means that kind is
     * dropped.
     */
    public static volatile FactHook factHook;
    public static volatile RawEventHook rawEventHook;
    public static volatile EventHook eventHook;

    private CoreMediationEvents() {
    }

    public static void onStatusEvent(JSONObject payload) {
        handle(payload);
    }

    /** Entries that are not objects, and facts without a positive code, are skipped. */
    public static void handle(JSONObject data) {
        if (data == null) {
            return;
        }
        FactHook facts = factHook;
        JSONArray factList = data.optJSONArray("facts");
        // A null hook or a missing array makes the condition false at once, so the loop runs zero
        // times.
        for (int i = 0; facts != null && factList != null && i < factList.length(); i++) {
            JSONObject fact = factList.optJSONObject(i);
            if (fact != null && fact.optInt("fact_code", 0) > 0) {
                facts.onFact(fact.optInt("fact_code"), toMap(fact.optJSONObject("fields")));
            }
        }
        RawEventHook raw = rawEventHook;
        JSONArray rawList = data.optJSONArray("telemetry_events");
        for (int i = 0; raw != null && rawList != null && i < rawList.length(); i++) {
            JSONObject event = rawList.optJSONObject(i);
            if (event != null) {
                // The boolean the hook returns is ignored here.
                raw.onRawEvent(event);
            }
        }
        EventHook events = eventHook;
        JSONArray eventList = data.optJSONArray("events");
        for (int i = 0; events != null && eventList != null && i < eventList.length(); i++) {
            JSONObject event = eventList.optJSONObject(i);
            // An entry that is not an object gets the empty name and is skipped, just like an
            // event with no name.
            String name = event == null ? "" : event.optString("event_name", "");
            if (!name.isEmpty()) {
                events.onEvent(name, toMap(event.optJSONObject("fields")));
            }
        }
    }

    private static Map<String, Object> toMap(JSONObject fields) {
        Map<String, Object> map = new HashMap<>();
        if (fields != null) {
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt keeps nested values as JSONObject or JSONArray. A null fields object gives
                // an empty map, never null.
                map.put(key, fields.opt(key));
            }
        }
        return map;
    }
}
