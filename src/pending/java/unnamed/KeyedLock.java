/*
 * Gives every instance built with the same key the same ReentrantLock. The locks are kept in a
 * static map guarded by mapLock; this class adds entries but never removes them.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class KeyedLock {

    public static final InstantGameAdProvider mapLock = new InstantGameAdProvider(5);

    public static final LinkedHashMap locks = new LinkedHashMap();

    public final ReentrantLock lock;

    public final FpsMonitor tracker;

    public KeyedLock(String key, boolean isAnr) {
        ReentrantLock lock;
        synchronized (mapLock) {
            LinkedHashMap locks = KeyedLock.locks;
            Object existing = locks.get(key);
            // The first caller for a key creates its lock, and later callers reuse it. So two
            // KeyedLock objects built with key "a" share one lock.
            if (existing == null) {
                existing = new ReentrantLock();
                locks.put(key, existing);
            }
            lock = (ReentrantLock) existing;
        }
        this.lock = lock;
        // Only isAnr instances get an FpsMonitor built from the key and 7; the others leave
        // tracker null.
        tracker = isAnr ? new FpsMonitor(key, 7) : null;
    }
}
