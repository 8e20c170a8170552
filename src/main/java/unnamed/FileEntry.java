package unnamed;

import java.io.File;

/**
 * One evictable file of the CAS store as scanEntries finds it: a committed object, or a resume
 * pair (".part" and ".meta") counted as one under its resume key. Eviction sorts by time.
 */
public final class FileEntry {
    public final File file;
    public final long size;
    public final long time;
    public final String key;
    public final boolean resume;

    public FileEntry(File file, long size, long time, String key, boolean resume) {
        this.file = file;
        this.size = size;
        this.time = time;
        this.key = key;
        this.resume = resume;
    }
}
