package com.tapsdk.tapad.group.adapter;

/** A session whose creative is a video of known length. */
public interface AdapterNativeCreativeSession extends AdapterAdSession {
    long getDurationMillis();
}
