/*
 * Holds the suspended locals and resume label of HomeLaunchManager.checkLaunchable between
 * resumptions.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation12 extends ContinuationImpl {
   public long savedFirstValue;
   public long savedSecondValue;
   public String savedText;
   public Object result;
   public int label;
   public final HomeLaunchManager manager;

   public SuspendContinuation12(HomeLaunchManager manager, ContinuationImpl completion) {
      super(completion);
      this.manager = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label flags a resume before checkLaunchable is re-entered with
      // this continuation and zero or null arguments.
      this.label |= Integer.MIN_VALUE;
      return this.manager.checkLaunchable(0L, null, 0L, this);
   }
}
