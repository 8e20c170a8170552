/*
 * Runs one delayed reward check for a shown ad and, when the native core grants it, reports the
 * reward to the ad's listener.
 */
package unnamed;

import com.taptap.lite.ads.LiteAdsCore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A deferred reward attempt. It does nothing unless the ad is still showing, was not dismissed by
 * this call, and rewardVerified is true.
 */
public final class RewardAttemptTask implements Function0 {
    public final boolean rewardVerified;
    public final RewardVideoLoader loader;
    public final String rewardName;
    public final int rewardAmount;
    public final long requestId;

    public RewardAttemptTask(RewardVideoLoader loader, long requestId, boolean rewardVerified, String rewardName, int rewardAmount) {
        this.loader = loader;
        this.requestId = requestId;
        this.rewardVerified = rewardVerified;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        AdOwnerCheck rewardKey;
        RewardVideoLoader rewardVideoLoader = this.loader;
        // The && chain short-circuits, so dismissIfAllowed is called only while the request is
        // still showing, and rewardVerified is tested last.
        if (rewardVideoLoader.tracker.isShowing(this.requestId) && !rewardVideoLoader.dismissIfAllowed(this.requestId) && this.rewardVerified) {
            long j = this.requestId;
            int i2 = this.rewardAmount;
            String str = this.rewardName;
            AdInstance adInstance = rewardVideoLoader.tracker;
            adInstance.getClass();
            // A zero requestId or an ad with no owner ends the attempt without calling the core.
            if (j != 0 && (rewardKey = adInstance.owner) != null) {
                int[] iArr = new int[1];
                // attemptReward writes a flag into iArr; the reward goes out only when the call
                // returns 0 and the flag is 1.
                if (LiteAdsCore.attemptReward(rewardKey.ownerId, j, iArr) == 0 && iArr[0] == 1) {
                    String str2 = adInstance.token;
                    // Non-positive amounts become 1, so an amount of 0 or -3 is reported as 1.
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
                    // The event carries the ad's token, the clamped amount and the resolved name.
                    adInstance.listener.onResult(new RewardEvent(new RewardInfo(str2, i3, str)));
                }
            }
        }
        return Unit.INSTANCE;
    }
}
