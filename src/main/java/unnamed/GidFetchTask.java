/*
 * Runs one id fetch round for an IdentityFetcher. Every read and write of the fetcher's state
 * happens under fetcher.lock, and the fetch calls run outside it. The round number given at
 * construction is compared with expectedRound at each step, so a round that was replaced stops
 * without touching state. Results leave the task only through fetcher.post, after the lock is
 * released.
 */
package unnamed;

import com.taptap.sdk.themis.lite.Themis;

/**
 * Runnable posted for a GID fetch attempt: it initialises Themis, reads the GID and TDID
 * and then posts the start notification or the id callback.
 */
public final class GidFetchTask implements Runnable {

    public final IdentityFetcher target;
    public final String name;
    public final int generation;
    public final String callbackArg;

    public GidFetchTask(int generation, IdentityFetcher target, String name, String callbackArg) {
        this.target = target;
        this.name = name;
        this.generation = generation;
        this.callbackArg = callbackArg;
    }

    @Override
    public final void run() {
        IdentityFetcher fetcher = target;
        String q = name;
        int gen = generation;
        String arg = callbackArg;
        boolean shouldNotify;

        // Re-check that the fetch is still wanted and has not already been started by
        // another worker.
        synchronized (fetcher.lock) {
            // A worker that finds started already set returns here, so only one task goes on while
            // started stays set.
            if (!fetcher.bound || !fetcher.active || gen != fetcher.expectedRound || fetcher.started) {
                return;
            }
            shouldNotify = true;
            fetcher.started = true;
        }

        try {
            HostBridge3 easyId = fetcher.bridge;
            BinnedSplitter splitterCb = new BinnedSplitter();
            splitterCb.comparator = fetcher;
            splitterCb.sizeHint = gen;
            easyId.initThemis(q, arg, splitterCb);
        } catch (ContainerException terminated) {
            synchronized (fetcher.lock) {
                return;
            }
        } catch (Throwable th) {
            synchronized (fetcher.lock) {
                return;
            }
        }

        long snap;
        TlsProtocolUiProvider callback;
        synchronized (fetcher.lock) {
            // enabled is set once init has returned for the current round, even when the fetcher
            // is no longer bound or active. snapshot is captured here so it can be compared after
            // the ids are read.
            if (gen != fetcher.expectedRound) {
                return;
            }
            fetcher.enabled = true;
            if (!fetcher.bound || !fetcher.active) {
                return;
            }
            snap = fetcher.snapshot;
            callback = null;
        }

        // Any failure while reading an id leaves that id null.
        String newGid = null;
        try {
            try {
                // Touching the class fails here when the Themis SDK is missing.
                String tag = Themis.TAG;
            } catch (LinkageError classLoadFailure) {
                throw new ContainerException("artifact or callback class missing");
            }
            // The getter is looked up by name at run time. A missing method, an exception or a
            // non-String result all leave the id null.
            Object raw = Themis.class.getMethod("GetGid").invoke(null);
            newGid = raw instanceof String ? (String) raw : null;
        } catch (Throwable deadAttempt) {
            newGid = null;
        }

        String newTdid = null;
        try {
            try {
                String tag = Themis.TAG;
            } catch (LinkageError classLoadFailure) {
                throw new ContainerException("artifact or callback class missing");
            }
            Object raw = Themis.class.getMethod("GetTDID").invoke(null);
            newTdid = raw instanceof String ? (String) raw : null;
        } catch (Throwable deadAttempt) {
            newTdid = null;
        }

        int startGeneration;
        int commitSequence;
        int commitGeneration;
        synchronized (fetcher.lock) {
            if (gen != fetcher.expectedRound) {
                return;
            }
            fetcher.enabled = true;
            startGeneration = 0;
            boolean stillActive = fetcher.bound && fetcher.active;
            // A restart is reported only when the snapshot moved while the ids were fetched.
            if (!stillActive || snap == fetcher.snapshot) {
                shouldNotify = false;
            }
            // Example: snap 5 with fetcher.snapshot still 5, while bound and active, runs applyIds
            // and posts a DeferredCall if token is non-null. If snapshot is now 6, a
            // ThemisFallbackTask with the current generation is posted instead. If the fetcher is
            // unbound or inactive, nothing is posted.
            if (stillActive && !shouldNotify) {
                fetcher.applyIds(newTdid, newGid);
                callback = fetcher.token;
                commitSequence = fetcher.revision;
                commitGeneration = fetcher.generation;
            } else {
                startGeneration = fetcher.generation;
                commitSequence = 0;
                commitGeneration = 0;
            }
        }

        // Both posts happen outside the lock, using values copied inside it.
        if (shouldNotify) {
            fetcher.post(new ThemisFallbackTask(fetcher, startGeneration, 2));
        }
        if (callback != null) {
            fetcher.post(new DeferredCall(fetcher, commitGeneration, commitSequence, callback, 3));
        }
    }

}
