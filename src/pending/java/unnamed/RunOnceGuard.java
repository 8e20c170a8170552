package unnamed;

public final class RunOnceGuard {
   public volatile boolean invoked;

   public final boolean runOnce(NoArgFunction action) {
      synchronized (this) {
         if (!this.invoked) {
            action.invoke();
            // Set only after the action returns, so an action that throws can run again.
            this.invoked = true;
            return true;
         }
      }

      return false;
   }
}
