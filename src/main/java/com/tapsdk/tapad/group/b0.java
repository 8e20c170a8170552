package com.tapsdk.tapad.group;

/**
 * The two calls unnamed.CallbackRunnable4 runs later: a for kind 0, b for the others.
 */
public interface b0 {
    void a();

    void b();
}
