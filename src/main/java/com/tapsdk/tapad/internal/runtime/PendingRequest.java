/*
 * Holds a request's JSON record, owner, shortcut id and start time as fixed fields, plus a
 * session, a focus fallback and a completion flag that can be assigned later.
 */
package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

import com.tapsdk.tapad.internal.shortcut.ShortcutPinToken;

/**
 * 将请求配置与时间戳配对的数据类。
 */
public final class PendingRequest {
    public final JSONObject record;
    public final InteractionOwner owner;
    public final String shortcutId;
    public final long startedAtMs;
    public ShortcutPinToken session;
    public ShortcutFocusFallback focusFallback;
    public boolean completed;

    public PendingRequest(JSONObject record, InteractionOwner owner, String shortcutId, long startedAtMs) {
        this.record = record;
        this.owner = owner;
        this.shortcutId = shortcutId;
        this.startedAtMs = startedAtMs;
    }
}
