package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.ad.WxAdInitHelper;
import com.taptap.instantgame.capability.ad.impl.AdProvider;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.banner.BannerStyle;
import com.taptap.instantgame.capability.ad.protocol.banner.IBannerAd;
import com.taptap.instantgame.capability.ad.protocol.interstitial.IInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A running mini-game's ads through the games' ad provider, as the host wires it: the provider
 * gives the app's ad manager the media the app's config names, the attempt core opens each load's
 * scope for the bound session's ad space, and with the player's consent the ad SDK loads and shows
 * the network's ad (rewarded video with its reward, interstitial, banner and grid). Without consent
 * nothing loads; a load still waiting ends only when the host revokes its ad binding's token.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameAdsTest {

    private final List<String> got = new CopyOnWriteArrayList<>();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private IInstantGameInfo bind(boolean consent) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(MiniGameBannerTest.HostAnswers.class).create(activity.getPackageName() + ".gamehost");
        HostBridge.updateSessionBinder(activity, "g1", "s1");
        Bundle match = new Bundle();
        match.putString("state", "match");
        match.putString("token", "t1");
        match.putString("sessionId", "s1");
        match.putBoolean("enabled", true);
        match.putLong("portrait", 22L);
        MiniGameBannerTest.HostAnswers.bind = match;
        MiniGameBannerTest.HostAnswers.current = true;
        IInstantGameInfo game = new IInstantGameInfo() {
            @Override public String getInstantGameId() { return "g1"; }
            @Override public String getInstantGameName() { return "g"; }
        };
        WxAdInitHelper.INSTANCE.init(app, new InstantGameAdProvider(0), new Bundle(), new LiteAdDependency());
        if (consent) {
            // The player's consent, as the home app's privacy answer gives it.
            NshAdsManager.grantConsent();
        }
        return game;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> sorted() {
        return got.stream().sorted().collect(Collectors.toList());
    }

    @After
    public void reset() {
        NshAdsManager.revokeAttempts();
        NshAdsManager.released = false;
        NshAdsManager.adsConfig = null;
        NshAdsManager.appContext = null;
        NshAdsManager.initState = InitState.NOT_STARTED;
    }

    private IRewardedVideoAd rewarded(boolean consent) {
        IRewardedVideoAd ad = AdProvider.INSTANCE.getICreateRewardVideoAd(activity, bind(consent))
                .createRewardedVideoAd("1001", false);
        ad.load(() -> { got.add("loaded"); return Unit.INSTANCE; },
                (code, code2, message) -> { got.add(code + " " + message); return Unit.INSTANCE; });
        return ad;
    }

    @Test
    public void rewardedVideoShowsAndTheGameHearsItEnded() throws Exception {
        IRewardedVideoAd ad = rewarded(true);
        await(() -> !got.isEmpty());
        ad.onClose(ended -> { got.add("closed " + ended); return Unit.INSTANCE; });
        ad.show(() -> { got.add("shown"); return Unit.INSTANCE; },
                (code, code2, message) -> { got.add(code + " " + message); return Unit.INSTANCE; });
        await(() -> got.size() == 3);
        // The network's video plays through at once, so its close may come before the show's answer.
        assertEquals(List.of("closed true", "loaded", "shown"), sorted());
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        IInterstitialAd ad = AdProvider.INSTANCE.getICreateInterstitialAd(activity, bind(true)).createInterstitialAd("1001");
        ad.onClose(() -> { got.add("closed"); return Unit.INSTANCE; });
        ad.load(() -> { got.add("loaded"); return Unit.INSTANCE; },
                (code, code2, message) -> { got.add(code + " " + message); return Unit.INSTANCE; });
        await(() -> !got.isEmpty());
        ad.show(() -> { got.add("shown"); return Unit.INSTANCE; },
                (code, code2, message) -> { got.add(code + " " + message); return Unit.INSTANCE; });
        await(() -> got.size() == 3);
        assertEquals(List.of("closed", "loaded", "shown"), sorted());
    }

    @Test
    public void bannerAndGridShowTheNetworksAd() throws Exception {
        IInstantGameInfo game = bind(true);
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        IBannerAd banner = AdProvider.INSTANCE.getICreateBannerAd(activity, game, null)
                .createBannerAd("1001", null, new BannerStyle(0, 0, 320, null));
        IBannerAd grid = AdProvider.INSTANCE.getICreateGridAd(activity, game, null)
                .createBannerAd("1002", null, new BannerStyle(0, 100, 320, null));
        for (IBannerAd ad : new IBannerAd[]{banner, grid}) {
            ad.show(() -> { got.add("shown"); return Unit.INSTANCE; },
                    (code, code2, message) -> { got.add(code + " " + message); return Unit.INSTANCE; });
        }
        await(() -> got.size() >= 2);
        assertEquals(List.of("shown", "shown"), got);
    }

    @Test
    public void withoutTheConsentNothingLoads() throws Exception {
        rewarded(false);
        await(() -> !got.isEmpty());
        assertEquals(List.of("-3 广告未获隐私同意"), got);
    }

    @Test
    public void aWaitingLoadEndsWhenTheHostRevokesItsBinding() throws Exception {
        // An init attempt of the SDK is still running, so the load waits for its answer.
        NshAdsManager.initState = InitState.INITIALIZING;
        rewarded(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), got);

        new LiteGameContainerStub().notifyEvent("t1", false, false);
        await(() -> !got.isEmpty());
        assertEquals(List.of("-6 广告会话已失效"), got);
    }
}
