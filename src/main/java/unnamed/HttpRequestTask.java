/*
 * Serves one HTTP read through a content-addressed file cache. It either uses a file already
 * found, waits for another reader's download to land, or takes the read over and sends the request
 * to the network. At every step it rechecks that this task still owns the read: the requestState
 * must not be cancelled, and DradaBexHostNetwork.getHttpCasReads() must still map requestId to
 * this same requestState. Once either check fails, the task stops. The entry lock and the ticket
 * taken from requestState are either released here or handed on to enqueueHttp with the request.
 */
package unnamed;

import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

public final class HttpRequestTask implements Runnable {
    public final File file;
    public final boolean useCache;
    public final int timeoutMillis;
    /**
     * Absolute deadline in System.nanoTime units; it only limits the waits when timeoutMillis is
     * positive.
     */
    public final long deadline;
    public final FutureHandle requestState;
    public final long requestId;
    public final HostCasStore connection;
    public final CasCacheEntry cacheKey;
    public final HttpSink listener;
    public final Request request;
    public final int attempt;
    public final CountDownLatch latch;

    public HttpRequestTask(File file, boolean useCache, int timeoutMillis, long deadline,
                           FutureHandle requestState, long requestId, HostCasStore connection,
                           CasCacheEntry cacheKey, HttpSink listener, Request request,
                           int attempt, CountDownLatch latch) {
        this.file = file;
        this.useCache = useCache;
        this.timeoutMillis = timeoutMillis;
        this.deadline = deadline;
        this.requestState = requestState;
        this.requestId = requestId;
        this.connection = connection;
        this.cacheKey = cacheKey;
        this.listener = listener;
        this.request = request;
        this.attempt = attempt;
        this.latch = latch;
    }

    @Override
    public final void run() {
        File cached = this.file;
        long longWaitMillis = 120000L;

        // Reached with a file already in hand, or with caching off; the else branch handles a
        // cache lookup that has not found a file yet.
        if(cached != null || !useCache) {
            if(cached == null && latch != null) {
                // Wait on the latch while this request is still the registered read.
                long latchWaitMillis = cacheKey.kind != 4 ? 15000L : longWaitMillis;
                long nanoTime = System.nanoTime();
                long latchDeadline = TimeUnit.MILLISECONDS.toNanos(latchWaitMillis) + nanoTime;
                if(timeoutMillis > 0) {
                    latchDeadline = Math.min(latchDeadline, deadline);
                }
                // The loop ends when the latch opens, the thread is interrupted, time runs out, or
                // the read is cancelled or mapped to another state.
                while(!requestState.cancelled.get() && DradaBexHostNetwork.getHttpCasReads().get(requestId) == requestState) {
                    long remainingNanos = latchDeadline - System.nanoTime();
                    if(remainingNanos <= 0L) {
                        break;
                    }
                    // Waits in slices of 1 to 100 ms so cancellation is noticed quickly: 250 ms
                    // left gives 100, and 0.4 ms left rounds to 0 and is raised to 1.
                    long waitMillis = Math.max(1L, Math.min(100L,
                            TimeUnit.NANOSECONDS.toMillis(remainingNanos)));
                    try {
                        if(!latch.await(waitMillis, TimeUnit.MILLISECONDS)) {
                            continue;
                        }
                    } catch(InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    break;
                }
                if(requestState.cancelled.get() || DradaBexHostNetwork.getHttpCasReads().get(requestId) != requestState) {
                    return;
                }
                cached = connection.existingFile(cacheKey);
                if(cached == null) {
                    // The two-argument remove succeeds only if the map still holds this
                    // requestState, so only one task can take over the read.
                    if(DradaBexHostNetwork.getHttpCasReads().remove(Long.valueOf(requestId), requestState)
                            && !requestState.cancelled.get()) {
                        int timeout = DradaBexHostNetwork.remainingTimeout(timeoutMillis, deadline);
                        if(timeout < 0) {
                            if(listener != null) {
                                // A negative remaining timeout is reported to the listener, if
                                // any, as a timeout, and nothing is sent.
                                DradaBexHostNetwork.completeHttp(1, requestId, "HTTP request timed out");
                            }
                            return;
                        }
                        connection.misses.incrementAndGet();
                        DradaBexHostNetwork.enqueueHttp(requestId, request, timeout, attempt, listener,
                                connection, cacheKey, true, null, null);
                    }
                    return;
                }
            }
        } else {
            // Poll for the cached file or the entry lock until the deadline.
            long nanoTime = System.nanoTime();
            // Waiting for the cache entry lock is capped at 120 s, or at the deadline when that
            // comes first.
            long lockWaitDeadline = TimeUnit.MILLISECONDS.toNanos(120000L) + nanoTime;
            if(timeoutMillis > 0) {
                lockWaitDeadline = Math.min(lockWaitDeadline, deadline);
            }
            while(true) {
                CasLockHandle lock;
                if(!requestState.cancelled.get() && DradaBexHostNetwork.getHttpCasReads().get(requestId) == requestState) {
                    cached = connection.existingFile(cacheKey);
                    if(cached == null) {
                        // No file exists yet, so this task tries to lock the entry; status 1
                        // grants the lock.
                        CasLookupResult lookup = connection.tryLockEntry(cacheKey);
                        int status = lookup.status;
                        if(status == 1) {
                            lock = (CasLockHandle)lookup.value;
                            // The file is looked up again after locking, since another task may
                            // have finished writing it in the meantime.
                            cached = connection.existingFile(cacheKey);
                        } else {
                            // Status 3 skips waiting; any other status sleeps 1 to 25 ms and
                            // retries while time is left, and an interrupt ends the polling with
                            // no lock.
                            if(status != 3) {
                                long remainingNanos = lockWaitDeadline - System.nanoTime();
                                if(remainingNanos > 0L) {
                                    long waitMillis = Math.max(1L, Math.min(25L,
                                            TimeUnit.NANOSECONDS.toMillis(remainingNanos)));
                                    try {
                                        Thread.sleep(waitMillis);
                                        continue;
                                    } catch(InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                }
                            }
                            lock = null;
                        }
                    } else {
                        lock = null;
                    }
                } else {
                    lock = null;
                }

                if(!requestState.cancelled.get() && DradaBexHostNetwork.getHttpCasReads().get(requestId) == requestState) {
                    // A found file is served from the cache, so the lock and ticket are not needed
                    // and are given back first.
                    if(cached != null) {
                        if(lock != null) {
                            lock.close();
                        }

                        DradaBexHostNetwork.releaseCasTicket(requestState);
                        break;
                    }
                    boolean recovered;
                    ReleaseLatch callbackRelease;
                    // Removing the registration and taking the ticket happen together under the
                    // DradaBexHostNetwork class lock.
                    synchronized(DradaBexHostNetwork.class) {
                        // Holding the class lock makes dropping the registration and taking the
                        // ticket one step, so no other code synchronized on that class sees one
                        // without the other.
                        recovered = DradaBexHostNetwork.getHttpCasReads().remove(Long.valueOf(requestId), requestState)
                                && !requestState.cancelled.get();
                        FutureHandle state = requestState;
                        callbackRelease = state.ticket;
                        state.ticket = null;
                    }

                    // The read was lost to cancellation or another owner, so the task releases
                    // what it holds and stops.
                    if(!recovered) {
                        if(lock != null) {
                            lock.close();
                        }

                        if(callbackRelease != null) {
                            callbackRelease.release();
                        }
                        return;
                    }
                    int timeout = DradaBexHostNetwork.remainingTimeout(timeoutMillis, deadline);
                    if(timeout < 0) {
                        if(lock != null) {
                            lock.close();
                        }

                        if(callbackRelease != null) {
                            callbackRelease.release();
                        }

                        if(listener != null) {
                            DradaBexHostNetwork.completeHttp(1, requestId, "HTTP request timed out");
                        }
                        return;
                    }
                    connection.misses.incrementAndGet();
                    // The ticket and lock are handed to enqueueHttp here instead of being
                    // released; a false return is reported as a failed handoff.
                    boolean ok = DradaBexHostNetwork.enqueueHttp(requestId, request, timeout, attempt, listener,
                            connection, cacheKey, true, callbackRelease, lock);
                    if(!ok && listener != null) {
                        DradaBexHostNetwork.completeHttp(1, requestId, "HTTP handoff failed");
                    }
                    return;
                }
                // This task no longer owns the read, so it releases the lock and ticket and exits
                // without contacting the listener.
                if(lock != null) {
                    lock.close();
                }

                DradaBexHostNetwork.releaseCasTicket(requestState);
                return;
            }
        }
        // The cached value is passed on with the request, state and timing details so the read is
        // served from the store.
        DradaBexHostNetwork.serveCasHitPublic(requestId, cached, connection, cacheKey, requestState,
                listener, request, timeoutMillis, deadline, attempt);
    }
}
