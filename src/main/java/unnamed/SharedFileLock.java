/*
 * Shares one open lock file per directory across the process and hands out one-byte locks inside
 * it. open looks up the directory's canonical path in the static map under the class lock,
 * creating the instance on first use, and counts each opener. close undoes one count and, at zero,
 * drops the map entry and closes the channel and file. Each open therefore needs a matching close,
 * or the file stays open.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;

public final class SharedFileLock implements Closeable {
    public static final HashMap instances = new HashMap();
    public final FileChannel channel;
    public final RandomAccessFile file;
    public int refCount;
    public final String path;

    public SharedFileLock(File file) throws IOException {
        // Computed the same way as the key in open, so close removes the matching map entry.
        this.path = file.getCanonicalPath();
        this.file = new RandomAccessFile(new File(file, "owner-locks"), "rw");
        this.channel = this.file.getChannel();
    }

    public static synchronized SharedFileLock open(File file) throws IOException {
        SharedFileLock sharedFileLock;
        String canonicalPath = file.getCanonicalPath();
        sharedFileLock = (SharedFileLock) instances.get(canonicalPath);
        if (sharedFileLock == null) {
            sharedFileLock = new SharedFileLock(file);
            instances.put(canonicalPath, sharedFileLock);
        }
        sharedFileLock.refCount++;
        return sharedFileLock;
    }

    @Override
    public final void close() throws IOException {
        synchronized (SharedFileLock.class) {
            int remaining = this.refCount - 1;
            this.refCount = remaining;
            if (remaining == 0) {
                instances.remove(this.path);
                this.channel.close();
                this.file.close();
            }
        }
    }

    // The first 15 hex digits of the key pick the byte to lock.
    public final FileLock lockByKey(String str) throws IOException {
        // Fifteen hex digits hold at most 60 bits, so the offset is never negative. A key
        // beginning "000000000000010" locks byte 16. Keys shorter than 15 characters, or with
        // non-hex digits in that prefix, throw.
        return tryLock(Long.parseLong(str.substring(0, 15), 16));
    }

    public final FileLock tryLock(long position) throws IOException {
        try {
            // Yields null both when another process holds the byte and when this process already
            // holds an overlapping lock.
            return this.channel.tryLock(position, 1L, false);
        } catch (OverlappingFileLockException e) {
            return null;
        }
    }
}
