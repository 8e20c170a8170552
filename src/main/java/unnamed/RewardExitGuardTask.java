/*
 * Wraps a single call on a RewardExitGuard as a Runnable so it can be queued and run later. The
 * guard and the action are fixed when the task is built, and each run makes exactly one call.
 */
package unnamed;

import com.tapsdk.tapad.group.ads.RewardExitGuard;

/**
 * Runs one RewardExitGuard action chosen by kind, for kinds 0 through 4. Any other kind calls
 * sendCloseHint.
 */
public final class RewardExitGuardTask implements Runnable {
   public final int kind;
   public final RewardExitGuard task;

   public RewardExitGuardTask(RewardExitGuard task, int kind) {
      this.kind = kind;
      this.task = task;
   }

   @Override
   public final void run() {
      // Each case returns right after its call, so a single run never reaches a second action.
      switch (this.kind) {
         case 0:
            this.task.markBackgrounded();
            return;
         case 1:
            this.task.markResumed();
            return;
         case 2:
            this.task.loadSignedRuntime();
            return;
         case 3:
            this.task.flushPending();
            return;
         case 4:
            this.task.release();
            return;
         default:
            this.task.sendCloseHint();
      }
   }
}
