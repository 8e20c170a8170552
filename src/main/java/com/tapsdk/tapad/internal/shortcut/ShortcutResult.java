/*
 * The outcome a pin request's callback receives: which shortcut, how it ended, where the answer
 * came from, and an optional message.
 */
package com.tapsdk.tapad.internal.shortcut;

public final class ShortcutResult {
    public final String shortcutId;
    public final ShortcutStatus status;
    public final PinSource source;
    /** True when the system itself confirmed the outcome. */
    public final boolean confirmed;
    /**
     * Null in SUCCESS and ALREADY_PINNED results; the shown callers set it only on failures and
     * timeouts.
     */
    public final String message;

    public ShortcutResult(String shortcutId, ShortcutStatus status, PinSource source, boolean confirmed,
            String message) {
        this.shortcutId = shortcutId;
        this.status = status;
        this.source = source;
        this.confirmed = confirmed;
        this.message = message;
    }
}
