package com.tapsdk.tapad.internal.runtime.fallback;

/** How a fallback session ended: its termination code (1..6, see CodeMapper). */
public final class TerminationEvent {
    public final int code;

    public TerminationEvent(int code) {
        this.code = code;
    }
}
