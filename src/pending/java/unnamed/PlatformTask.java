package unnamed;

public final class PlatformTask implements Runnable {
   public final int mode;
   public final com.tapsdk.tapad.internal.platform.d target;

   public PlatformTask(
            com.tapsdk.tapad.internal.platform.d target,
         int mode)
   {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void run() {
      // Mode 0 calls target.c(); any other value calls target.d(), so an unknown mode never fails.
      switch (this.mode) {
         case 0:
            this.target.c();
            return;
         default:
            this.target.d();
            return;
      }
   }
}
