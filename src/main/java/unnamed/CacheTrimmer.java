package unnamed;

import android.util.LruCache;

public abstract class CacheTrimmer {
	// Clears the cache from level 10 up and halves it from level 5 up.
	public static void trimCache(int trimLevel) {
		LruCache cache = MemoryCacheHolder.cache;
		// Checked from the highest level, so 10 and above empties the cache and levels below 5
		// change nothing. Halving uses integer division, so a maxSize of 9 becomes 4.
		if (trimLevel >= 10) {
			cache.evictAll();
		} else if (trimLevel >= 5) {
			cache.trimToSize(cache.maxSize() / 2);
		}
	}
}
