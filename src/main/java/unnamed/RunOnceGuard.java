/*
 * Runs an action under a lock until one run completes; runOnce returns true only for that run.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class RunOnceGuard {
   public volatile boolean invoked;

   public final boolean runOnce(Function0 action) {
      synchronized (this) {
         if (!this.invoked) {
            action.invoke();
            // Set after the action, so an action that throws leaves the guard open for a retry.
            this.invoked = true;
            return true;
         }
      }

      return false;
   }
}
