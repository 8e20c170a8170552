package com.tapsdk.tapad.internal.selfrender;

/**
 * A self-render ad view that SelfRenderTask2 drives (its only user, which calls a and b on it).
 */
public interface E {
    void a();

    void b();
}
