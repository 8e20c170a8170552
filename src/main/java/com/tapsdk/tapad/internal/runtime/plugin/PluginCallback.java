package com.tapsdk.tapad.internal.runtime.plugin;

/** Told when the windows of a watched surface gain or lose input focus. */
public interface PluginCallback {
    void onFocusChanged(boolean focused);
}
