package com.tapsdk.tapad.internal.runtime;

import okhttp3.Request;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * 根据 {@link Request} 中附加的 {@link CallMetrics} 构建事件监听器。
 * 若提供有效的 CallMetrics 则返回 {@link RequestTimingListener}；
 * 否则返回 {@link FallbackHandler}（无操作监听器）。
 */
public final class HandlerFactory implements EventListener.Factory {
    @Override
    public final EventListener create(Call call) {
        Request request = call.request();
        Object tag = request.tag(Object.class);
        // Only a CallMetrics tag gets timing. A missing tag or any other type falls back to the
        // empty listener.
        if (tag instanceof CallMetrics) {
            return new RequestTimingListener((CallMetrics) tag);
        }
        return new FallbackHandler();
    }
}
