package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.taptap.instantgame.capability.ad.WxAdInitHelper;
import com.taptap.instantgame.capability.ad.impl.AdProvider;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.custom.CustomAdStyle;
import com.taptap.instantgame.capability.ad.protocol.custom.ICustomAd;
import com.taptap.instantgame.capability.ad.protocol.interstitial.IInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A mini-game's rewarded video, interstitial and custom feed loads through the games' ad provider,
 * as the host wires it: the attempt core opens the load's scope for the bound session's ad space,
 * and with consent and the media's settings the load goes on to the ad SDK, whose init ends
 * unavailable here (the core's signed bundle is absent), so the game hears that the SDK failed to
 * start. A load still waiting ends only when the host revokes its ad binding's token, not after a
 * time.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameAdsTest {

    private final List<String> got = new CopyOnWriteArrayList<>();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private IInstantGameInfo bind() {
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
        NshAdsManager.grantConsent();
        NshAdsManager.appContext = app;
        NshAdsManager.adsConfig = new AdsConfig(1L, "m", new String(new char[64]).replace('\0', 'k'), "c");
        return game;
    }

    private void load() {
        IRewardedVideoAd ad = AdProvider.INSTANCE.getICreateRewardVideoAd(activity, bind())
                .createRewardedVideoAd("1001", false);
        ad.load(() -> { got.add("loaded"); return Unit.INSTANCE; },
                (code, code2, message) -> { got.add(code + " " + message); return Unit.INSTANCE; });
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void reset() {
        NshAdsManager.revokeAttempts();
        NshAdsManager.released = false;
        NshAdsManager.adsConfig = null;
        NshAdsManager.appContext = null;
        NshAdsManager.initState = InitState.NOT_STARTED;
    }

    @Test
    public void loadReachesTheSdksInit() throws Exception {
        load();
        await();
        assertEquals(List.of("-7 广告 SDK 初始化失败"), got);
        assertEquals(InitState.FAILED, NshAdsManager.initState);
    }

    @Test
    public void aWaitingLoadEndsWhenTheHostRevokesItsBinding() throws Exception {
        // An init attempt of the SDK is still running, so the load waits for its answer.
        NshAdsManager.initState = InitState.INITIALIZING;
        load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), got);

        new LiteGameContainerStub().notifyEvent("t1", false, false);
        await();
        assertEquals(List.of("-6 广告会话已失效"), got);
    }

    @Test
    public void interstitialLoadReachesTheSdksInit() throws Exception {
        IInterstitialAd ad = AdProvider.INSTANCE.getICreateInterstitialAd(activity, bind()).createInterstitialAd("1001");
        ad.load(() -> { got.add("loaded"); return Unit.INSTANCE; },
                (code, code2, message) -> { got.add(code + " " + message); return Unit.INSTANCE; });
        await();
        assertEquals(List.of("-7 广告 SDK 初始化失败"), got);
    }

    @Test
    public void customFeedAdLoadsWhenMadeAndHearsTheSdksInit() throws Exception {
        ICustomAd ad = AdProvider.INSTANCE.getICreateCustomAd(activity, bind(), null)
                .createCustomAd("1001", null, new CustomAdStyle(0, 0, 320, false));
        ad.onError((code, message) -> { got.add(code + " " + message); return Unit.INSTANCE; });
        await();
        assertEquals(List.of("-7 广告 SDK 初始化失败"), got);
    }
}
