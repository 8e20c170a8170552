package com.tapsdk.tapad.internal.runtime.fallback;

/** Receives the one termination event of a fallback session. */
public interface EventSink {
    void onEvent(TerminationEvent event);
}
