package com.tapsdk.tapad.internal.shortcut;

/**
 * An icon resource; an empty package name means the caller's own package.
 */
public final class ResourceIcon extends ShortcutIcon {
    public final String packageName;
    public final int resId;

    public ResourceIcon(String packageName, int resId) {
        this.packageName = packageName;
        this.resId = resId;
    }
}
