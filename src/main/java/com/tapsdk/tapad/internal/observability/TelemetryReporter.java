/*
 * Turns fact codes and named events into entries of the TelemetryQueue held in client. Each public
 * entry point first hands a copied payload to TelemetryQueue.tryRunOnMainThread as a runnable, and
 * does the work inline only when that call returns false. Facts go through buildFact, which sends
 * the raw fact to RuntimeBridge call 103 and gets back an event hash, output fields and optional
 * companion events. The companion events are sent through sendRawEvent before the fact itself is
 * enqueued. Business events go through enrichFields (RuntimeBridge call 117) instead. Failures are
 * swallowed and come back as false or null.
 */
package com.tapsdk.tapad.internal.observability;

import com.tapsdk.tapad.internal.runtime.ApiResult;
import com.tapsdk.tapad.internal.runtime.CoreMediationEvents;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;
import com.tapsdk.tapad.internal.telemetry.TelemetryQueue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.EventRunnable;
import unnamed.FactRunnable;
import unnamed.RawEventRunnable;
import unnamed.TelemetryHook;

/**
 * Static entry points that turn facts and events into entries of the {@link TelemetryQueue}.
 */
public abstract class TelemetryReporter {

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Both flags gate reportOnce. fetching is held while a send is under way, and factsSent
     * latches after the first successful send; nothing in this class resets factsSent.
     */
    public static final AtomicBoolean fetching = new AtomicBoolean(false);
    public static final AtomicBoolean factsSent = new AtomicBoolean(false);

    public static volatile boolean enabled;
    /**
     * Used as the fallback media_id when it is greater than zero and the bridge output has no
     * usable media_id.
     */
    public static volatile long mediaId;
    /**
     * Every send path reads this once into a local, so one call checks and uses the same queue
     * even if the field is swapped meanwhile.
     */
    public static volatile TelemetryQueue client;

    static {
        // The three hooks are installed when the class is first loaded, so they are in place
        // before any of the static methods below runs.
        CoreMediationEvents.factHook = new TelemetryHook(10);
        CoreMediationEvents.rawEventHook = new TelemetryHook(11);
        CoreMediationEvents.eventHook = new TelemetryHook(12);
    }

    // ===================== Facts ====================================================

    /** Entry point for facts. */
    public static void trackFact(int factCode, Map<String, Object> fields) {
        enqueueFact(factCode, fields);
    }

    public static void trackRawEvent(JSONObject rawEvent) {
        sendRawEvent(rawEvent);
    }

    /** Hands the fact to the queue's dispatcher, or sends it directly when the dispatcher does not take it. */
    public static void enqueueFact(final int factCode, final Map<String, Object> fields) {
        // Fact codes of zero or below are dropped silently.
        if (factCode <= 0) return;
        // The copy keeps later changes to the caller's map out of the deferred runnable. A null
        // map becomes an immutable empty map.
        final Map<String, Object> fieldMap = fields == null ? Collections.<String, Object>emptyMap() :
                new HashMap<String, Object>(fields);
        if (TelemetryQueue.tryRunOnMainThread(new FactRunnable(factCode, fieldMap, 19))) return;
        sendFactNow(factCode, fieldMap);
    }

    /**
     * Builds the fact, forwards its companion telemetry events and enqueues it. Requests a flush
     * when the fact could not be enqueued.
     */
    public static boolean sendFactNow(int factCode, Map<String, Object> fields) {
        TelemetryQueue queue = client;
        // A missing or disabled queue means the fact is not even built, so no bridge call is made.
        if (queue == null || !queue.enabled) return false;
        try {
            FactPayload fact = buildFact(factCode, fields);
            if (fact == null) return false;
            JSONArray companionEvents = fact.telemetryEvents;
            // Companion events are sent before the fact. A failure on one of them does not stop
            // the fact itself.
            if (companionEvents != null && companionEvents.length() != 0) {
                for (int i = 0; i < companionEvents.length(); i++) {
                    sendRawEvent(companionEvents.optJSONObject(i));
                }
            }
            // The fact is enqueued under its bridge-supplied event hash, with the bridge's output
            // fields.
            boolean sent = queue.enqueueEvent(fact.eventHash, fact.fields, false);
            if (!sent) {
                // A refused enqueue triggers a flush request, but the method still reports false.
                queue.requestFlush(true, false);
            }
            return sent;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Sends a ready-made event. A copy goes to the queue's dispatcher; if the dispatcher does
     * not take it, the event is dispatched directly.
     */
    public static boolean sendRawEvent(JSONObject rawEvent) {
        if (rawEvent == null) return false;
        final JSONObject eventCopy;
        try {
            // The JSON string round trip gives the deferred runnable an independent object. An
            // event that cannot be serialised or re-parsed is rejected.
            eventCopy = new JSONObject(rawEvent.toString());
        } catch (Throwable ignored) {
            return false;
        }
        // A true result here only means the dispatcher accepted the runnable, not that the event
        // was delivered.
        if (TelemetryQueue.tryRunOnMainThread(new RawEventRunnable(eventCopy, 0))) return true;
        // Events carrying this hash are dispatched without the first hook.
        return TelemetryQueue.dispatchEvent(client, rawEvent,
                "bff5f677".equals(rawEvent.optString("event_hash", "")) ? null : new TelemetryHook(13),
                new TelemetryHook(14));
    }

    // ===================== Events ===================================================

    /** Business-event entry: enriches the fields, then enqueues the event. */
    public static void trackEvent(final String eventName, final Map<String, Object> key) {
        // The same copy rule as for facts: a null map becomes empty, and otherwise the runnable
        // works on its own HashMap.
        final Map<String, Object> keyCopy = key == null ?
                Collections.<String, Object>emptyMap() : new HashMap<String, Object>(key);
        if (TelemetryQueue.tryRunOnMainThread(new EventRunnable(19, eventName, keyCopy))) return;
        TelemetryQueue queue = client;
        if (queue == null || !queue.enabled) return;
        // A null result (bridge failure or no fields) drops the event without any retry or flush.
        Map<String, Object> enriched = enrichFields(keyCopy);
        if (enriched != null) {
            queue.enqueueEvent(eventName, enriched, false);
        }
    }

    /** Delegates to trackEvent. */
    public static void recordEvent(String mobileEventType, Map<String, Object> key) {
        trackEvent(mobileEventType, key);
    }

    // ===================== Shared fact / enrichment utilities =======================

    public static FactPayload buildFact(int factCode, Map<String, Object> fields) {
        try {
            // The fields map is wrapped as a JSON object with the current wall-clock time and the
            // fixed os_type, then passed to the bridge as call 103.
            JSONObject rawFact = new JSONObject()
                    .put("fact_code", factCode)
                    .put("event_time_ms", System.currentTimeMillis())
                    .put("os_type", "android")
                    .put("fields", new JSONObject(fields));
            ApiResult result = RuntimeBridge.invoke(RuntimeBridge.getHandle(), rawFact, 103);
            JSONObject out = result.isSuccess() ? result.data.optJSONObject("fields") : null;
            String eventHash = result.isSuccess() ? result.data.optString("event_hash", "") : "";
            // Any failed call, missing "fields" object or empty event_hash yields null, and
            // sendFactNow then returns false.
            if (out == null || eventHash.isEmpty()) return null;
            Map<String, Object> outFields = TelemetryQueue.jsonToMap(out);
            long mediaId = TelemetryReporter.mediaId;
            Object current = outFields.get("media_id");
            // The media_id is filled only when it is absent or its string form is empty. For
            // example, {"media_id": ""} with mediaId 42 becomes {"media_id": "42"}, while an
            // existing "7" is kept.
            if ((current == null || String.valueOf(current).isEmpty()) && mediaId > 0) {
                outFields.put("media_id", String.valueOf(mediaId));
            }
            // This may be null. sendFactNow checks for null and for an empty array before
            // iterating.
            JSONArray companionEvents = result.data.optJSONArray("telemetry_events");
            return new FactPayload(eventHash, outFields, companionEvents);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** Sends fact 60 once while enabled; a call made while another is running is skipped. */
    public static void reportOnce() {
        TelemetryQueue queue = client;
        // Returns at once while reporting is off, after a success, or without a usable queue.
        if (!enabled || factsSent.get() || queue == null || !queue.enabled) return;
        // Only the caller that wins this compare-and-set sends. Concurrent callers return at once
        // instead of waiting.
        if (!fetching.compareAndSet(false, true)) return;
        try {
            // factsSent is set only on success, so a failed send leaves a later call free to try
            // fact 60 again.
            if (sendFactNow(60, Collections.<String, Object>emptyMap())) {
                factsSent.set(true);
            }
        } finally {
            // Releasing in finally keeps an exception in sendFactNow from blocking every later
            // call.
            fetching.set(false);
        }
    }

    /**
     * Sends the fields to RuntimeBridge call 117 and returns its "fields" output as a map, with
     * media_id filled as in buildFact. Returns null on any failure.
     */
    public static Map<String, Object> enrichFields(Map<String, Object> key) {
        try {
            JSONObject inFields = new JSONObject(key == null ? Collections.<String, Object>emptyMap() : key);
            ApiResult result;
            try {
                result = RuntimeBridge.invoke(RuntimeBridge.getHandle(), new JSONObject().put("fields", inFields), 117);
            } catch (Throwable ignored) {
                // An exception from the bridge is turned into a failed result, so it takes the
                // same null path as a refused call.
                result = new ApiResult(-9617);
            }
            JSONObject outFields = result.isSuccess() ? result.data.optJSONObject("fields") : null;
            if (outFields == null) return null;
            Map<String, Object> outKey = TelemetryQueue.jsonToMap(outFields);
            long mediaId = TelemetryReporter.mediaId;
            Object current = outKey.get("media_id");
            if ((current == null || String.valueOf(current).isEmpty()) && mediaId > 0) {
                outKey.put("media_id", String.valueOf(mediaId));
            }
            return outKey;
        } catch (Throwable ignored) {
            return null;
        }
    }

}
