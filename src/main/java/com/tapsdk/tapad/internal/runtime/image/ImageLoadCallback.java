package com.tapsdk.tapad.internal.runtime.image;

import android.graphics.Bitmap;

/** An image load's end, on the main thread: the bitmap, or null and the error. */
public interface ImageLoadCallback {
    void onLoaded(ImageLoadTask task, Bitmap bitmap, Exception error);
}
