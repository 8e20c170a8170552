/*
 * Coroutine continuation frame for SuspendResumer.resume. On resumption it stores the result and
 * re-enters resume with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendResumerContinuation extends ContinuationImpl {

   public Object result;

   public int stateBits;

   public String tag;

   public final SuspendResumer owner;

   public SuspendResumerContinuation(SuspendResumer owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object invokeResult) {
      this.result = invokeResult;
      // The top bit marks the frame as resumed, which the resume method can check.
      this.stateBits |= 0x80000000;
      return owner.resume(null, null, this);
   }
}
