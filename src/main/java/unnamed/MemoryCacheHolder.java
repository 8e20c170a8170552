package unnamed;

import android.util.LruCache;

/**
 * The in-memory cache that CacheTrimmer trims on memory pressure.
 */
public final class MemoryCacheHolder {

    public static final LruCache<Object, Object> cache = new LruCache<>(64);

    private MemoryCacheHolder() {
    }
}
