package com.tapsdk.tapad.internal.shortcut;

/**
 * The owner of a pin token's request (the pinner's registry); a token may have none.
 */
public interface ShortcutCallback {
}
