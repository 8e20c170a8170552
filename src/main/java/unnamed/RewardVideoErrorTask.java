/*
 * Deferred callback that handles a reward-video error for a RewardVideoLoader. It acts only while
 * the loader's tracker accepts this task's timeMillis in isShowing. Mode 0 handles an SDK error:
 * while loading it reports load failure -8; otherwise it passes the error to a pending error
 * callback or fails the tracker. Any other mode handles a show error: unless the loader dismisses
 * the ad, it fails the tracker. A nonzero result from fail then tears down the timeout, monitor,
 * ad and listener.
 */
package unnamed;

import android.util.Log;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

public final class RewardVideoErrorTask implements Function0
{
   public final int mode;
   
   public final RewardVideoLoader owner;
   
   public final int code;
   
   public final long timeMillis;
   
   @Override
   public final Object invoke()
   {
      switch(mode) {
      case 0: {
         Integer code = this.code;
         RewardVideoLoader task = owner;
         
         AdInstance tracker = task.tracker;
         long timeMillis = this.timeMillis;
         
         // If the tracker no longer accepts timeMillis, the task returns without touching the
         // loader.
         if(tracker.isShowing(timeMillis)) {
            task.cancelDelayedTask();
            
            if(tracker.getState() == AdState.LOADING) {
               Log.w("NshAds", "sdk_load_error:code=" + code);
               task.onLoadFailed(-8, timeMillis, "广告加载失败");
            } else {
               Function2 callback = task.errorCallback;
               // The callback is cleared before it is used, so a second error cannot invoke it
               // again.
               task.errorCallback = null;
               RewardVideoLoader.logShowError(code);
               
               if(callback == null) {
                  int status = tracker.fail(timeMillis, "广告展示失败", true);
                  if(status != 0) {
                     task.cancelTimeout();
                     task.cancelMonitor();
                     task.destroyAd();
                     task.listener = null;
                  }
               } else {
                  task.showAd(-9, "广告展示失败", timeMillis, callback);
               }
            }
         }
         
         return Unit.INSTANCE;
      }
      default: {
         RewardVideoLoader task = owner;
         // Unlike mode 0, the delayed task is cancelled before the tracker check, so it is
         // cancelled even when nothing else happens.
         task.cancelDelayedTask();
         
         AdInstance tracker = task.tracker;
         long timeMillis = this.timeMillis;
         
         if(tracker.isShowing(timeMillis)) {
            // If the loader dismisses the ad, the whole failure path is skipped.
            if(!task.dismissIfAllowed(timeMillis)) {
               RewardVideoLoader.logShowError(code);
               
               int status = tracker.fail(timeMillis, "广告展示失败", false);
               if(status != 0) {
                  task.cancelTimeout();
                  task.cancelMonitor();
                  task.destroyAd();
                  
                  // The listener is read before being cleared, so the -9 "show" error reaches it
                  // exactly once.
                  RewardAdSession adCallback = task.listener;
                  if(adCallback != null)
                     adCallback.reportError(-9, "show", "广告展示失败");
                  
                  task.listener = null;
               }
            }
         }
         
         return Unit.INSTANCE;
      }
      }
   }
   
   public RewardVideoErrorTask(RewardVideoLoader owner, int code, long timeMillis, int mode)
   {
      this.mode = mode;
      this.owner = owner;
      this.code = code;
      this.timeMillis = timeMillis;
   }
}
