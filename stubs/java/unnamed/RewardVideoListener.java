// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the reward video load callback; the cached
// notice comes both with and without the ad.
package unnamed;

public interface RewardVideoListener {
    void onError(int code, String message);

    void onRewardVideoAdLoad(RewardVideoAd ad);

    void onRewardVideoCached();

    void onRewardVideoCached(RewardVideoAd ad);
}
