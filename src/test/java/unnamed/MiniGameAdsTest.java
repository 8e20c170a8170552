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
import org.robolectric.shadows.ShadowApplication;

/**
 * A running mini-game's ads through the games' ad provider, as the host wires it: the provider
 * gives the app's ad manager the media the app's config names, the attempt core opens each load's
 * scope for the bound session's ad space, and with the player's consent, which the game's process
 * takes from the home app at its start, the ad SDK loads and shows the network's ad (rewarded video
 * with its reward, interstitial, banner and grid). Without consent nothing loads; a load still
 * waiting ends only when the host revokes its ad binding's token.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameAdsTest {

    private final List<String> got = new CopyOnWriteArrayList<>();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private IInstantGameInfo bind(boolean consent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (consent) {
            // The player accepts the privacy terms in the home app.
            com.taptap.lite.HostCalls.start().call("lite.privacy", "{\"accepted\":true}", 1);
        }
        // The game's process is another: its ad manager starts with no consent of its own.
        reset();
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
        // The game's process starts (LiteGameApplication) and asks the host for the privacy answer.
        ShadowApplication.setProcessName(app.getPackageName() + ":instant_game");
        app.onCreate();
        ShadowApplication.setProcessName(app.getPackageName());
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

    private IRewardedVideoAd rewarded(IInstantGameInfo game) {
        IRewardedVideoAd ad = AdProvider.INSTANCE.getICreateRewardVideoAd(activity, game).createRewardedVideoAd("1001", false);
        ad.load(() -> { got.add("loaded"); return Unit.INSTANCE; }, this::failed);
        return ad;
    }

    private Unit failed(Object code, Object code2, Object message) {
        got.add(code + " " + message);
        return Unit.INSTANCE;
    }

    @Test
    public void withTheHomeAppsConsentTheGamesAdsShow() throws Exception {
        IInstantGameInfo game = bind(true);
        IRewardedVideoAd rewarded = rewarded(game);
        await(() -> !got.isEmpty());
        rewarded.onClose(ended -> { got.add("closed " + ended); return Unit.INSTANCE; });
        rewarded.show(() -> { got.add("shown"); return Unit.INSTANCE; }, this::failed);
        await(() -> got.size() == 3);
        // The network's video plays through at once, so its close may come before the show's answer.
        assertEquals(List.of("closed true", "loaded", "shown"), sorted());

        got.clear();
        IInterstitialAd interstitial = AdProvider.INSTANCE.getICreateInterstitialAd(activity, game).createInterstitialAd("1001");
        interstitial.onClose(() -> { got.add("closed"); return Unit.INSTANCE; });
        interstitial.load(() -> { got.add("loaded"); return Unit.INSTANCE; }, this::failed);
        await(() -> !got.isEmpty());
        interstitial.show(() -> { got.add("shown"); return Unit.INSTANCE; }, this::failed);
        await(() -> got.size() == 3);
        assertEquals(List.of("closed", "loaded", "shown"), sorted());

        got.clear();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        IBannerAd banner = AdProvider.INSTANCE.getICreateBannerAd(activity, game, null)
                .createBannerAd("1001", null, new BannerStyle(0, 0, 320, null));
        IBannerAd grid = AdProvider.INSTANCE.getICreateGridAd(activity, game, null)
                .createBannerAd("1002", null, new BannerStyle(0, 100, 320, null));
        for (IBannerAd ad : new IBannerAd[]{banner, grid}) {
            ad.show(() -> { got.add("shown"); return Unit.INSTANCE; }, this::failed);
        }
        await(() -> got.size() >= 2);
        assertEquals(List.of("shown", "shown"), got);
    }

    @Test
    public void withoutTheConsentNothingLoads() throws Exception {
        rewarded(bind(false));
        await(() -> !got.isEmpty());
        assertEquals(List.of("-3 广告未获隐私同意"), got);
    }

    @Test
    public void aWaitingLoadEndsWhenTheHostRevokesItsBinding() throws Exception {
        IInstantGameInfo game = bind(true);
        // An init attempt of the SDK is still running, so the load waits for its answer.
        NshAdsManager.initState = InitState.INITIALIZING;
        rewarded(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), got);

        new LiteGameContainerStub().notifyEvent("t1", false, false);
        await(() -> !got.isEmpty());
        assertEquals(List.of("-6 广告会话已失效"), got);
    }
}
