package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * The rewarded video's answer to one load or show call: the loader reports a code (0 for success)
 * and a message, and the answer goes back through the ad's dispatcher as an AdShowTask2, a load
 * result for the loader that was started, a show result for the loader that was shown.
 */
public final class RewardVideoAnswer implements Function2 {
    public final RewardedVideoAdImpl ad;
    public final Function0 onSuccess;
    public final Function3 onFail;
    public final RewardVideoLoader loader;
    public final boolean show;

    /** A load's answer. */
    public RewardVideoAnswer(RewardedVideoAdImpl ad, Function0 onSuccess, RewardVideoLoader loader, Function3 onFail) {
        this.ad = ad;
        this.onSuccess = onSuccess;
        this.loader = loader;
        this.onFail = onFail;
        this.show = false;
    }

    /** A show's answer. */
    public RewardVideoAnswer(RewardedVideoAdImpl ad, Function0 onSuccess, Function3 onFail, RewardVideoLoader loader) {
        this.ad = ad;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.loader = loader;
        this.show = true;
    }

    @Override
    public Object invoke(Object code, Object message) {
        int result = ((Number) code).intValue();
        String text = (String) message;
        if (this.show) {
            this.ad.dispatcher.post(new AdShowTask2(result, this.onSuccess, this.onFail, text, this.loader, this.ad));
        } else {
            this.ad.dispatcher.post(new AdShowTask2(result, this.ad, this.onSuccess, this.loader, this.onFail, text));
        }
        return Unit.INSTANCE;
    }
}
