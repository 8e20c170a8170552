package unnamed;

import com.taptap.instantgame.capability.dependency.page.IGamePageHost;

import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.jvm.internal.Intrinsics;

/**
 * Cross-object manager of the SDK bridge: the table of native objects bound to script objects by
 * handle, the sender that reaches the script side, the page they belong to, and the worker that
 * tells the script side when callback handles held by a collected request can be released.
 */
public final class ObjectManager {
    public final JsonSender scheduler;
    public final SceLogger logger;
    public final GameHost page;
    public final LinkedHashMap<Long, CrossObject> crossObjects = new LinkedHashMap<>();
    /**
     * The last native handle given out. Handles step by 2 (under this object's lock) from the
     * current time in seconds rounded down to an even value, leaving each odd handle to the
     * script side's counterpart.
     */
    public long bucketStart = System.currentTimeMillis() / 2000 * 2;
    /**
     * Drains the reference queue that RequestPayload registers its cleanups on; its thread runs
     * for the life of the process.
     */
    public final ReferenceCleanupWorker worker = new ReferenceCleanupWorker();

    public ObjectManager(JsonSender scheduler, SceLogger logger, GameHost page) {
        Intrinsics.checkNotNullParameter(scheduler, "scheduler");
        Intrinsics.checkNotNullParameter(logger, "logger");
        Intrinsics.checkNotNullParameter(page, "page");
        this.scheduler = scheduler;
        this.logger = logger;
        this.page = page;
        // The script side's bridge object is bound under handle 2 on both sides; it answers
        // #CREATE, #DISPOSE and #LOG.
        crossObjects.put(2L, new NativeBridgeCrossObject(this));
        // The script side's root object is bound under handle 3 on both sides; it creates and
        // disposes the script objects (#CREATE, #DISPOSE), so calls only go out to it.
        crossObjects.put(3L, new NativeSideClosure(3L, this, request -> CrossResult.unhandled));
        // Under the worker's lock the thread starts at most once.
        ReentrantLock lock = (ReentrantLock) worker.payload;
        lock.lock();
        try {
            if (worker.source == null) {
                Thread thread = new Thread(worker, "cross-object-recycler");
                thread.setDaemon(true);
                thread.start();
                worker.source = thread;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The page seen as the game's host: every page that binds cross objects (the H5 and SCE game
     * activities) is one, and it answers the running game's info.
     */
    public final IGamePageHost getHostContext() {
        return (IGamePageHost) page;
    }

    /** Where the running game was loaded from; the host keys the game's debug log by it. */
    public final String getGameUrl() {
        return getHostContext().getRunningGameInfo().getGameFilePath();
    }

    /** The object bound under a native handle, or null. */
    public final synchronized CrossObject findCrossObject(long handle) {
        return crossObjects.get(handle);
    }
}
