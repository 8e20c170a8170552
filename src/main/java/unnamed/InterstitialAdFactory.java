/*
 * Builds a new interstitial ad for each requested ad unit id, tied to the activity and game info
 * fixed when the factory is made.
 */
package unnamed;

import android.app.Activity;

import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.interstitial.ICreateInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.interstitial.IInterstitialAd;

import kotlin.jvm.internal.Intrinsics;

/**
 * The mini-game's interstitial factory (InstantGameAdProvider.getICreateInterstitialAd): each ad
 * unit id gets its own interstitial in the game's activity.
 */
public final class InterstitialAdFactory implements ICreateInterstitialAd {
    public final Activity activity;
    public final IInstantGameInfo gameInfo;

    public InterstitialAdFactory(Activity activity, IInstantGameInfo gameInfo) {
        this.activity = activity;
        this.gameInfo = gameInfo;
    }

    @Override
    public IInterstitialAd createInterstitialAd(String adUnitId) {
        // A null id is rejected with Kotlin's null-parameter exception before any ad is built.
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        // Nothing is cached, so two calls with the same id give two separate AdListenerHolder
        // instances.
        return new AdListenerHolder(this.activity, this.gameInfo, adUnitId);
    }
}
