/*
 * A continuation frame for MiniAppLauncher.findMatchingDbInfo. It saves the resumed result, flags
 * the resumption in label and re-enters that function with this frame.
 */
package unnamed;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;

public final class ResumableTask extends BaseContinuation {
   public String tag;
   public Integer count;
   public Object result;
   public int label;

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      // Setting the sign bit of label is how a Kotlin suspend function tells a resumption from a
      // new call.
      this.label |= Integer.MIN_VALUE;
      CoroutineScope scope = MiniAppLauncher.scope;
      return MiniAppLauncher.findMatchingDbInfo(null, this);
   }

   public ResumableTask(Continuation completion) {
      super(completion);
   }
}
