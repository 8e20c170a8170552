package unnamed;

/**
 * The kind of a path as lstat reports it (MultiCallback.statFile). The order is the one the size
 * walks switch on: regular files count, directories are descended, links and the rest are skipped.
 */
public enum FileType {
    REGULAR_FILE,
    DIRECTORY,
    SYMLINK,
    OTHER
}
