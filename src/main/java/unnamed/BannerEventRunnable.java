/*
 * Defers one banner-ad interaction callback so it can be posted and run later, on whatever thread
 * executes it. The stored action code chooses which listener method fires.
 */
package unnamed;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;

public final class BannerEventRunnable implements Runnable {
    public final int action;
    public final DirichletBannerAd.BannerInteractionListener listener;

    public BannerEventRunnable(DirichletBannerAd.BannerInteractionListener adListener, int action) {
        this.action = action;
        this.listener = adListener;
    }

    @Override
    public final void run() {

        // 1 is a click and 0 is a close. Every other value, including negative ones, is a show.
        switch (this.action) {
            case 1:
                this.listener.onAdClick();
                break;
            case 0:
                this.listener.onAdClose();
                break;
            default:
                this.listener.onAdShow();
                break;
        }
    }
}
