/*
 * Guards one SDK initialization with an optional timeout so that the wrapped listener hears at
 * most one outcome. The constructor records a start time, emits INIT_START and, when the timeout
 * is positive, posts timeoutTask on the poster's handler. onTimeout, onInitFail and onInitSuccess
 * all go through finish. The first caller there wins the finished flag, cancels the timeout and
 * delivers its result.
 */
package com.tapsdk.tapad.group;

import android.os.SystemClock;

import com.tapsdk.tapad.internal.observability.SdkDiagnostics;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.CallbackTask2;

public final class InitSession implements DirichletSdk.InitListener {

    /**
     * Shared by every session, so ids start at 1 and rise by one with each construction.
     */
    public static final AtomicLong sessionIds = new AtomicLong();

    public final DirichletSdk.InitListener listener;
    public final long timeoutMs;
    public final MainHandlerPoster poster;
    public final AtomicBoolean finished = new AtomicBoolean();
    public final Runnable timeoutTask = new CallbackTask2(this, 0xc);
    public final long sessionId = sessionIds.incrementAndGet();
    public final long startMs;

    public InitSession(DirichletSdk.InitListener listener, long timeoutMs, MainHandlerPoster poster) {
        this.listener = listener;
        this.timeoutMs = timeoutMs;
        this.poster = poster;
        startMs = SystemClock.elapsedRealtime();
        // The elapsed value here is about zero, since startMs was read just before.
        SdkDiagnostics.emit(SdkDiagnostics.Event.INIT_START, sessionId, 0, SystemClock.elapsedRealtime() - startMs, timeoutMs, 0);
        if (timeoutMs > 0L) {
            poster.handler.postDelayed(timeoutTask, timeoutMs);
        }
    }


    public void onTimeout() {
        finish(false, -9670, "initialize timed out", SdkDiagnostics.Event.INIT_TIMEOUT);
    }


    @Override
    public void onInitFail(int code, String message) {
        finish(false, code, message, SdkDiagnostics.Event.INIT_FAILURE);
    }


    @Override
    public void onInitSuccess() {
        finish(true, 0, "", SdkDiagnostics.Event.INIT_SUCCESS);
    }

    public void finish(boolean success, int code, String message, SdkDiagnostics.Event event) {
        // Later outcomes are never delivered. A late timeout is dropped silently; any other late
        // result is logged as INIT_LATE_RESULT with its code. For example, a timeout at 2 s
        // delivers onInitFail(-9670), and a success at 3 s only emits INIT_LATE_RESULT with code
        // 0.
        if (!finished.compareAndSet(false, true)) {
            if (event == SdkDiagnostics.Event.INIT_TIMEOUT) {
                return;
            }
            SdkDiagnostics.emit(SdkDiagnostics.Event.INIT_LATE_RESULT, sessionId, 0, SystemClock.elapsedRealtime() - startMs, timeoutMs, code);
            return;
        }

        poster.handler.removeCallbacks(timeoutTask);
        SdkDiagnostics.emit(event, sessionId, 0, SystemClock.elapsedRealtime() - startMs, timeoutMs, code);
        DirichletSdk.InitListener callback = listener;
        // With no listener, diagnostics are still emitted, but nothing is delivered.
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onInitSuccess();
        } else {
            callback.onInitFail(code, message);
        }
    }
}
