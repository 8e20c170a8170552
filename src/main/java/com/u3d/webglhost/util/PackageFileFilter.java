package com.u3d.webglhost.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the plain files of an unpacked game package, where a quick game's inner package is
 * looked for.
 */
public class PackageFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile();
    }
}
