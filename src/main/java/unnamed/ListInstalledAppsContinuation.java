/*
 * Holds the suspended state of MiniAppRepository.listInstalledApps. On resume it stores the
 * result, marks state as resumed and calls listInstalledApps again, passing itself so that call
 * can continue from the saved point.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListInstalledAppsContinuation extends ContinuationImpl {
   
   public final MiniAppRepository owner;
   public Object result;
   public int state;
   
   @Override
   public final Object invokeSuspend(Object result)
   {
      this.result = result;
      // ORing in the sign bit marks this as a resumption and leaves the lower bits of state
      // unchanged.
      this.state |= Integer.MIN_VALUE;
      
      return owner.listInstalledApps(this);
   }
   
   public ListInstalledAppsContinuation(MiniAppRepository owner, ContinuationImpl completion)
   {
      super(completion);
      this.owner = owner;
   }
}
