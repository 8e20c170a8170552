package unnamed;

import java.io.Closeable;

import kotlinx.coroutines.Job;

/** Lets go of a pending resource of any kind: a job is cancelled, a closeable closed. */
public final class CleanupUtils {
    private CleanupUtils() {
    }

    public static void dispose(Object resource) {
        if (resource instanceof Job) {
            ((Job) resource).cancel(null);
        } else if (resource instanceof Closeable) {
            try {
                ((Closeable) resource).close();
            } catch (Exception ignored) {
                // Nothing more to release.
            }
        }
    }
}
