package com.tapsdk.tapad.internal.telemetry;

import java.util.Map;

/** Rewrites a raw event's fields before it is queued; null drops the event. */
public interface FieldFilter {
    Map apply(Map fields);
}
