/*
 * Resume state for the suspending HostBridge.querySetting call. On resume it stores the incoming
 * result, sets the top bit of stateFlags and calls querySetting again with null arguments and
 * itself as the continuation, so the call can continue from its saved state.
 */
package unnamed;

import com.taptap.instantgame.capability.openapis.internal.bean.SettingReqResult;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettingRequestContinuation extends ContinuationImpl {

   public Object suspendResult;

   public int stateFlags;

   public final HostBridge api;

   public String key;

   public SettingReqResult settingResult;

   public SettingRequestContinuation(HostBridge api, ContinuationImpl completion) {
      super(completion);
      this.api = api;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      suspendResult = obj;
      stateFlags |= Integer.MIN_VALUE;
      return api.querySetting(null, null, this);
   }
}
