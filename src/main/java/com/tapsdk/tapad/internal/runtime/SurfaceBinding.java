package com.tapsdk.tapad.internal.runtime;

import android.content.res.Resources;
import android.util.DisplayMetrics;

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
    public SurfaceRenderer renderer;
    /** Set once the core or the host released the surface; no renderer binds after that. */
    public boolean released;
    /** The core's fallback display for this surface, kept while it is attached; null until then. */
    public volatile byte[] fallbackBytes;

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

    public SurfaceRenderer getRenderer() {
        synchronized (lock) {
            return renderer;
        }
    }

    /** The surface's root view while it is in a window, or null. */
    public android.view.View getHostView() {
        SurfaceRenderer current = getRenderer();
        if (current instanceof com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer) {
            android.view.View root = ((com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer) current).rootContainer;
            return root != null && root.isAttachedToWindow() ? root : null;
        }
        return null;
    }

    public boolean isAttached() {
        synchronized (lock) {
            return renderer != null && !released;
        }
    }

    /**
     * Asks the core, on its worker, for the display the fallback renderer shows if the core fails
     * later, sized to the screen.
     */
    public void retainDisplaySpec() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        DisplaySnapshotResult snapshot = module.fallbackDisplaySnapshot(metrics.widthPixels, metrics.heightPixels);
        if (snapshot.code > 0) {
            fallbackBytes = snapshot.payload;
        }
    }

    public byte[] getFallbackBytes() {
        return fallbackBytes;
    }
}
