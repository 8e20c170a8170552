/*
 * Exception subclass that passes two files and a label unchanged to SampleQueueBindException.
 */
package unnamed;

import java.io.File;

public final class FilePair extends SampleQueueBindException {

    public FilePair(File first, File second, String label) {
        super(first, second, label);
    }
}
