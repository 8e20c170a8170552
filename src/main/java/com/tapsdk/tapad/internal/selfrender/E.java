package com.tapsdk.tapad.internal.selfrender;

/**
 * A self-render ad view that SelfRenderTask2 drives (the first commit names it only there, under
 * this obfuscated name, and calls a and b on it).
 */
public interface E {
    void a();

    void b();
}
