package com.tapsdk.tapad.internal.shortcut;

/**
 * How long a pin request waits for the system's answer; 0 waits without end.
 */
public final class ShortcutTimeout {
    public final long timeoutMs;

    public ShortcutTimeout(ShortcutTimeoutBuilder builder) {
        this.timeoutMs = Math.max(0L, builder.timeoutMs);
    }
}
