package com.tapsdk.tapad.group;

/**
 * A task manager of the mediation that TaskRunnable11 runs a step of (its only user, which calls
 * a and b on it).
 */
public interface T {
    void a();

    void b();
}
