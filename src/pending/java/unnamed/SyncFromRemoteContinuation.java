/*
 * Coroutine continuation for HostBridge.syncFromRemote: on resume it stores the result and calls
 * that method again with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncFromRemoteContinuation extends ContinuationImpl {
   public HostBridge L$0;
   public String L$1;
   public Object result;
   public int label;
   public final HostBridge syncer;

   public SyncFromRemoteContinuation(
            HostBridge syncer,
         CoroutineContinuation completion)
   {
      super(completion);
      this.syncer = syncer;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this as a resumed call, so syncFromRemote reuses this
      // continuation instead of making a new one.
      this.label |= Integer.MIN_VALUE;
      return this.syncer.syncFromRemote(null, this);
   }
}
