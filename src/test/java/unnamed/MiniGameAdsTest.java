package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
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
import com.taptap.game.launcher.process.MainProcessService;
import com.taptap.instantgame.container.InstantGameActivity;
import com.taptap.instantgame.container.task.InstantGameMainService;
import com.taptap.lite.stubserver.LiteApiServer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * A running mini-game's ads through the games' ad provider, as the host wires it: in a container
 * that lite.play started, the game's ads bind the session the launch published in the home's ad
 * core (its ad spaces from the game's published ad settings), the provider gives the app's ad
 * manager the media the app's config names, the attempt core opens each load's scope for the bound
 * session's ad space, and with the player's consent, which the game's process takes from the home
 * app at its start, the ad SDK loads and shows the network's ad (rewarded video with its reward,
 * interstitial, banner and grid). Without consent nothing loads; once consent is withdrawn or the
 * player signs out, the launch's session is revoked and a load finds its binding stale; a load
 * still waiting ends only when the host revokes its ad binding's token.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameAdsTest {

    private final List<String> got = new CopyOnWriteArrayList<>();

    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
    private LiteApiServer server;
    private com.taptap.lite.HostCalls home;

    private final IInstantGameInfo g1 = new IInstantGameInfo() {
        @Override public String getInstantGameId() { return "g1"; }
        @Override public String getInstantGameName() { return "g"; }
    };

    /**
     * The home app plays g1 for a signed-in, certified player (lite.play, as GamePlayTest does), and
     * the game's container starts in its own process from the launch's intent: its ads bind the
     * session the launch published in the home's ad core.
     */
    private IInstantGameInfo play() throws Exception {
        server = LiteApiServer.startTls().trustInThisJvm().useAsBase();
        server.recordCertification("+86 13900139000", false);
        server.publishGame("g1", "Game One", "game package".getBytes(StandardCharsets.UTF_8),
                new JSONObject("{\"enabled\":true,\"minaId\":7001,\"unitIds\":{\"landscape\":21,\"portrait\":22}}"));
        home = com.taptap.lite.HostCalls.start();
        home.signIn(server, "13900139000", 1);
        JSONObject attempt = new JSONObject(home.call("lite.launchAttempt", "{\"gameId\":\"g1\"}", 4));
        assertEquals("null", home.call("lite.play", "{\"gameId\":\"g1\",\"gameSessionId\":\""
                + attempt.getString("gameSessionId") + "\",\"request\":\"r1\",\"generation\":1,\"entryPoint\":\"home\","
                + "\"launchAttemptId\":\"" + attempt.getString("launchAttemptId") + "\"}", 5));
        Intent container = shadowOf(home.activity).getNextStartedActivity();
        // The game's process binds the main process's slot and launcher services.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(InstantGameMainService.class, MainProcessService.class)) {
            Intent bind = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), Robolectric.setupService(type).onBind(bind));
        }
        startGameProcess();
        activity = Robolectric.buildActivity(InstantGameActivity.class, container).create().get();
        return g1;
    }

    /** The game's process starts (LiteGameApplication): a fresh ad manager that asks the host for consent. */
    private void startGameProcess() {
        Application app = RuntimeEnvironment.getApplication();
        reset();
        // Its host ports install the games' ad provider (HostPorts does so once in this shared JVM).
        WxAdInitHelper.INSTANCE.init(app, new InstantGameAdProvider(0), new Bundle(), new LiteAdDependency());
        ShadowApplication.setProcessName(app.getPackageName() + ":instant_game");
        app.onCreate();
        ShadowApplication.setProcessName(app.getPackageName());
    }

    @After
    public void stop() {
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        if (server != null) server.stop();
    }

    private IInstantGameInfo bind(boolean consent) throws Exception {
        if (consent) {
            // The player accepts the privacy terms in the home app.
            com.taptap.lite.HostCalls.start().call("lite.privacy", "{\"accepted\":true}", 1);
        }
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
        // The game's process is another: its ad manager starts with no consent of its own.
        startGameProcess();
        return g1;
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
        IInstantGameInfo game = play();
        IRewardedVideoAd rewarded = rewarded(game);
        await(() -> !got.isEmpty());
        rewarded.onClose(ended -> { got.add("closed " + ended); return Unit.INSTANCE; });
        rewarded.show(() -> { got.add("shown"); return Unit.INSTANCE; }, this::failed);
        await(() -> got.size() == 3);
        // The network's video plays through at once, so its close may come before the show's answer.
        assertEquals(List.of("closed true", "loaded", "shown"), sorted());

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

    private Function0<Unit> heard(String call) {
        return () -> { got.add(call); return Unit.INSTANCE; };
    }

    @Test
    public void anInterstitialsListenersHearItsLoadAndThePlayersClose() throws Exception {
        IInstantGameInfo game = play();
        IInterstitialAd ad = AdProvider.INSTANCE.getICreateInterstitialAd(activity, game).createInterstitialAd("1001");
        ad.onLoad(heard("onLoad"));
        ad.onClose(heard("onClose"));
        ad.load(heard("loaded"), this::failed);
        await(() -> got.size() == 2);
        // The network's ad plays through at once: the player's close follows its show.
        ad.show(heard("shown"), this::failed);
        await(() -> got.size() == 4);
        // Once stopped, the same ad's next load and close reach neither listener.
        ad.offLoad();
        ad.offClose();
        ad.load(heard("loaded"), this::failed);
        await(() -> got.size() == 5);
        ad.show(heard("shown"), this::failed);
        await(() -> got.size() == 6);
        // Registered after the load, onLoad hears it at once and onClose the close.
        IInterstitialAd late = AdProvider.INSTANCE.getICreateInterstitialAd(activity, game).createInterstitialAd("1001");
        late.load(heard("loaded"), this::failed);
        await(() -> got.size() == 7);
        late.onLoad(heard("onLoad"));
        late.onClose(heard("onClose"));
        late.show(heard("shown"), this::failed);
        await(() -> got.size() == 10);
        assertEquals(List.of("loaded", "onLoad", "shown", "onClose", "loaded", "shown",
                "loaded", "onLoad", "shown", "onClose"), got);
    }

    /** The game's four ads each try to load (a banner or grid loads to show); how each ends. */
    private List<String> loadAll(IInstantGameInfo game) throws InterruptedException {
        got.clear();
        rewarded(game);
        AdProvider.INSTANCE.getICreateInterstitialAd(activity, game).createInterstitialAd("1001")
                .load(() -> { got.add("loaded"); return Unit.INSTANCE; }, this::failed);
        AdProvider.INSTANCE.getICreateBannerAd(activity, game, null).createBannerAd("1001", null, new BannerStyle(0, 0, 320, null))
                .show(() -> { got.add("shown"); return Unit.INSTANCE; }, this::failed);
        AdProvider.INSTANCE.getICreateGridAd(activity, game, null).createBannerAd("1002", null, new BannerStyle(0, 100, 320, null))
                .show(() -> { got.add("shown"); return Unit.INSTANCE; }, this::failed);
        await(() -> got.size() >= 4);
        return sorted();
    }

    /** The played game's rewarded video loads; the home app answers a host call; then the game's four ads try to load. */
    private List<String> loadAllAfter(String service, String json) throws Exception {
        IInstantGameInfo game = play();
        rewarded(game);
        await(() -> !got.isEmpty());
        assertEquals(List.of("loaded"), got);
        home.call(service, json, 6);
        return loadAll(game);
    }

    @Test
    public void afterTheHomeWithdrawsConsentNothingLoads() throws Exception {
        // Withdrawing consent ends the launch, and the home's ad core revokes its session.
        assertEquals(List.of("-4 广告尚未填充", "-4 广告尚未填充", "-6 广告会话已失效", "-6 广告会话已失效"),
                loadAllAfter("lite.privacy", "{\"accepted\":false}"));
    }

    @Test
    public void aLoadAfterTheLaunchsSessionIsRevokedIsStale() throws Exception {
        // Signing out ends the launch: its ad session is revoked, so the container's binding is stale.
        assertEquals(List.of("-4 广告尚未填充", "-4 广告尚未填充", "-6 广告会话已失效", "-6 广告会话已失效"),
                loadAllAfter("lite.account", "{\"action\":\"logout\"}"));
    }

    @Test
    public void withoutTheConsentNothingLoads() throws Exception {
        assertEquals(List.of("-3 广告未获隐私同意", "-3 广告未获隐私同意", "-4 广告尚未填充", "-4 广告尚未填充"), loadAll(bind(false)));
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
