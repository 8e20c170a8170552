package com.tapsdk.tapad.internal.selfrender;

/** Takes a self-rendered ad's provider events (the renderer that forwards them to the core). */
public interface ProviderEventSink {
    void onProviderEvent(ProviderEvent event);
}
