package com.tapsdk.tapad.internal;

/**
 * An SDK owner that TaskRunnable5 runs a step of (the first commit names it only there, under this
 * obfuscated name, and calls j and b on it).
 */
public interface e0 {
    void j();

    void b();
}
