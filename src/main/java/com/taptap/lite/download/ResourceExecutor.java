/*
 * A ThreadPoolExecutor that also holds the ResourceStore it works for. The short constructor makes
 * a pool of exactly one thread, and the long one takes its sizes from the caller. Both use the
 * caller's queue and thread factory.
 */
package com.taptap.lite.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The resource store's worker pools (prune: one thread; downloads: poolSize threads), idle threads end. */
public final class ResourceExecutor extends ThreadPoolExecutor {
    public final ResourceStore store;

    public ResourceExecutor(ResourceStore store, BlockingQueue<Runnable> queue, ThreadFactory factory) {
        this(store, 1, 1, queue, factory);
    }

    public ResourceExecutor(ResourceStore store, int coreSize, int maxSize, BlockingQueue<Runnable> queue, ThreadFactory factory) {
        // The 30 s keep-alive ends only threads above coreSize, so with 1 and 1 the single thread
        // stays.
        super(coreSize, maxSize, 30L, TimeUnit.SECONDS, queue, factory);
        this.store = store;
    }
}
