package com.tapsdk.tapad.internal.runtime;

import okhttp3.Request;

import unnamed.b43;
import unnamed.qz;
import unnamed.sz2;
import unnamed.t13;
import okhttp3.Call;
import unnamed.yn0;
import okhttp3.EventListener;

/**
 * 根据 {@link Request} 中附加的 {@link CallMetrics} 构建事件监听器。
 * 若提供有效的 CallMetrics 则返回 {@link RequestTimingListener}；
 * 否则返回 {@link FallbackHandler}（无操作监听器）。
 */
public final class HandlerFactory implements yn0 {
    @Override
    public final EventListener create(Call call) {
        Request request = ((sz2) call).b;
        qz tagType = t13.a(Object.class);
        Object tag = b43.r(tagType).cast(request.e.q(tagType));
        // Only a CallMetrics tag gets timing. A missing tag or any other type falls back to the
        // empty listener.
        if (tag instanceof CallMetrics) {
            return new RequestTimingListener((CallMetrics) tag);
        }
        return new FallbackHandler();
    }
}
