package unnamed;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 reports init-finished for a Context (the ad SDK's init answer, posted to the main thread);
 * kind 11 is the launch manager's ads-ready callback.
 */
public final class DeferredAction implements Function0 {
   public final int kind;
   public final Object owner;
   public final long delayMillis;

   public DeferredAction(Context context, long delayMillis) {
      this.kind = 0;
      NshAdsManager manager = NshAdsManager.INSTANCE;
      this.owner = context;
      this.delayMillis = delayMillis;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            NshAdsManager manager = NshAdsManager.INSTANCE;
            NshAdsManager.onInitFinished((Context) owner, delayMillis, true);
            break;
         }
         case 11:
            // Ads became ready for the launch's account: the launch manager only notes it.
            android.util.Log.i("NshGame", "ads_ready");
            break;
      }
      return Unit.INSTANCE;
   }

   /** The launch manager's ads-ready callback (kind 11). */
   public DeferredAction(Object owner, int kind) {
      this(owner, 0L, kind);
   }

   public DeferredAction(Object owner, long delayMillis, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.delayMillis = delayMillis;
   }
}
