/*
 * Passes one verification result from whoever calls finish to the thread waiting in awaitAnswer.
 * The cancelled flag lets finish do its work at most once. That work is a native cancel, queuing
 * the token, clearing the manager's pointer to this session and posting a follow-up task to the
 * main handler.
 */
package com.taptap.lite.host;

import android.app.Dialog;
import android.webkit.WebView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.TimeoutAction;

/**
 * 一次人机校验会话：结果经队列交给等待线程，只能结束一次。
 */
public final class VerificationSession {
    public final long sessionId;
    public final int mode;
    public final String url;
    public final String callbackName;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Holds one-element arrays so a null token can still be queued, because LinkedBlockingQueue
     * rejects bare null elements.
     */
    public final LinkedBlockingQueue<String[]> replies = new LinkedBlockingQueue<>();
    public volatile WebView webView;
    public volatile Dialog dialog;
    public final VerificationManager manager;

    public VerificationSession(VerificationManager m, String url, String callbackName, long sessionId, int mode) {
        this.manager = m;
        this.url = url;
        this.callbackName = callbackName != null ? callbackName : "";
        this.sessionId = sessionId;
        this.mode = mode;
    }

    // 阻塞等待校验结果；被中断时按取消结束会话
    public final String awaitAnswer() {
        try {
            return replies.take()[0];
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the session is finished so it
            // does not stay registered.
            Thread.currentThread().interrupt();
            finish(null);
            return null;
        }
    }

    public final void finish(String capToken) {
        // The first call wins. Later calls, such as close after the page already answered, return
        // here without effect.
        if (!cancelled.compareAndSet(false, true)) return;
        int[] wipe = new int[2];
        VerificationProtocolNative.humanCancel(sessionId, mode, wipe);
        replies.offer(new String[] {capToken});
        VerificationManager m = this.manager;
        synchronized (m.stateLock) {
            // The pointer is cleared only if it still refers to this session, so a newer session
            // is kept.
            if (m.session == this) m.session = null;
        }
        m.mainHandler.post(new TimeoutAction(this, 12));
    }
}
