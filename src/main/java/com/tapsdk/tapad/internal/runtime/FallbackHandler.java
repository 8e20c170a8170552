package com.tapsdk.tapad.internal.runtime;

import okhttp3.EventListener;

/**
 * 请求未附带 CallMetrics 时使用的无操作事件监听器。
 * <p>
 * 所有 OkHttp 生命周期回调均由基类实现提供。
 * </p>
 */
public final class FallbackHandler extends EventListener {
}
