package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One launch registered with the admission kernel: the game, its launch and callback ids, the
 * game session the kernel bound it to (the one its entry request names), the account it runs
 * under, the kernel's owner handle and operation, and when (elapsedRealtime) it was registered. The two slots hold the handles its steps take, each given back once; the
 * dispatcher and failure holder report its outcome on the main thread, and its gate says whether
 * the launch is still wanted.
 */
public final class LaunchTask {
    public final String gameId;
    public final String launchId;
    public final int callbackId;
    public final String sessionId;
    public final LaunchCredentials source;
    public final long handle;
    public final long opId;
    public final long startedAt;
    public final AtomicReference<Releasable> releaseA = new AtomicReference<>();
    public final AtomicReference<Releasable> releaseB = new AtomicReference<>();
    public final AtomicBoolean dispatched = new AtomicBoolean(false);
    public volatile DirectHandlerExecutor dispatcher;
    public volatile LaunchReportTarget holder;
    public volatile CallbackAdapter2 gate;

    public LaunchTask(String gameId, String launchId, int callbackId, String sessionId, LaunchCredentials source,
            long handle, long opId, long startedAt) {
        this.gameId = gameId;
        this.launchId = launchId;
        this.callbackId = callbackId;
        this.sessionId = sessionId;
        this.source = source;
        this.handle = handle;
        this.opId = opId;
        this.startedAt = startedAt;
    }
}
