package com.tapsdk.tapad.internal.observability;

import java.util.HashMap;
import java.util.Map;

/** Reports an SDK-internal error as a telemetry event, with the throwable's class and message. */
public final class ObservabilityReporter {
    private ObservabilityReporter() {
    }

    public static void reportError(String eventName, Throwable throwable, Map<String, Object> params) {
        HashMap<String, Object> fields = params == null ? new HashMap<>() : new HashMap<>(params);
        if (throwable != null) {
            fields.put("error_class", throwable.getClass().getName());
            fields.put("error_message", String.valueOf(throwable.getMessage()));
        }
        try {
            TelemetryReporter.trackEvent(eventName, fields);
        } catch (Throwable ignored) {
            // Reporting never fails the caller.
        }
    }
}
