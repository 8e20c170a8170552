/*
 * Defers one of two fallback calls on a PageCacheInterstitial, chosen by action and passed the
 * stored text argument, until an executor runs it.
 */
package unnamed;

import com.tapsdk.tapad.internal.PageCacheInterstitial;

public final class InterstitialFallbackTask implements Runnable {

    public final int action;
    public final PageCacheInterstitial target;
    public final String argument;

    /**
     * The constructor's parameter order differs from the field order: the target comes first and
     * the action last.
     */
    public InterstitialFallbackTask(PageCacheInterstitial target, String argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Action 0 asks for the fallback for a failed pending show; every other value starts it.
        switch (this.action) {
            case 0:
                this.target.requestFallbackFor(this.argument);
                break;
            default:
                this.target.startFallbackWith(this.argument);
                break;
        }
    }
}
