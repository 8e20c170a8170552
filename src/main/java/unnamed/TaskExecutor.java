package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** ThreadPools' pools: a thread pool whose idle threads above the core size live keepAliveSeconds. */
public final class TaskExecutor extends ThreadPoolExecutor {
    public TaskExecutor(int coreSize, int maxSize, long keepAliveSeconds, BlockingQueue<Runnable> queue) {
        super(coreSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS, queue);
    }
}
