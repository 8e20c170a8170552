package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

import com.tapsdk.tapad.internal.shortcut.ShortcutPinToken;

/**
 * 将请求配置与时间戳配对的数据类。
 */
public final class PendingRequest {
    public final JSONObject payload;
    public final Dispatcher config;
    public final String tag;
    public final long timestamp;
    /**
     * Set after construction, unlike the four final fields; they start as null or false.
     */
    public ShortcutPinToken cacheEntry;
    public InterceptState state;
    public boolean cancelled;

    public PendingRequest(JSONObject payload, Dispatcher config, String tag, long timestamp) {
        this.payload = payload;
        this.config = config;
        this.tag = tag;
        this.timestamp = timestamp;
    }
}
