package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceOptions;

/**
 * One surface the core asked for: its owner instance, module, ad payload, render entry and display
 * options, and the renderer bound to it while a view shows it. Renderer and released change under
 * lock.
 */
public final class SurfaceBinding {
    public final int surfaceId;
    public final int instanceId;
    public final WasmModule module;
    public final Object adPayload;
    public final String entry;
    public final SurfaceOptions options;
    public final PluginHandle plugin;
    public final Object lock = new Object();
    public Surface2 renderer;
    /** Set once the core or the host released the surface; no renderer binds after that. */
    public boolean released;

    public SurfaceBinding(int surfaceId, int instanceId, WasmModule module, Object adPayload, String entry,
                          SurfaceOptions options, PluginHandle plugin) {
        this.surfaceId = surfaceId;
        this.instanceId = instanceId;
        this.module = module;
        this.adPayload = adPayload;
        this.entry = entry;
        this.options = options;
        this.plugin = plugin;
    }

    public Surface2 getRenderer() {
        synchronized (lock) {
            return renderer;
        }
    }

    public boolean isAttached() {
        synchronized (lock) {
            return renderer != null && !released;
        }
    }
}
