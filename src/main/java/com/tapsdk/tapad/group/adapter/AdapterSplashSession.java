/*
 * A splash ad session that also reports when its material expires.
 */
package com.tapsdk.tapad.group.adapter;

public interface AdapterSplashSession extends AdapterAdSession {
    long getExpirationTimestamp();
}
