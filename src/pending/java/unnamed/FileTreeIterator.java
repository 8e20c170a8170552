/*
 * Lazy iterator with two modes chosen by constructor. Built from a FileWalkConfig, it walks a file
 * tree from the config's start, keeping a stack of per-directory cursors and descending into each
 * subdirectory a cursor yields. Built from an iterator of files, it passes each file through only
 * the first time its absolute path appears. computeNext reports through the inherited state: 1
 * with nextValue set when an item is ready, 2 when iteration is over.
 */
package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;

public final class FileTreeIterator extends BaseIterator {
    /**
     * 0 for the deduplicating mode and 1 for the tree walk; it decides how the two untyped fields
     * are cast.
     */
    public final int kind;
    /**
     * FileWalkConfig in walk mode, HashSet of seen absolute paths in dedup mode.
     */
    public final Object walkOrSeen;
    /**
     * Source iterator in dedup mode, ArrayDeque stack of cursors in walk mode.
     */
    public final Object sourceOrStack;

    public FileTreeIterator(FileWalkConfig walkConfig) {
        super();
        this.kind = 1;
        this.walkOrSeen = walkConfig;
        this.sourceOrStack = new ArrayDeque();
        File rootFile = (File) walkConfig.start;
        // A directory starts a cursor picked by direction, and a plain file gets a single-file
        // cursor; a path that is neither, e.g. a missing one, leaves the iterator empty by setting
        // state 2.
        if (rootFile.isDirectory()) {
            ((ArrayDeque) this.sourceOrStack).push(createNode(rootFile));
        } else if (rootFile.isFile()) {
            NullChecks.checkParameterNotNull(rootFile, "rootFile");
            ((ArrayDeque) this.sourceOrStack).push(new SingleFileCursor(rootFile));
        } else {
            state = 2;
        }
    }

    @Override
    public void computeNext() {
        switch ((kind)) {
            case 0:
                // Emits each file only the first time its absolute path is seen.
                Iterator source = (Iterator) this.sourceOrStack;
                while (source.hasNext()) {
                    Object next = source.next();
                    File file = (File) next;
                    NullChecks.checkParameterNotNull(file, "it");
                    String absolutePath = file.getAbsolutePath();
                    // HashSet.add returns false for a repeat, so a file listed twice is returned
                    // once and its second copy is skipped.
                    if (((HashSet) this.walkOrSeen).add(absolutePath)) {
                        nextValue = next;
                        state = 1;
                        return;
                    }
                }
                state = 2;
                return;
            default:
                ArrayDeque stack = (ArrayDeque) this.sourceOrStack;
                File file;
                while (true) {
                    // The top cursor decides the next step; an empty stack ends the walk with no
                    // value.
                    BaseRootStorage storage = (BaseRootStorage) stack.peek();
                    if (storage == null) {
                        file = null;
                        break;
                    }
                    file = storage.getRootDir();
                    // An exhausted cursor is popped and the loop continues with its parent.
                    if (file == null) {
                        stack.pop();
                    } else if (file.equals(storage.rootDir) || !file.isDirectory() || stack.size() >= Integer.MAX_VALUE) {
                        break;
                    } else {
                        // A subdirectory gets its own cursor on top, so it is explored before the
                        // parent's remaining entries.
                        stack.push(this.createNode(file));
                    }
                }
                if (file != null) {
                    this.nextValue = file;
                    state = 1;
                } else {
                    state = 2;
                }
                return;
        }
    }

    public FileStorage createNode(File rootDir) {
        WalkDirection direction = (WalkDirection) ((FileWalkConfig)this.walkOrSeen).direction;
        // Ordinal 1 builds a DirectoryEntryCursor and 0 a FileEntryCursor; any other direction
        // throws NoWhenBranchException.
        switch (direction.ordinal()) {
            default:
                throw new NoWhenBranchException();
            case 1:
                NullChecks.checkParameterNotNull(rootDir, "rootDir");
                return new DirectoryEntryCursor(rootDir);
            case 0:
                NullChecks.checkParameterNotNull(rootDir, "rootDir");
                return new FileEntryCursor(rootDir);
        }
    }

    public FileTreeIterator(Iterator source) {
        this.kind = 0;
        NullChecks.checkParameterNotNull(source, "source");
        this.sourceOrStack = source;
        // Seen paths are kept for the iterator's whole life, so memory grows with the number of
        // distinct files.
        this.walkOrSeen = new HashSet();
    }
}
