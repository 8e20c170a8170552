/*
 * Copies a ShortcutSpec's id, labels, launch intent, icon and disabled message as they are, so the
 * pinner reads one fixed value when it hands the shortcut to the system.
 */
package com.tapsdk.tapad.internal.shortcut;

import android.content.Intent;

/**
 * A checked {@link ShortcutSpec} as it is handed to the system.
 */
public final class ShortcutData {
    public final String shortcutId;
    public final CharSequence shortLabel;
    public final Intent launchIntent;
    public final ShortcutIcon icon;
    public final String longLabel;
    public final String disabledMessage;

    /**
     * No field is checked or defaulted here, and a null spec throws NullPointerException.
     */
    public ShortcutData(ShortcutSpec spec) {
        this.shortcutId = spec.shortcutId;
        this.shortLabel = spec.shortLabel;
        this.launchIntent = spec.launchIntent;
        this.icon = spec.icon;
        this.longLabel = spec.longLabel;
        this.disabledMessage = spec.disabledMessage;
    }
}
