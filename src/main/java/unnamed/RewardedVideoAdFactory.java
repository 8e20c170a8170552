package unnamed;

import android.app.Activity;

import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.rewarded.ICreateRewardedVideoAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd;

import kotlin.jvm.internal.Intrinsics;

/**
 * The mini-game's rewarded video factory (InstantGameAdProvider.getICreateRewardVideoAd, kind 12):
 * each call makes a new RewardedVideoAdImpl for the unit in the game's activity, with the
 * multiton option and the extra settings the game passed.
 */
public final class RewardedVideoAdFactory implements ICreateRewardedVideoAd {
    public final int kind;
    public final Activity activity;
    public final IInstantGameInfo gameInfo;

    public RewardedVideoAdFactory(int kind, Activity activity, IInstantGameInfo gameInfo) {
        this.kind = kind;
        this.activity = activity;
        this.gameInfo = gameInfo;
    }

    @Override
    public IRewardedVideoAd createRewardedVideoAd(String adUnitId, Boolean adConfig) {
        return createRewardedVideoAd(adUnitId, adConfig, null);
    }

    @Override
    public IRewardedVideoAd createRewardedVideoAd(String adUnitId, Boolean adConfig, String adConfigExtra) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        return new RewardedVideoAdImpl(this.activity, this.gameInfo, adUnitId, adConfig, adConfigExtra);
    }
}
