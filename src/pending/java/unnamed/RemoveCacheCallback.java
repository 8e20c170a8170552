/*
 * RemoveCacheCallback removes its key from the StreamDecoder cache when a result arrives. Mode 0
 * casts the result to AnimationComposition and other modes cast it to Throwable, but both branches
 * then only evict the key.
 */
package unnamed;

public final class RemoveCacheCallback implements ResultCallback {
   public final int mode;
   public final String key;

   public RemoveCacheCallback(String key, int mode) {
      this.mode = mode;
      this.key = key;
   }

   @Override
   public final void onResult(Object result) {
      String cacheKey = this.key;
      switch (this.mode) {
         case 0: {
            AnimationComposition it = (AnimationComposition)result;
            StreamDecoder.cache.remove(cacheKey);
            break;
         }
         default: {
            Throwable it = (Throwable)result;
            StreamDecoder.cache.remove(cacheKey);
         }
      }
   }
}
