/*
 * Defers one notification to a PageCacheInterstitial, chosen by action: 0 sends loaded, 1 sends
 * close and 2 sends error.
 */
package unnamed;

import com.tapsdk.tapad.internal.PageCacheInterstitial;

public final class InterstitialNotifyTask implements Runnable {
   public final int action;
   public final PageCacheInterstitial host;

   public InterstitialNotifyTask(PageCacheInterstitial host, int action) {
      super();
      this.action = action;
      this.host = host;
   }

   @Override
   public final void run() {
      PageCacheInterstitial host = this.host;
      switch (this.action) {
         case 0:
            host.notifyLoaded();
            break;
         case 1:
            host.notifyClose();
            break;
         case 2:
            host.notifyError();
            break;
         // Any value outside 0 to 2 also sends an error, so an unknown action is still reported.
         default:
            host.notifyError();
            break;
      }
   }
}
