/*
 * Runs one fallback-session step on the main thread. Kind 0 closes the session, kind 1 refreshes
 * it, and every other kind polls its presentation.
 */
package com.tapsdk.tapad.internal.runtime.fallback;

/** A fallback session step posted to the main thread: 0 close, 1 refresh, 2 poll. */
public final class SessionTask implements Runnable {
    public final FallbackSession session;
    public final int kind;

    public SessionTask(FallbackSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                session.applyClose();
                break;
            case 1:
                session.applyRefresh();
                break;
            // Any kind other than 0 or 1 lands here, so an unexpected value polls instead of doing
            // nothing.
            default:
                session.pollPresentation();
                break;
        }
    }
}
