/*
 * Holds the activity, a shared executor and the single current WebViewSession, and tears a session
 * down once. Loading the class runs the native loader. finishSession does its work under the
 * object lock and returns early unless the given session is still current. It clears the session,
 * frees its native handle, releases latch waiters, and then posts follow-up work to the UI thread.
 */
package com.taptap.lite.host;

import com.taptap.lite.MainActivity;

import java.util.concurrent.ThreadPoolExecutor;

import unnamed.TaskRunner;
import unnamed.WebViewSession;

public final class CertSessionManager {
    public static final int NATIVE_OK;

    static {
        // NATIVE_OK is set in the static block, not as a constant, so reading it forces this class
        // to initialise and runs ensureLoaded.
        NATIVE_OK = 0;
        VerificationProtocolNative.ensureLoaded();
    }

    public final MainActivity activity;
    public final ThreadPoolExecutor executor;
    /**
     * This is volatile because CertPromptClient reads it outside the lock.
     */
    public volatile WebViewSession currentSession;
    public volatile int state;

    public CertSessionManager(MainActivity activity, ThreadPoolExecutor executor) {
        this.activity = activity;
        this.executor = executor;
    }

    public final void finishSession(WebViewSession session, boolean cancelled) {
        synchronized (this) {
            // A second call for the same session, or a call for a stale one, returns here without
            // side effects.
            if (currentSession != session) return;
            currentSession = null;
            session.done = cancelled;
            long nativeS = session.startTime;
            // A startTime of 0 means no native handle is left. It is cleared before certFinish and
            // certClose, so the handle is closed only once.
            if (nativeS != 0) {
                session.startTime = 0;
                VerificationProtocolNative.certFinish(nativeS, new int[2]);
                VerificationProtocolNative.certClose(nativeS);
            }
            // This releases any thread waiting on the session's latch, once the session state
            // above is final.
            session.readyLatch.countDown();
        }
        // The UI follow-up is posted after the lock is released.
        activity.runOnUiThread(new TaskRunner(session, 0));
    }
}
