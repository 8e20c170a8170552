package com.tapsdk.tapad.internal.runtime;

import android.media.MediaMetadataRetriever;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

/**
 * One asset transfer's cancel state. The worker publishes what it is blocked on (its thread, the
 * HTTP call, the media retriever, the WebView probe's latch) under this object's lock, and a
 * cancel reaches whichever is published; the worker checks {@link #cancelled} before publishing.
 */
public final class TaskState {
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /** Set by the one path that reports the result, so a result is delivered at most once. */
    public final AtomicBoolean delivered = new AtomicBoolean(false);
    public Thread thread;
    public Call call;
    public MediaMetadataRetriever retriever;
    public CountDownLatch latch;

    public void cancel() {
        cancelled.set(true);
        synchronized (this) {
            if (call != null) {
                call.cancel();
            }
            if (latch != null) {
                latch.countDown();
            }
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable ignored) {
                    // The worker may be releasing it too.
                }
            }
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /** The worker is done with what it published; a later cancel leaves it alone. */
    public synchronized void release(Object blocker) {
        if (blocker == thread) {
            thread = null;
        }
        if (blocker == call) {
            call = null;
        }
        if (blocker == retriever) {
            retriever = null;
        }
        if (blocker == latch) {
            latch = null;
        }
    }
}
