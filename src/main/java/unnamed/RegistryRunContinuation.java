/*
 * Continuation state for AuthoritativeRegistry.runSuspend: on resumption it stores the result,
 * sets the high bit of label as the resume marker, and re-enters runSuspend with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RegistryRunContinuation extends ContinuationImpl {
   public int label;
   public Object result;
   public final AuthoritativeRegistry owner;

   public RegistryRunContinuation(AuthoritativeRegistry owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.runSuspend(null, this);
   }
}
