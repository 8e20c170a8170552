package com.tapsdk.tapad.internal.selfrender;

/**
 * A self-render owner that StringTask delivers a text to (its only user, which calls b and c on
 * it).
 */
public interface G {
    void b(String text);

    void c(String text);
}
