package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * One download as BitmapChain's callbacks see it: the id of the run that is still current, its state
 * (0 or more while running; -1 failed, -2 cancelled, -3 done: negative states are final), the file it
 * is writing and the place the finished file goes. Updates reach the listener on the given executor.
 */
public class DownloadTask {
    public interface Listener {
        /** kind: 0 progress (done/total), 1 cancelled, 2 done, 3 failed (code/detail). */
        void onUpdate(DownloadTask task, int kind, long done, Long total, String code, String detail);
    }

    public long activeTaskId;
    public int state;
    public final ThreadLocal<String> currentPath = new ThreadLocal<>();
    public final String targetPath;
    private final Executor executor;
    public final Listener listener;

    public DownloadTask(String targetPath, Executor executor, Listener listener) {
        this.targetPath = targetPath;
        this.executor = executor;
        this.listener = listener;
    }

    /** Puts the downloaded file in place of the target, replacing an older copy. */
    public static void moveFile(DownloadTask task, File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        if (from.renameTo(to)) {
            return;
        }
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public void post(Runnable update) {
        executor.execute(update);
    }

    /** Fails the run taskId with the stage or code that went wrong, unless it is stale or already final. */
    public void fail(long taskId, String code, String detail) {
        synchronized (this) {
            if (activeTaskId != taskId || state < 0) {
                return;
            }
            state = -1;
        }
        post(new StateUpdateTask(this, code, detail));
    }
}
