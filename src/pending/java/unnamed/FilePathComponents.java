/*
 * Value holder for a root File and its path segments, with equality and hash computed over both
 * fields.
 */
package unnamed;

import java.io.File;
import java.util.List;

/**
 * 文件路径的组件。
 *
 * @property root 路径的根。
 * @property segments 从 [root] 起的有序路径段。
 */
public final class FilePathComponents {
    public final File root;
    /**
     * Declared as Object but assigned the List given to the constructor, so equality and hashing
     * follow the list's element-by-element rules.
     */
    public final Object segments;

    public FilePathComponents(File root, List segments) {

        this.root = root;
        this.segments = segments;
    }


    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FilePathComponents) {
                FilePathComponents filePathComponents = (FilePathComponents) other;
                // root is compared with File.equals, which matches on abstract path names.
                return root.equals(filePathComponents.root) && segments.equals(filePathComponents.segments);
            }
            return false;

        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is root.hashCode() * 31 + segments.hashCode().
        return segments.hashCode() + root.hashCode()*31;
    }

    @Override
    public final String toString() {
        return "FilePathComponents(root=" + root + ", segments=" + segments + ")";
    }
}
