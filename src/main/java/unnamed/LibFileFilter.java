package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * File filters over a native library directory; kind 0 admits the "lib*.so" files that
 * NativeLibActivity.listNativeLibraries names.
 */
public final class LibFileFilter implements FileFilter {
    public final int kind;

    public LibFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        return file.isFile() && NativeLibActivity.LIBRARY_NAME_PATTERN.matches(file.getName());
    }
}
