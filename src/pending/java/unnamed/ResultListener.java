package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

/**
 * Consumer whose behavior depends on kind. Kind 0 forwards to another consumer, kind 1 delivers a
 * load result and any other kind completes every callback waiting under a string key.
 */
public final class ResultListener implements Consumer3 {
   public Object target;
   public final int kind;

   /**
    * Leaves target null, so a listener must be assigned before accept() or the kind 0 check fails
    * with "Listener is not set.".
    */
   public ResultListener() {
      this.kind = 0;
   }

   public ResultListener(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void accept(Object value) {
      switch(this.kind) {
         case 0:
            Intrinsics.checkNotNull((Consumer3)this.target, "Listener is not set.");
            ((Consumer3)this.target).accept(value);
            return;
         case 1:
            LoadResult result = (LoadResult)value;
            // A null value is replaced by a LoadResult built with -3, so the target always
            // receives a non-null result.
            LoadResult delivered = result == null ? new LoadResult(-3) : result;
            ((EditTextHelperInternal)this.target).deliverResult(delivered);
            return;
         default:
            LoadResult loaded = (LoadResult)value;
            ArrayList callbacks;
            synchronized(PendingRequests.LOCK) {
               // target is the key here. The callback list is taken and removed under the lock, so
               // it is handed out once; a second accept for the same key finds nothing and
               // returns.
               callbacks = (ArrayList)PendingRequests.PENDING.get((String)this.target);
               if (callbacks == null) {
                  return;
               }

               PendingRequests.PENDING.remove((String)this.target);
            }

            // The callbacks run after the lock is released, so one that needs the lock again does
            // not block on it.
            for(int index = 0; index < callbacks.size(); ++index) {
               ((Consumer3)callbacks.get(index)).accept(loaded);
            }
      }

   }
}
