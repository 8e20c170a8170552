/*
 * Continuation object for HostBridgeLoader.loadGame, whose fields keep that suspending function's
 * state between suspensions.
 */
package unnamed;

import android.content.Context;

import com.taptap.instantgame.capability.entities.GameInfoWrapperV2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendLoader extends ContinuationImpl {
   public HostBridge loader;
   public Context context;
   public GameInfoWrapperV2 gameInfo;
   public String path;
   public boolean isFirstCall;
   public Object result;
   public int label;
   public final HostBridgeLoader bridge;

   public SuspendLoader(HostBridgeLoader bridge, ContinuationImpl completion) {
      super(completion);
      this.bridge = bridge;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label follows the Kotlin convention that marks a resumption, so
      // loadGame continues from the state saved here rather than treating the null arguments as a
      // new call.
      this.label |= Integer.MIN_VALUE;
      return this.bridge.loadGame(null, null, null, null, false, this);
   }
}
