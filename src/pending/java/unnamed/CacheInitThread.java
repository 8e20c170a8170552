package unnamed;

import android.os.ConditionVariable;

/**
 * Initializes a media cache on a dedicated named thread while holding the cache's monitor.
 */
public final class CacheInitThread extends Thread {
   public final MediaCache cache;
   public final ConditionVariable initialized;

   public CacheInitThread(MediaCache cache, ConditionVariable initialized) {
      super("ExoPlayer:SimpleCacheInit");
      this.cache = cache;
      this.initialized = initialized;
   }

   @Override
   public final void run() {
      synchronized(this.cache) {
         // The condition opens before initialization, but the monitor is held until it ends, so
         // code that synchronizes on the cache waits for it.
         this.initialized.open();
         MediaCache.initialize(this.cache);
         // Throws NullPointerException if initialization left storage null.
         this.cache.storage.getClass();
      }
   }
}
