/*
 * Runnable that calls release on the callback when kind is 0, and reset for any other kind.
 */
package unnamed;

public final class ReleaseOrResetTask implements Runnable {
   public final int kind;
   public final ResettableCallback callback;

   public ReleaseOrResetTask(ResettableCallback callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch(this.kind) {
         case 0:
            this.callback.release();
            return;
         default:
            this.callback.reset();
      }
   }
}
