/*
 * Describes a shortcut to pin: id, short label, launch intent and icon are required and checked at
 * construction, failing fast with NullPointerException, while the long label and disabled message
 * stay optional and can be set later through their mutable fields.
 */
package com.tapsdk.tapad.internal.shortcut;

import android.content.Intent;

import java.util.Objects;

public final class ShortcutSpec {

    public final String shortcutId;

    public final CharSequence shortLabel;

    public final Intent launchIntent;

    public final ShortcutIcon icon;

    public String longLabel;

    public String disabledMessage;

    public ShortcutSpec(String shortcutId, String shortLabel, Intent launchIntent, ShortcutIcon icon) {
        this.shortcutId = Objects.requireNonNull(shortcutId, "Shortcut id must not be null.");
        this.shortLabel = Objects.requireNonNull(shortLabel, "Shortcut short label must not be null.");
        this.launchIntent = Objects.requireNonNull(launchIntent, "Shortcut launch intent must not be null.");
        this.icon = Objects.requireNonNull(icon, "Shortcut icon must not be null.");
    }
}
