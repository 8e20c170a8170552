/*
 * Builds two shared TaskExecutor pools once, when the class loads. One has a core and maximum size
 * of 1, and the other 5 core and 10 maximum; both use an unbounded LinkedBlockingQueue. The I/O
 * pool also allows its core threads to time out.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPools {
    public static final TaskExecutor ioExecutor;
    public static final TaskExecutor singleThreadExecutor;

    static {
        TimeUnit unit = TimeUnit.SECONDS;
        singleThreadExecutor = new TaskExecutor(1, 1, 0L, new LinkedBlockingQueue<>());
        singleThreadExecutor.allowsCoreThreadTimeOut();
        ioExecutor = new TaskExecutor(5, 10, 10L, new LinkedBlockingQueue<>());
        ioExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Submits to the single-thread pool, not the I/O pool.
     */
    public static void execute(Runnable runnable) {
        singleThreadExecutor.submit(runnable);
    }
}
