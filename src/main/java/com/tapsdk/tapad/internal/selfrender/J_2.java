package com.tapsdk.tapad.internal.selfrender;

/**
 * A self-render step owner that SelfRenderRunnable runs on a thread of its poster's choosing (the
 * first commit names it only there, under this obfuscated name, and calls d, c and b on it).
 */
public interface J_2 {
    void d();

    void c();

    void b();
}
