package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * File facts through java.nio (API 26 and later), for platforms whose lstat gives no usable type
 * bits: the same answers as MultiCallback.statFile's lstat path, links not followed, null for a
 * missing path.
 */
public final class FileStatProvider {
    private FileStatProvider() {
    }

    public static FileStat stat(String path) throws IOException {
        BasicFileAttributes attributes;
        try {
            attributes = Files.readAttributes(Paths.get(path), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (NoSuchFileException | NotDirectoryException missing) {
            return null;
        }
        FileType type;
        if (attributes.isSymbolicLink()) {
            type = FileType.SYMLINK;
        } else if (attributes.isDirectory()) {
            type = FileType.DIRECTORY;
        } else if (attributes.isRegularFile()) {
            type = FileType.REGULAR_FILE;
        } else {
            type = FileType.OTHER;
        }
        long size = type == FileType.REGULAR_FILE ? Math.max(0L, attributes.size()) : 0L;
        return new FileStat(type, size, attributes.lastModifiedTime().toMillis());
    }
}
