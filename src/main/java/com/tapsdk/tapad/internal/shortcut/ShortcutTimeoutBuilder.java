/*
 * Holds the timeout in milliseconds, 45 seconds by default; ShortcutTimeout turns a negative value
 * into 0.
 */
package com.tapsdk.tapad.internal.shortcut;

public final class ShortcutTimeoutBuilder {
    public long timeoutMs = 45_000L;
}
