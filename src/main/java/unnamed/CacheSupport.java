package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * The extracted page package's cache record (page-meta.v1) and the cancelling of a host scope.
 */
public final class CacheSupport {

    /** The asset the record describes; the only one extracted. */
    private static final String ASSET_PACKAGE = "nsh/product.nshpkg";

    private CacheSupport() {
    }

    /**
     * A value that cannot stand as one line of the record: null, or holding a line break or NUL.
     */
    public static boolean isUnsafe(String value) {
        return value == null || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0
                || value.indexOf('\0') >= 0;
    }

    /** A plain file name inside the package directory: no separator, no "." or "..". */
    public static boolean isSafeFileName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || isUnsafe(name)) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Writes page-meta.v1: seven lines with no trailing newline (format 1, the APK's lastModified,
     * its length, the package size, the package file name, the asset path, the APK path). It is
     * written to a temporary file and renamed, so a reader sees a whole record or the old one; a
     * record that cannot be written is left out, and the next start extracts again.
     */
    public static void writeMeta(File directory, File source, String fileName, long packageSize) {
        final String sourcePath = source.getPath();
        if (isUnsafe(sourcePath) || !isSafeFileName(fileName)) {
            return;
        }
        final String meta = "1\n" + source.lastModified() + "\n" + source.length() + "\n"
                + packageSize + "\n" + fileName + "\n" + ASSET_PACKAGE + "\n" + sourcePath;
        final File target = new File(directory, "page-meta.v1");
        File temporary = null;
        try {
            temporary = File.createTempFile("page-meta-", ".tmp", directory);
            try (FileOutputStream output = new FileOutputStream(temporary)) {
                output.write(meta.getBytes(StandardCharsets.UTF_8));
            }
            if (!temporary.renameTo(target)) {
                target.delete();
            }
        } catch (IOException exc) {
            target.delete();
        } finally {
            if (temporary != null) {
                temporary.delete();
            }
        }
    }

    /** Cancels a host scope and the work it still runs; null is ignored. */
    public static void cancelScope(CoroutineScope scope) {
        if (scope != null) {
            CoroutineScopeKt.cancel(scope, null);
        }
    }
}
