/*
 * Runnable with two behaviours over a shared CompletionGuard: kind 0 completes the guard directly,
 * and any other kind calls the guard's finish.
 */
package unnamed;

public final class CompletionTask implements Runnable {
   public final int PROPERTIES;
   public final CompletionGuard parent;

   public CompletionTask(CompletionGuard parent, int kind) {
      this.PROPERTIES = kind;
      this.parent = parent;
   }

   @Override
   public final void run() {
      switch (this.PROPERTIES) {
         case 0: {
            CompletionGuard parent = this.parent;
            // The guard's lock makes the completed check and set atomic, so concurrent runs pass
            // null to the delegate at most once; the delegate is called while the lock is still
            // held.
            synchronized (parent) {
               // Complete only once.
               if (!parent.completed) {
                  parent.completed = true;
                  parent.message = "";
                  parent.active = false;
                  ((VideoPreloadSourceSetter) parent.delegate).accept(null);
               }
            }
            return;
         }
         default:
            this.parent.finish();
            return;
      }
   }
}
