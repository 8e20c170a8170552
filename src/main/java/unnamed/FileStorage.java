/*
 * Abstract storage type that adds nothing of its own and only forwards its root File to
 * BaseRootStorage.
 */
package unnamed;

import java.io.File;

public abstract class FileStorage extends BaseRootStorage {

    public FileStorage(File file) {
        super(file);
    }
}
