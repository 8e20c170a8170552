package com.tapsdk.tapad.internal.runtime.plugin;

/**
 * An ad format's host-side owner of a runtime surface (reward, interstitial, splash, express
 * feed). The runtime keeps it with the surface binding so the surface's owner stays reachable.
 */
public interface PluginHandle {
    /**
     * The core's named event for the owner's instance. ExpressFeedLoader takes its events here; the
     * other owners take theirs through their own callbacks (CallbackRouter), so by default nothing
     * happens.
     */
    default void onWasmEvent(String event, String payload) {
    }
}
