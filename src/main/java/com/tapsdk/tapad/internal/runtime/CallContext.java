/*
 * Bundles an OkHttp call with its client, held in callback, and its metrics; RequestCallback
 * removes it from inFlightCalls and passes callback to closeClient.
 */
package com.tapsdk.tapad.internal.runtime;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 待处理 OkHttp 调用的记录，登记在 pending 表中。
 */
public final class CallContext {
    public final Call call;
    public final OkHttpClient callback;
    public final CallMetrics metrics;

    public CallContext(Call call, OkHttpClient callback, CallMetrics metrics) {
        this.call = call;
        this.callback = callback;
        this.metrics = metrics;
    }
}
