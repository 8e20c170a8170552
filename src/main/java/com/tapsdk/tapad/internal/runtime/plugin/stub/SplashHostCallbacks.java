package com.tapsdk.tapad.internal.runtime.plugin.stub;

import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;

/** The self-rendered splash behind a surface: it takes the core's events for that surface. */
public interface SplashHostCallbacks extends PluginHandle {
    void onHostEvent(String event, String payload);
}
