package com.tapsdk.tapad.internal.runtime;

import android.util.SparseArray;

/**
 * The core's callback ids for video events, by video handle, shared by the process's host APIs.
 * Guarded by lock.
 */
public final class VideoCallbackRegistry {
    private static final VideoCallbackRegistry INSTANCE = new VideoCallbackRegistry();

    public final Object lock = new Object();
    public final SparseArray<CallbackSlot> slots = new SparseArray<>();

    public static VideoCallbackRegistry getInstance() {
        return INSTANCE;
    }

    public Integer lookup(int videoHandle, VideoEvent event) {
        synchronized (lock) {
            CallbackSlot slot = slots.get(videoHandle);
            return slot == null ? null : slot.callbacks.get(event);
        }
    }

    public void clear(int videoHandle) {
        synchronized (lock) {
            slots.remove(videoHandle);
        }
    }
}
