package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.internal.shortcut.ShortcutResult;

/**
 * Hears the outcome of a shortcut pin request the runtime asked for.
 */
public interface RuntimeCallback {
    void onResult(ShortcutResult result);
}
