package com.taptap.lite.host;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; it exists only as a separately named subclass.
 */
public final class AppUpdateProvider extends FileProvider {
}
