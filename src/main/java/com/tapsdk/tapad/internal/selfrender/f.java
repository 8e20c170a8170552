package com.tapsdk.tapad.internal.selfrender;

/**
 * A self-render owner that SelfRenderTask hands a string to (its only user, which calls f, d and
 * e on it).
 */
public interface f {
    void f(String argument);

    void d(String argument);

    void e(String argument);
}
