/*
 * Runs one stored ad event against a splash-ad interaction listener, so the callback can be posted
 * to another thread as a plain Runnable.
 */
package unnamed;

import com.tapsdk.tapad.group.ads.DirichletSplashAd;

public final class AdEventRunnable implements Runnable {
    public final int kind;
    public final DirichletSplashAd.AdInteractionListener listener;

    public AdEventRunnable(DirichletSplashAd.AdInteractionListener adInteractionListener, int kind) {
        this.kind = kind;
        this.listener = adInteractionListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind 0 means close and 1 means click; any other value, not only 2, means show.
        switch (this.kind) {
            case 0:
                this.listener.onAdClose();
                break;
            case 1:
                this.listener.onAdClick();
                break;
            default:
                this.listener.onAdShow();
                break;
        }
    }
}
