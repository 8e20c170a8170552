package com.taptap.h5game.container.web;

import unnamed.FileProviderCompat;

/**
 * Adds nothing; all behavior comes from FileProviderCompat.
 */
public final class H5PhotoFileProvider extends FileProviderCompat {
}
