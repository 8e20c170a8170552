package com.u3d.webglhost.filesystem;

import unnamed.FileProviderCompat;

/**
 * Adds nothing to FileProviderCompat; all behavior comes from it.
 */
public class SelfFileProvider extends FileProviderCompat {
}
