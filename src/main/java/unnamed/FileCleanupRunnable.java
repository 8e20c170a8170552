package unnamed;

import java.io.File;
import java.util.List;

import kotlin.io.FilesKt;

/** Deletes detached directories (renamed aside first) with all their contents, off the main thread. */
public final class FileCleanupRunnable implements Runnable {
    public final List<File> files;
    public final int kind;

    public FileCleanupRunnable(List<File> files, int kind) {
        this.files = files;
        this.kind = kind;
    }

    @Override
    public void run() {
        for (File file : files) {
            FilesKt.deleteRecursively(file);
        }
    }
}
