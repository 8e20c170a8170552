package com.tapsdk.tapad.internal.ui.views.playable;

/** Who the playable's page events are reported to (the plugin session of its renderer). */
public interface TelemetryListener {
}
