package com.tapsdk.tapad.internal;

/**
 * An SDK owner that TaskRunnable5 runs a step of (its only user, which calls j and b on it).
 */
public interface e0 {
    void j();

    void b();
}
