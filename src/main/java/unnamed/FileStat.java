package unnamed;

/**
 * One lstat of a path: its kind, its size (regular files only, else 0) and its modification time
 * in milliseconds.
 */
public final class FileStat {
    public final FileType type;
    public final long size;
    public final long lastModifiedMs;

    public FileStat(FileType type, long size, long lastModifiedMs) {
        this.type = type;
        this.size = size;
        this.lastModifiedMs = lastModifiedMs;
    }

    @Override
    public String toString() {
        return "FileStat(type=" + type + ", size=" + size + ", lastModifiedMs=" + lastModifiedMs + ')';
    }
}
