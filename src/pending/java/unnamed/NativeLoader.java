/*
 * Loads one native library, with an atomic flag that keeps concurrent callers from entering
 * loadLibrary together.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeLoader {
   public static final AtomicBoolean loaded = new AtomicBoolean(false);

   public static void load() {
      if (loaded.compareAndSet(false, true)) {
         System.loadLibrary("pns-2.14.25-LogOnlineStandardCuumRelease_alijtca_plus");
         // If loadLibrary throws, the flag stays true and later calls skip loading.
         loaded.set(false);
      }

   }
}
