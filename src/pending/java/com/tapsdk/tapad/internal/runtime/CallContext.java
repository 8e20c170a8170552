package com.tapsdk.tapad.internal.runtime;

import unnamed.kn2;
import okhttp3.Call;

/**
 * 待处理 OkHttp 调用的记录，登记在 pending 表中。
 */
public final class CallContext {
    public final Call call;
    public final kn2 callback;
    public final CallMetrics handler;

    /**
     * equals is not overridden, so the pending table matches this record by identity. callback is
     * what RequestCallback passes to closeClient.
     */
    public CallContext(Call call, kn2 callback, CallMetrics handler) {
        this.call = call;
        this.callback = callback;
        this.handler = handler;
    }
}
