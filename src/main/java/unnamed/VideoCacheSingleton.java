package unnamed;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

/**
 * The lite video cache under cacheDir/lite-video-v1. One instance per process (a SimpleCache
 * locks its folder); VideoCacheCleaner creates it under the class lock.
 */
public final class VideoCacheSingleton {
    public static VideoCacheSingleton instance;

    public final Context context;
    private SimpleCache cache;

    public VideoCacheSingleton(Context context) {
        Context app = context.getApplicationContext();
        this.context = app == null ? context : app;
    }

    /** Opens the cache on first use; null when it cannot be opened. */
    public synchronized Cache resolveCache() {
        if (cache == null) {
            try {
                cache = new SimpleCache(new File(context.getCacheDir(), "lite-video-v1"),
                        new NoOpCacheEvictor(), new StandaloneDatabaseProvider(context));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return cache;
    }
}
