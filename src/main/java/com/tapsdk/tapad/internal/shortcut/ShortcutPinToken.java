/*
 * Caller-side handle on one pending pin request, keyed by a non-null token string and linked to a
 * callback reference.
 */
package com.tapsdk.tapad.internal.shortcut;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 短持有者，表示对某次快捷方式生命周期的引用。
 */
public final class ShortcutPinToken {

    public final String token;

    public final ShortcutCallback registry;

    public final AtomicBoolean consumed = new AtomicBoolean(false);

    public ShortcutPinToken(String token, ShortcutCallback registry) {
        this.token = Objects.requireNonNull(token, "Shortcut pin token must not be null.");
        this.registry = registry;
    }

    /**
     * 释放此令牌（仅首次调用生效），移除该令牌对应的钉住请求并注销其资源。
     */
    public final void release() {
        if (consumed.compareAndSet(false, true)) {
            // The atomic flip means only one of several concurrent callers removes the entry; a
            // token already missing from the map is accepted without error.
            ShortcutPinRequest request = (ShortcutPinRequest) ShortcutRegistry.requests.remove(token);
            if (request != null) {
                request.unregister();
            }
        }
    }
}
