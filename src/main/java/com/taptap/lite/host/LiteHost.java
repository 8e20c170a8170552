package com.taptap.lite.host;

/**
 * The home app's host as the rest of the process reaches it: the privacy teardown shuts it down
 * and the game host bridge asks it for the signed-in owner's fingerprint that crash reports carry.
 * The live host publishes itself in {@link #instance}; null while none runs.
 */
public abstract class LiteHost {
    public static volatile LiteHost instance;

    public abstract void shutdown();

    /** The fingerprint of the account that owns this install's crash reports, or null when none. */
    public abstract String ownerFingerprint();
}
