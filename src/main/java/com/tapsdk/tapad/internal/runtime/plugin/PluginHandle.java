package com.tapsdk.tapad.internal.runtime.plugin;

/**
 * An ad format's host-side owner of a runtime surface (reward, interstitial, splash, express
 * feed). The runtime keeps it with the surface binding so the surface's owner stays reachable.
 */
public interface PluginHandle {
}
