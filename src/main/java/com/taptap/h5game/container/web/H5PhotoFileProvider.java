package com.taptap.h5game.container.web;

import androidx.core.content.FileProvider;

/**
 * Adds nothing; all behavior comes from FileProvider.
 */
public final class H5PhotoFileProvider extends FileProvider {
}
