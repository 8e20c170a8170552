/*
 * Holds one of two roles, depending on which constructor ran, and the same fields hold different
 * types in each. In the store-backed role it keeps an in-memory map of package sizes per app key,
 * filled once from the bridge's stored snapshot, plus per-app counters that record clears. load()
 * fills the map under the lock and skips apps already cleared. clearMiniApp() raises an app's
 * counter and deletes every cached and stored key under its prefix. recordSession() puts or
 * removes one entry and queues the change on a tracker, dropping the result if the counter moved
 * meanwhile. In the activity role it holds a main coroutine scope and a loader provider, which
 * destroy() cancels and tears down.
 */
package unnamed;

import kotlin.text.StringsKt;

import kotlin.collections.SetsKt;

import kotlin.collections.MapsKt;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import com.taptap.instantgame.capability.dependency.load.ILoaderProvider;
import com.taptap.scegame.container.SCEDradaBexActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Result.Failure;
import kotlin.jvm.internal.Intrinsics;

public final class SCELoadManager {
    public final Object bridge;
    /**
     * Volatile so load() can skip the lock once it is set; destroy() also sets it so later load()
     * calls return at once.
     */
    public volatile boolean loaded;
    /**
     * Guards load() and clearMiniApp(); only the store-backed constructor assigns it.
     */
    public Object lock;
    /**
     * A ConcurrentHashMap from key to CachedReleasePackageSize in the store-backed role, and the
     * loader provider in the activity role.
     */
    public Object cache;
    /**
     * Per-app-id AtomicLong clear counts in the store-backed role, and the coroutine scope in the
     * activity role.
     */
    public final Object counters;
    /** Set when the activity builds the load result from the intent's launch params instead of asking the provider. */
    public boolean fromCache;

    public SCELoadManager(SCEDradaBexActivity bridge) {
        this.bridge = bridge;
        // Creates the scope that destroy() later cancels.
        this.counters = ThemisSdkUtils.createMainScope();

        Class providerClz = ThemisSdkUtils.themisClassAlt;
        // Without a provider class the error is only logged and cache stays null, which destroy()
        // checks for.
        if (providerClz == null) {
            ContainerLog.INSTANCE.e("SCELoadManager", "loadProviderClz must be set");
        } else {
            try {
                this.cache = (ILoaderProvider) providerClz.newInstance();
            } catch (Throwable t) {
                // Reflection failures, checked ones included, are rethrown unchanged through
                // sneakyThrow.
                throw sneakyThrow(t);
            }
        }
    }

    // Store-backed variant: cached package sizes plus per-app counters
    public SCELoadManager(BridgeAdapter bridge) {
        this.bridge = bridge;
        this.lock = new Object();
        this.cache = new ConcurrentHashMap();
        this.counters = new ConcurrentHashMap();
    }

    /**
     * Returns how many times the app id has been cleared, or 0 if it never was.
     */
    public long getCount(String miniAppId) {
        AtomicLong counter = (AtomicLong)((ConcurrentHashMap) this.counters).get(miniAppId);
        return counter != null ? counter.get() : 0;
    }

    public void load() {
        // Double-checked: the unlocked read avoids the lock after loading, and the second read
        // stops a thread that waited on the lock from loading again.
        if (this.loaded) return;
        synchronized (this.lock) {
            if (this.loaded) return;
            Object list;
            try {
                list = ((BridgeAdapter) this.bridge).loadPackageSizes();
            } catch (Throwable e) {
                list = ResultKt.createFailure(e);
            }
            // A failed read counts as an empty snapshot, so loaded still becomes true and the load
            // is not retried.
            java.util.Map snapshot = (java.util.Map)((list instanceof Failure) ? MapsKt.emptyMap() : list);
            Iterator<Map.Entry<String, String>> iterator = snapshot.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String miniAppName = entry.getKey();
                String str = entry.getValue();

                // Keys are grouped by app, and the app id is the text before "/".
                String miniAppId = StringUtils.substringBefore(miniAppName, "/");
                long counter = getCount(miniAppId);
                // Apps cleared since start keep their stale stored sizes out of the cache.
                if (counter > 0) continue;
                // Values that fail to parse are skipped.
                CachedReleasePackageSize totalBytes = InstantGameAdProvider.parseTimestampTriple(str);
                if (totalBytes != null) {
                    java.util.Map map = ((ConcurrentHashMap)this.cache);
                    map.put(miniAppName, totalBytes);
                }
            }

            this.loaded = true;
        }
    }

    public void clearMiniApp(String miniAppName) {
        // Names rejected by GameCacheUtils.isSafeName are ignored entirely.
        if (!GameCacheUtils.isSafeName(miniAppName)) return;
        synchronized (this.lock) {
            ((AtomicLong)((ConcurrentHashMap)this.counters).computeIfAbsent(miniAppName, k -> new AtomicLong(0L))).incrementAndGet();
            // The counter is raised before load(), so a first load run here already skips this
            // app. Any recordSession begun under the old count then discards its result.
            this.load();
            // The trailing slash keeps clearing app "4" from matching the keys of app "42".
            String prefix = miniAppName + "/";
            Set<String> pendingRemove = new HashSet<String>();

            // 删除 Map
            Iterator<String> it = ((ConcurrentHashMap)cache).keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                boolean startsWith = StringsKt.startsWith(key, prefix, false);
                if (startsWith) {
                    // Removing through the iterator is supported by a ConcurrentHashMap key set.
                    it.remove();
                    pendingRemove.add(key);
                }
            }

            Object keys2;
            try {
                // The stored keys are read too, because keys skipped by load() or never loaded
                // into the cache must also be deleted.
                java.util.Map listSnapshot = ((BridgeAdapter) this.bridge).loadPackageSizes();
                keys2 = listSnapshot.keySet();
            } catch (Throwable e) {
                keys2 = ResultKt.createFailure(e);
            }
            Set persisted = (Set<String>)((keys2 instanceof Failure) ? SetsKt.emptySet() : keys2);
            Iterator iterator = persisted.iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                boolean startsWith = StringsKt.startsWith(key, prefix, false);
                if (startsWith) {
                    pendingRemove.add(key);
                }
            }
            // One save call deletes every collected key and puts nothing; a failing save is
            // swallowed.
            if (!pendingRemove.isEmpty()) {
                try {
                    ((BridgeAdapter) this.bridge).savePackageSizes(MapsKt.emptyMap(), (HashSet) pendingRemove);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            }
        }

    }

    /**
     * Applies one measured size for a key and queues the store change on the tracker. initialTask
     * is the app's counter when the work began; a mismatch means a clear happened, so the result
     * is dropped, though the key is still marked processed.
     */
    public void recordSession(KeyTracker tracker, String miniAppName, long pingCost, long oldversionIncr, long newversionTotal, Long initialTask) {
        ConcurrentHashMap processed = (ConcurrentHashMap)this.cache;
        AtomicBoolean needsSync = (AtomicBoolean)tracker.needsSync;
        Set pendingRemove = (Set)tracker.pendingRemove;
        Map pendingPut = (Map)tracker.pendingPut;
        Set processed2 = (Set)tracker.processed;
        processed2.add(miniAppName);
        String miniAppId = StringUtils.substringBefore(miniAppName, "/");
        long currentCount = this.getCount(miniAppId);
        if (initialTask != currentCount) {
            return;
        }

        // A non-positive first or second size counts as no size: the cached entry is removed,
        // queued for deletion, and any pending put for it is cancelled.
        if (pingCost <= 0L || oldversionIncr <= 0L) {
            CachedReleasePackageSize existing = (CachedReleasePackageSize)processed.remove(miniAppName);
            if (existing != null) {
                pendingRemove.add(miniAppName);
                pendingPut.remove(miniAppName);
                needsSync.set(true);
            }
            return;
        }

        CachedReleasePackageSize totalBytes = new CachedReleasePackageSize(pingCost, oldversionIncr, newversionTotal);
        CachedReleasePackageSize old = (CachedReleasePackageSize)processed.put(miniAppName, totalBytes);
        // the app was cleared meanwhile: undo the put
        if (this.getCount(miniAppId) != currentCount) {
            // The two-argument remove deletes only if the entry is still the one just put, so a
            // newer value from another thread survives.
            processed.remove(miniAppName, totalBytes);
            pendingPut.remove(miniAppName);
            return;
        }

        boolean same = Intrinsics.areEqual(old, totalBytes);
        // An unchanged value needs no sync.
        if (same) return;
        pendingRemove.remove(miniAppName);
        // The stored form joins the three numbers with colons, so 10, 20 and 30 give "10:20:30".
        // It is tagged with the counter seen at the start.
        pendingPut.put(miniAppName, new PendingPut(pingCost + ":" + oldversionIncr + ":" + newversionTotal, currentCount));
        needsSync.set(true);
    }

    public void destroy() {
        // Setting loaded here makes any later load() return immediately.
        this.loaded = true;
        ThemisSdkUtils.cancelScope((CoroutineScope)this.counters);
        ILoaderProvider provider = (ILoaderProvider)this.cache;
        if (provider != null) {
            provider.onDestroy();
        }
        // Clearing the field means a second destroy() skips onDestroy().
        this.cache = null;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
