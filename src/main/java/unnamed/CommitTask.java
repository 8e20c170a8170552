package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adopts a package file that is already complete on disk (HostCasStore.adoptExistingFile): under
 * the entry lock it copies the file to the registered tmp name, checks the copy again and
 * publishes it as the entry's object. Any resume pair of the entry is dropped. Answers
 * Boolean.TRUE once published.
 */
public final class CommitTask implements ValueTask {
    public final HostCasStore store;
    public final CasCacheEntry entry;
    public final String tmpName;
    public final long expectedUncompressedBytes;
    public final String etag;
    public final File src;
    public final long expectedBytes;

    public CommitTask(HostCasStore store, CasCacheEntry entry, String tmpName, long expectedUncompressedBytes,
                      String etag, File src, long expectedBytes) {
        this.store = store;
        this.entry = entry;
        this.tmpName = tmpName;
        this.expectedUncompressedBytes = expectedUncompressedBytes;
        this.etag = etag;
        this.src = src;
        this.expectedBytes = expectedBytes;
    }

    @Override
    public Object run() {
        File dest = store.entryFile(entry);
        if (dest.isFile() && dest.length() == expectedBytes) {
            return Boolean.TRUE;
        }
        File tmp = new File(store.tmpDir, tmpName);
        try {
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            if (tmp.length() != expectedBytes || !HostCasStore.isWellFormed7z(tmp, expectedBytes)) {
                return Boolean.FALSE;
            }
            File dir = dest.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return Boolean.FALSE;
            }
            HostCasStore.publishFile(tmp, dest);
            HostCasStore.deleteEntryFiles(store, entry);
            store.rememberRecent(dest, entry.kind);
            return Boolean.TRUE;
        } catch (IOException e) {
            return Boolean.FALSE;
        } finally {
            tmp.delete();
        }
    }
}
