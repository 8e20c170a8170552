package unnamed;

import android.view.View;

import com.tapsdk.tapad.group.ads.ExpressFeedAdImpl;

/** An express feed event for its render listener, on the main thread: kind 0 rendered, 1 shown, 2 clicked. */
public final class ViewCallbackTask implements Runnable {
    public final ExpressFeedAdImpl ad;
    public final View view;
    public final int kind;

    public ViewCallbackTask(ExpressFeedAdImpl ad, View view, int kind) {
        this.ad = ad;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ad.renderView(view);
                break;
            case 1:
                ad.notifyAdShow(view);
                break;
            default:
                ad.notifyAdClick(view);
                break;
        }
    }
}
