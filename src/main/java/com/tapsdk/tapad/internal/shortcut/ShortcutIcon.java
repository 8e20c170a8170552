package com.tapsdk.tapad.internal.shortcut;

/**
 * A pinned shortcut's icon: a {@link BitmapIcon} or a {@link ResourceIcon}.
 */
public abstract class ShortcutIcon {
}
