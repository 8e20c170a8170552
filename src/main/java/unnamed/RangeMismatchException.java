package unnamed;

import java.io.IOException;

/**
 * The server ignored a byte range or answered one that does not fit the file (ApkUpdater): the
 * update falls back to one plain download.
 */
public final class RangeMismatchException extends IOException {
    public RangeMismatchException() {
        super("range mismatch");
    }
}
