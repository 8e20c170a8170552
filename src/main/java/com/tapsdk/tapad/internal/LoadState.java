package com.tapsdk.tapad.internal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An ad's load phase: 0 idle, 1 load posted to the core, 3 finished; only the move from 0 posts a
 * load.
 */
public final class LoadState {
    public final AtomicInteger state = new AtomicInteger(0);

    public int current() {
        return state.get();
    }

    /** Marks the load finished and returns the phase it was in (3 when it had finished already). */
    public int finish() {
        return state.getAndSet(3);
    }
}
