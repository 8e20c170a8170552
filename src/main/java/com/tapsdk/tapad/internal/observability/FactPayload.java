package com.tapsdk.tapad.internal.observability;

import org.json.JSONArray;

import java.util.Map;

/** A fact as the core shaped it: its event hash and fields, and the telemetry events to send first. */
public final class FactPayload {
    public final String eventHash;
    public final Map<String, Object> fields;
    public final JSONArray telemetryEvents;

    public FactPayload(String eventHash, Map<String, Object> fields, JSONArray telemetryEvents) {
        this.eventHash = eventHash;
        this.fields = fields;
        this.telemetryEvents = telemetryEvents;
    }
}
