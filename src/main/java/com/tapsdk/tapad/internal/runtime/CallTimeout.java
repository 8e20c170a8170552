package com.tapsdk.tapad.internal.runtime;

import java.io.IOException;

import okhttp3.Call;
import okio.AsyncTimeout;

/**
 * TimeoutInterceptor 使用的超时 watchdog，超时时取消对应的 call。
 */
public final class CallTimeout extends AsyncTimeout {

    public final Call call;

    public CallTimeout(Call call) {
        this.call = call;
    }

    @Override
    public final void timedOut() {
        call.cancel();
    }

    /**
     * 如果 call 已超时，则抛出超时异常。
     */
    public final void throwIfTimedOut() throws IOException {
        // exit() returning true means the deadline had passed; the check itself also ends timing.
        if (exit()) {
            throw newTimeoutException(null);
        }
    }

    /**
     * 可选地将原始 IOException 替换为超时错误，
     * 但不抛出异常 — 由调用方决定如何处理。
     *
     * @param cause 原始异常
     * @return 如果 call 已超时返回超时异常，
     * 否则返回原始 {@code cause}。
     */
    public final IOException wrapIfTimedOut(IOException cause) {
        // Returns instead of throwing, so callers can rethrow it as unchecked where IOException is
        // not declared.
        return exit() ? newTimeoutException(cause) : cause;
    }
}
