/*
 * Writes one byte range of a resource into a cache. The constructor builds a DataSpec for the
 * range and a CacheDataSource over the cache. onResult runs a WriteTask on the executor and blocks
 * until it ends. cancel may run on another thread, which is why canceled and writeTask are
 * volatile. remove deletes the cached resource for the same DataSpec.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class CacheWriter implements ResultCallback9 {
    public final DataSpec dataSpec;
    public final Executor executor;
    public volatile boolean canceled;
    public final CacheDataSource cacheDataSource;
    public final CacheReference cache;
    public RetryingDownloader dataSink;
    public volatile WriteTask writeTask;

    public CacheWriter(WriteRequest writeRequest, CacheProvider cacheProvider, Executor executor, long offset, long length) {
        // getClass throws NullPointerException when the executor or spec is null, so construction
        // fails early.
        executor.getClass();
        this.executor = executor;
        RequestSpec requestSpec = writeRequest.spec;
        requestSpec.getClass();
        Map map = Collections.EMPTY_MAP;
        Uri uri = requestSpec.uri;
        String cacheKey = requestSpec.cacheKey;
        NullChecks.checkNotNull(uri, "The uri must be set.");
        // The spec covers offset and length of the uri and carries the request's cache key.
        this.dataSpec = new DataSpec(uri, 0L, 1, null, map, offset, length, cacheKey, 4);
        this.cache = cacheProvider.createCache();
        ProgressRelay progressRelay = new ProgressRelay(this, 21);
        this.cacheDataSource = new CacheDataSource(this.cache, this.dataSpec, null, progressRelay);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRaise(Throwable t) throws T {
        // T is inferred as an unchecked type, so checked exceptions such as IOException leave
        // onResult unchanged and undeclared.
        throw (T) t;
    }

    @Override
    public final void onResult(RetryingDownloader retryingDownloader) {
        try {
            this.dataSink = retryingDownloader;
            try {
                // If cancel ran first, no task is started.
                if (!this.canceled) {
                    this.writeTask = new WriteTask(this);
                    this.executor.execute(this.writeTask);
                    try {
                        this.writeTask.get();
                    } catch (ExecutionException e) {
                        // The task's own failure is rethrown in place of the ExecutionException
                        // that wraps it.
                        Throwable cause = e.getCause();
                        cause.getClass();
                        if (!(cause instanceof IOException)) {
                            String str = Constants.deviceTag;
                            throw cause;
                        }
                        throw ((IOException) cause);
                    }
                }
            } finally {
                AbstractCancellableFuture writeTask = this.writeTask;
                if (writeTask != null) {
                    // Waiting here keeps onResult from returning while the task is still running,
                    // even after a cancel or a failure.
                    writeTask.awaitDone();
                }
            }
        } catch (Throwable t) {
            throw sneakyRaise(t);
        }
    }

    @Override
    public final void cancel() {
        this.canceled = true;
        AbstractCancellableFuture abstractCancellableFuture = this.writeTask;
        if (abstractCancellableFuture != null) {
            // Passing true lets a running task be interrupted.
            abstractCancellableFuture.cancel(true);
        }
    }

    @Override
    public final void remove() {
        CacheReference cacheReference = this.cache;
        cacheReference.store.removeResource(cacheReference.keyFactory.buildCacheKey(this.dataSpec));
    }
}
