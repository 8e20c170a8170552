/*
 * A shortcut icon drawn from a bitmap; a null bitmap throws NullPointerException at construction.
 */
package com.tapsdk.tapad.internal.shortcut;

import android.graphics.Bitmap;

import java.util.Objects;

public final class BitmapIcon extends ShortcutIcon {
    public final Bitmap bitmap;

    public BitmapIcon(Bitmap bitmap) {
        this.bitmap = Objects.requireNonNull(bitmap, "Shortcut icon bitmap must not be null.");
    }
}
