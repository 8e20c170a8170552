/*
 * The two-argument remove deletes the registry entry only while key still maps to this exact
 * latch, so a newer latch under the same key stays registered. An untracked instance never touches
 * the registry or the count. The compareAndSet makes every call after the first a no-op.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 只释放一次：若 tracked，从 registry 中移除 key 对应的该 latch 并计数减一。
 */
public final class ReleaseLatch {
    public final ConcurrentHashMap registry;
    public final String key;
    public final CountDownLatch latch;
    public final AtomicBoolean released = new AtomicBoolean(false);
    public final boolean tracked;

    public ReleaseLatch(boolean tracked, CountDownLatch latch, ConcurrentHashMap registry, String key) {
        this.tracked = tracked;
        this.latch = latch;
        this.registry = registry;
        this.key = key;
    }

    public final void release() {
        if (tracked && released.compareAndSet(false, true)) {
            registry.remove(key, latch);
            latch.countDown();
        }
    }
}
