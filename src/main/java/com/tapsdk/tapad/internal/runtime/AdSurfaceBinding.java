package com.tapsdk.tapad.internal.runtime;

import android.app.Activity;

import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;

import java.lang.ref.WeakReference;

/**
 * What an ad instance registered for the surfaces the core creates for it: its module, ad payload,
 * owner, and the activity to show them in, if any (held weakly).
 */
public final class AdSurfaceBinding {
    public final WasmModule module;
    public final Object config;
    public final PluginHandle plugin;
    public final boolean hasActivity;
    public final WeakReference<Activity> activityRef;

    public AdSurfaceBinding(WasmModule module, Object config, PluginHandle plugin, Activity activity) {
        this.module = module;
        this.config = config;
        this.plugin = plugin;
        this.hasActivity = activity != null;
        this.activityRef = new WeakReference<>(activity);
    }
}
