/*
 * Carries the cancellation state of one native cloud-save run and routes its HTTP requests to a
 * handler. cancel sets a flag and runs a one-shot callback. cancelled also polls activeCheck and
 * cancels the session once that check reports false or throws. http refuses with an IOException
 * when cancelled; otherwise it passes the UTF-8 text to the handler and returns the reply as UTF-8
 * bytes.
 */
package com.taptap.lite.game;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * 交给 native 执行的云存档会话：持有取消状态，并把 native 的 HTTP 请求转给处理器。
 */
public final class LiteCloudSaveSession {

    /**
     * 活跃检查：返回 false 或抛出异常时会话视为已取消。
     */
    public final Function0 activeCheck;

    public final Function2 httpHandler;
    /**
     * Taken and cleared under the session lock in cancel, so it runs at most once even when cancel
     * is called from several threads.
     */
    public volatile Function0 cancelCallback;

    public volatile boolean cancelFlag;

    public LiteCloudSaveSession(Function0 checker, Function2 handler) {
        this.activeCheck = checker;
        this.httpHandler = handler;
    }

    /** 置取消标志，并一次性执行取消回调。 */
    public final void cancel() {
        // Set before the lock is taken, so cancelled() sees true immediately.
        cancelFlag = true;
        Function0 callback;
        synchronized (this) {
            callback = cancelCallback;
            cancelCallback = null;
        }
        if (callback != null) {
            try {
                callback.invoke();
            } catch (Throwable e) {
                // 回调异常忽略
                ResultKt.createFailure(e);
            }
        }
    }

    public final boolean cancelled() {
        if (cancelFlag) {
            return true;
        }
        Object maybeActive;
        try {
            maybeActive = (Boolean) activeCheck.invoke();
        } catch (Throwable e) {
            maybeActive = ResultKt.createFailure(e);
        }
        // A throwing check counts as false, so the session cancels itself.
        Boolean val = (Boolean) (maybeActive instanceof Result.Failure ? Boolean.FALSE : maybeActive);
        if (val) {
            return false;
        }
        // 不再活跃 → 取消
        cancel();
        return true;
    }

    /**
     * native 回调：把请求描述符交给 HTTP 处理器，同步返回响应。
     */
    public final byte[] http(byte[] descriptor) throws IOException {
        if (cancelled()) {
            // 语义“处理被取消”
            throw new IOException("cancelled");
        }
        String descriptorText = new String(descriptor, StandardCharsets.UTF_8);
        // The handler receives this session and the descriptor text and must return a String.
        String fatRespText = (String) httpHandler.invoke(this, descriptorText);
        return fatRespText.getBytes(StandardCharsets.UTF_8);
    }
}
