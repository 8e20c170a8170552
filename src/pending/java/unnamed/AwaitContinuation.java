/*
 * Continuation bound to a job that works out why it was cancelled. It prefers the job's root cause
 * while the job is finishing, then the cause held in a SimpleCancellable state, and otherwise the
 * parent's cause.
 */
package unnamed;

public final class AwaitContinuation extends kw {
   public final bo1 job;

   public AwaitContinuation(n50 delegate, bo1 job) {
      super(1, delegate);
      this.job = job;
   }

   @Override
   public final String getName() {
      return "AwaitContinuation";
   }

   @Override
   public final Throwable getCancellationCause(bo1 parent) {
      // The state is read once, so both checks below see the same snapshot.
      Object state = bo1.stateUpdater.get(this.job);
      if (state instanceof FinishingState) {
         Throwable rootCause = ((FinishingState)state).rootCause();
         if (rootCause != null) {
            return rootCause;
         }
      }

      if (!(state instanceof SimpleCancellable)) {
         return parent.cancellationCause();
      } else {
         SimpleCancellable cancellable = (SimpleCancellable)state;
         return cancellable.cause;
      }
   }
}
