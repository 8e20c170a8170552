/*
 * A Runnable that cancels the held ScheduledFuture with interruption allowed; every mode value
 * cancels in the same way.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class FutureCanceller implements Runnable {
   public final ScheduledFuture future;
   public final int mode;

   public FutureCanceller(ScheduledFuture future, int mode) {
      this.mode = mode;
      this.future = future;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            this.future.cancel(true);
            break;
         default:
            this.future.cancel(true);
      }
   }
}
