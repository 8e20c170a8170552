package unnamed;

import java.io.File;

/**
 * Cursor over one root: the root is returned first, then its children, then null.
 */
public final class FileEntryCursor extends FileStorage {

	public boolean started;

	public File[] files;

	public int i;

	public FileEntryCursor(final File file) {
		super(file);
	}

	/**
	 * Returns the root itself first, then each of its children in turn, and null once they are used up.
	 */
	@Override
	public final File getRootDir() {
		if (!started) {
			started = true;
			return this.root;
		}
		if (files != null && i >= files.length) {
			return null;
		}
		if (files == null) {
			// The listing is taken once, on the second call. A null listing, as for a
			// non-directory, ends the sequence, and so does an empty one.
			files = this.root.listFiles();
			if (files == null || files.length == 0) {
				return null;
			}
		}
		return files[i++];
	}

}
