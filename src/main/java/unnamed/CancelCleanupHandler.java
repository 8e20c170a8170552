/*
 * Completion handler that cancels the held job and removes its key from the owner's cleanupTasks;
 * the Throwable it receives is ignored.
 */
package unnamed;

import kotlinx.coroutines.Job;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class CancelCleanupHandler implements Function1<Throwable, Unit> {
   public final Job job;
   public final LaunchArgs owner;
   public final CloseAction key;

   public CancelCleanupHandler(Job job, LaunchArgs owner, CloseAction key) {
      this.job = job;
      this.owner = owner;
      this.key = key;
   }

   @Override
   public final Unit invoke(Throwable value) {
      Throwable cause = value;
      this.job.cancel(null);
      // The owner must be a LaunchTaskBinder, or this cast throws.
      LaunchTaskBinder owner = (LaunchTaskBinder)this.owner;
      owner.cleanupTasks.remove(this.key);
      return Unit.INSTANCE;
   }
}
