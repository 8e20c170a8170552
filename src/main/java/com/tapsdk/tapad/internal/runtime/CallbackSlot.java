package com.tapsdk.tapad.internal.runtime;

import java.util.EnumMap;

/** One video handle's registered core callback ids, by event. */
public final class CallbackSlot {
    public final EnumMap<VideoEvent, Integer> callbacks = new EnumMap<>(VideoEvent.class);
}
