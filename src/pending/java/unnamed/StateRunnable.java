/*
 * Runs a Task2 in one of two modes. Kind 0 decides under the task's lock whether a start or a
 * give-up is due and then acts outside the lock. Any other kind retries initialization with the
 * stored surface request and retry flags.
 */
package unnamed;

public final class StateRunnable implements Runnable {
   public final int kind;
   public final Task2 task;

   public StateRunnable(Task2 task, int kind) {
      super();
      this.kind = kind;
      this.task = task;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            Task2 task = this.task;
            Request3 request = null;
            Request3 pending;
            int reason;
            boolean isSecondState = false;
            // The decision, and the values it needs, are taken inside the lock so that they match
            // one consistent state.
            synchronized (task.lock) {
               int ordinal = task.state.ordinal();
               // Only states with ordinal 1 or 2 can lead to any action, and an active ad or a
               // released task also leaves nothing to do.
               if (ordinal != 1 && ordinal != 2) {
                  pending = null;
                  reason = 0;
               } else if (task.activeAd != null || task.released) {
                  reason = 0;
                  pending = null;
               } else if (task.initAttempts == 3) {
                  // After exactly 3 attempts, the pending request is taken and cleared, the state
                  // is reset, and the request is finished later with reason 4.
                  reason = 4;
                  pending = task.pendingRequest;
                  task.pendingRequest = null;
                  task.resetState();
               } else if (task.pendingStart != null) {
                  reason = 0;
                  pending = null;
                  request = task.createRequest(task.state);
                  isSecondState = ordinal == 2;
               } else {
                  reason = 0;
                  pending = null;
               }
            }

            // Callbacks run outside the lock.
            if (request != null) {
               task.dispatchRequest(request, isSecondState);
            } else if (pending != null) {
               task.finishRequest(pending, reason);
            }
            break;
         }
         default: {
            Task2 task = this.task;
            PendingSurfaceRequest surfaceRequest = task.surfaceRequest;
            if (surfaceRequest == null) {
               throw new AssertionError("surface request is required to retry initialization.");
            }

            task.startInit(surfaceRequest, task.retryFlags, false);
            break;
         }
      }
   }
}
