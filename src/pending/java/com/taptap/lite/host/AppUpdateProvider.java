package com.taptap.lite.host;

import unnamed.FileProviderCompat;

/**
 * Adds nothing to FileProviderCompat; it exists only as a separately named subclass.
 */
public final class AppUpdateProvider extends FileProviderCompat {
}
