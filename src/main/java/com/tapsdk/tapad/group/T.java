package com.tapsdk.tapad.group;

/**
 * A task manager of the mediation that TaskRunnable11 runs a step of (the first commit names it
 * only there, under this obfuscated name, and calls a and b on it).
 */
public interface T {
    void a();

    void b();
}
