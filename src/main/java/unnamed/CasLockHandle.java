/*
 * Wraps an optional file lock together with the key and owner it was registered under, so one
 * object can undo both. Closing releases the lock if it is still valid, ignores release failures,
 * and always attempts the registry cleanup afterwards.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件锁句柄：close() 时释放 FileLock，并从全局登记中移除对应的 key/owner。
 */
public final class CasLockHandle implements Closeable {
    public final FileLock lock;  // 可为 null，此时不持有文件锁
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final String key;
    public final Object owner;   // 与 key 一同用于从全局登记中移除

    public CasLockHandle(FileLock lock,
                    String key,
                    Object owner) {
        this.lock = lock;
        this.key = key;
        this.owner = owner;
    }

    @Override
    public void close() {
        // compareAndSet makes close idempotent across threads: only the first caller releases and
        // unregisters, and every later call returns at once.
        if (!closed.compareAndSet(false, true)) return;
        FileLock l = lock;
        try {
            if (l != null) {
                if (l.isValid()) l.release();
            }
        } catch (IOException | RuntimeException ignored) {
            // 释放失败时忽略
        } finally {
            // 无论释放是否成功都清理全局登记
            String k = key;
            Object oo = owner;
            // The two-argument remove(key, owner) drops the entry only while the key still maps to
            // this owner, so a newer holder of the same key keeps its entry; a null key or owner
            // skips removal.
            if (k != null && oo != null) HostCasStore.ACTIVE_KEYS.remove(k, oo);
        }
    }
}
