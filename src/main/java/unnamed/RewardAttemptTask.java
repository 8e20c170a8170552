package unnamed;

import com.taptap.lite.ads.LiteAdsCore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A deferred reward attempt. It does nothing unless the ad is still showing, was not dismissed by
 * this call, and amount is true.
 */
public final class RewardAttemptTask implements Function0 {
    public final boolean amount;
    public final RewardVideoLoader err;
    public final String isReward;
    public final int jsonValue;
    public final long message;

    public RewardAttemptTask(RewardVideoLoader rewardVideoLoader, long j, boolean z, String str, int i) {
        this.err = rewardVideoLoader;
        this.message = j;
        this.amount = z;
        this.isReward = str;
        this.jsonValue = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        AdOwnerCheck rewardKey;
        RewardVideoLoader rewardVideoLoader = this.err;
        // Short-circuit order matters. dismissIfAllowed runs only for a showing ad, and if it
        // returns true no reward is tried.
        if (rewardVideoLoader.tracker.isShowing(this.message) && !rewardVideoLoader.dismissIfAllowed(this.message) && this.amount) {
            long j = this.message;
            int i2 = this.jsonValue;
            String str = this.isReward;
            AdInstance adInstance = rewardVideoLoader.tracker;
            adInstance.getClass();
            // An id of 0 or a missing owner skips the native call.
            if (j != 0 && (rewardKey = adInstance.owner) != null) {
                int[] iArr = new int[1];
                // Both conditions are required: a 0 return and an out value of exactly 1 in
                // iArr[0].
                if (LiteAdsCore.attemptReward(rewardKey.ownerId, j, iArr) == 0 && iArr[0] == 1) {
                    String str2 = adInstance.token;
                    // Non-positive counts become 1, so 0 or -3 both grant 1.
                    int i3 = i2 > 0 ? i2 : 1;
                    // Blank or missing reward names fall back to "reward".
                    if (str != null) {
                        if (StringUtils.isBlank(str)) {
                            str = null;
                        }
                        if (str == null) {
                            str = "reward";
                        }
                    } else {
                        str = "reward";
                    }
                    adInstance.listener.onResult(new RewardEvent(new RewardInfo(str2, i3, str)));
                }
            }
        }
        // Always returns Unit, whether or not a reward was dispatched.
        return Unit.INSTANCE;
    }
}
