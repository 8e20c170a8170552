package unnamed;

import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

/**
 * One engine HTTP request on the network (registered in DradaBexHostNetwork's call table): its
 * call, the CAS fetch lease and entry lock it holds until completion, and its progress flags.
 * The locks are handed out under the DradaBexHostNetwork class lock, so each is released once.
 */
public final class EngineHttpCall {
    public final Call call;
    public ReleaseLatch fetchLock;
    public CasLockHandle cacheLock;
    public volatile boolean cancelled;
    /** The response is being delivered; its locks then stay with the delivering thread. */
    public volatile boolean delivering;
    /** Set by the call's timeout, so the failure reads as a timeout whatever the error. */
    public volatile boolean timedOut;
    /** Counted down when delivery ends; close() waits on it. */
    public final CountDownLatch finished = new CountDownLatch(1);

    public EngineHttpCall(Call call, ReleaseLatch fetchLock, CasLockHandle cacheLock) {
        this.call = call;
        this.fetchLock = fetchLock;
        this.cacheLock = cacheLock;
    }
}
