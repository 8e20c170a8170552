package com.taptap.instantgame.capability.dependency.utils;

import java.io.File;
import java.io.IOException;

/** File helpers of the game capabilities. */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * True when file is there as a file, or was made (with its missing parent directories); false
     * when a directory stands in its place or it cannot be made.
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
