package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Sets one listener of a custom feed ad on the main thread: 0 load, 1 hide, 2 close, in the fields
 * the ad's own actions read them from (AdLifecycleAction runs and clears pendingShow, pendingHide
 * and pendingLoad; the close step runs pendingLoad).
 */
public final class ListenerUpdate implements Function0 {
    public final CustomFeedAd ad;
    public final Function0 listener;
    public final int kind;

    public ListenerUpdate(CustomFeedAd ad, Function0 listener, int kind) {
        this.ad = ad;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                this.ad.pendingShow = this.listener;
                break;
            case 1:
                this.ad.pendingHide = this.listener;
                break;
            default:
                this.ad.pendingLoad = this.listener;
                break;
        }
        return Unit.INSTANCE;
    }
}
