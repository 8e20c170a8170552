/*
 * Holds a failed view with its error code and message, so the failure can be posted as a Runnable
 * and handed unchanged to the ad.
 */
package unnamed;

import android.view.View;

import com.tapsdk.tapad.group.ads.ExpressFeedAdImpl;

/** An express feed render failure for its render listener, on the main thread. */
public final class ViewErrorTask implements Runnable {
    public final ExpressFeedAdImpl ad;
    public final View view;
    public final int code;
    public final String message;
    public final int kind;

    public ViewErrorTask(ExpressFeedAdImpl ad, View view, int code, String message, int kind) {
        this.ad = ad;
        this.view = view;
        this.code = code;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Whatever kind holds, run makes this one call.
        ad.notifyRenderFailure(view, code, message);
    }
}
