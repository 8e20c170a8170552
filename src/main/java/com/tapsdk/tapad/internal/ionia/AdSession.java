package com.tapsdk.tapad.internal.ionia;

/** The span in which a self-rendered ad is on screen, for Ionia's show and close signals. */
public interface AdSession {
    void start();

    void stop();
}
