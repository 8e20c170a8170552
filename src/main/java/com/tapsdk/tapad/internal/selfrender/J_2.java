package com.tapsdk.tapad.internal.selfrender;

/**
 * A self-render step owner that SelfRenderRunnable runs on a thread of its poster's choosing (its
 * only user, which calls d, c and b on it).
 */
public interface J_2 {
    void d();

    void c();

    void b();
}
