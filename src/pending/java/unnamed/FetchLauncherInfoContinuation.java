/*
 * Holds the suspend state for NormalLaunchMode.fetchLauncherInfo: the resume result, a state
 * label, and the launch state and app info kept across suspension points.
 */
package unnamed;

import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.game.launcher.mode.NormalLaunchMode;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchLauncherInfoContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public LaunchArgs launchState;
   public TapMiniAppInfo appInfo;
   public final NormalLaunchMode mode;

   public FetchLauncherInfoContinuation(NormalLaunchMode mode, Continuation completion) {
      super(completion);
      this.mode = mode;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the high bit flags a resumption; by the Kotlin coroutine convention the callee
      // clears it and continues from the saved label instead of starting over.
      this.label |= Integer.MIN_VALUE;
      return this.mode.fetchLauncherInfo(null, null, this);
   }
}
