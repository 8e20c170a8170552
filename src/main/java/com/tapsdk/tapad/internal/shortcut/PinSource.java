package com.tapsdk.tapad.internal.shortcut;

/**
 * Where a pin result came from: the system's result broadcast, a look at the pinned shortcuts, the
 * request itself, or the timeout.
 */
public enum PinSource {
    STANDARD_RESULT,
    PINNED_SHORTCUTS_QUERY,
    REQUEST,
    TIMEOUT
}
