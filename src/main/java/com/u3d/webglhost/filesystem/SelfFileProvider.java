package com.u3d.webglhost.filesystem;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; all behavior comes from it.
 */
public class SelfFileProvider extends FileProvider {
}
