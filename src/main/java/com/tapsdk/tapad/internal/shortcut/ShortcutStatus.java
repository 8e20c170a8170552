/*
 * The five ways a pin request can end.
 */
package com.tapsdk.tapad.internal.shortcut;

public enum ShortcutStatus {
    SUCCESS,
    ALREADY_PINNED,
    UNSUPPORTED,
    FAILED,
    TIMEOUT
}
