package com.taptap.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.taptap.game.launcher.runtime.LoadResult;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import com.taptap.instantgame.capability.dependency.heartbeat.HeartBeatLifecycleManager;
import com.taptap.instantgame.capability.dependency.heartbeat.IGameHeartBeatLifecycle;
import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import com.taptap.instantgame.container.InstantGameActivity;
import com.taptap.instantgame.net.ClientHolder;
import com.taptap.instantgame.net.TapTapKit;
import com.taptap.instantgame.net.handler.ObtainAuthorization;
import com.taptap.instantgame.net.param.AbsTapHttpParam;
import com.taptap.lite.stubserver.LiteApiServer;
import com.taptap.lite.stubserver.MiniGameServer;
import com.u3d.webglhost.engine.GameEngineStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.Response;
import unnamed.AntiAddictionPageListener;
import unnamed.ConfigConstants;
import unnamed.ContainerRecord;
import unnamed.GameHostBridge;
import unnamed.HeartbeatPageListener;
import unnamed.ILiteGameContainer;
import unnamed.LaunchEvent;
import unnamed.LaunchKey;
import unnamed.NativeBridge;
import unnamed.QiniuHostsInterceptor;

/**
 * lite.play for a signed-in, certified user, against the local API server over https (the app
 * signs https addresses only): consent, sign-in, credential, the admission kernel and the server's
 * admission all run; the server blocks a game it has not published, and an admitted game's
 * runtime container starts with the package the server named.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    private static final String PHONE = "\"method\":\"phone\",\"phone\":\"13900139000\",\"countryCode\":\"+86\"";
    /**
     * The game's script, once it runs: it logs in (WxLogin), reads its settings (WxSettings) and
     * names its player to TapDB (TapDBDataAnalysisBridge).
     */
    private static final String GAME_CALLS = "customCommandSync\t2\t#CREATE\t[\"WxLogin\"]\ncustomCommandSync\t$0\tlogin\t[{\"complete\":\"$72\"}]\n"
            + "customCommandSync\t2\t#CREATE\t[\"WxSettings\"]\ncustomCommandSync\t$2\tgetSetting\t[{\"complete\":\"$73\"}]\n"
            + "customCommandSync\t2\t#CREATE\t[\"TapDBDataAnalysisBridge\"]\ncustomCommandSync\t$4\tinitialize\t[{}]\n"
            + "customCommandSync\t$4\tsetUser\t[{\"complete\":\"$75\"}]\n";
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
    private LiteApiServer server;
    private MiniGameServer games;
    private HostCalls calls;

    @After
    public void stop() throws Exception {
        GameProcess.end(":instant_game");
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        System.clearProperty("webglhost.engine.script");
        if (games != null) games.stop();
        if (server != null) server.stop();
    }

    /** Signs in as the page does, asks for a launch attempt of g1 and plays it; lite.play's reply. */
    private String play(byte[] published) throws Exception {
        AndroidKeyStoreStandIn.install();
        server = LiteApiServer.startTls().trustInThisJvm().useAsBase();
        server.recordCertification("+86 13900139000", false);
        if (published != null) server.publishGame("g1", "Game One", published);
        calls = HostCalls.start();
        calls.call("lite.privacy", "{\"accepted\":true}", 1);
        calls.call("lite.account", "{\"action\":\"passport\",\"operation\":\"authenticate\"," + PHONE + "}", 2);
        calls.call("lite.account", "{\"action\":\"passport\",\"operation\":\"authenticate\"," + PHONE
                + ",\"code\":\"" + server.outbox().get(0)[1] + "\"}", 3);
        JSONObject attempt = new JSONObject(calls.call("lite.launchAttempt", "{\"gameId\":\"g1\"}", 4));
        return calls.call("lite.play", "{\"gameId\":\"g1\",\"gameSessionId\":\"" + attempt.getString("gameSessionId")
                + "\",\"request\":\"r1\",\"generation\":1,\"entryPoint\":\"home\",\"launchAttemptId\":\""
                + attempt.getString("launchAttemptId") + "\"}", 5);
    }

    @Test
    public void theServersAdmissionBlocksAnUnpublishedGame() throws Exception {
        assertEquals("null game_launch_reason:not_published", play(null));
    }

    /**
     * A played game runs under the package id the admission named: in its own process its
     * loadSubpackage asks the games' server for the name under that id, so a published subpackage
     * downloads and unpacks beside the game's code and a name never published fails.
     */
    @Test
    public void aPlayedGamesSubpackagesComeFromTheGamesServer() throws Exception {
        games = MiniGameServer.start().useAsBase();
        byte[] stage2 = zip("main.js", "stage2()");
        games.publish("g1", JsonParser.parseString("{\"miniapp\":{\"id\":\"g1\"},\"version\":{\"versionId\":1,\"packageId\":1},"
                + "\"subpackages\":[{\"name\":\"stage2\",\"root\":\"stage2\",\"subpackage\":{\"url\":\"" + games.putFile("stage2.zip", stage2)
                + "\",\"md5\":\"" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(stage2)))
                + "\",\"sizeBytes\":" + stage2.length + "}}]}").getAsJsonObject());
        File script = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game-calls.tsv");
        Files.write(script.toPath(), ("customCommandSync\t2\t#CREATE\t[\"LoadSubpackageTask\"]\ncustomCommandSync\t$0\tloadSubpackage\t[{\"name\":\"stage9\",\"complete\":\"$91\"}]\n"
                + "customCommandSync\t2\t#CREATE\t[\"LoadSubpackageTask\"]\ncustomCommandSync\t$2\tloadSubpackage\t[{\"name\":\"stage2\",\"complete\":\"$92\"}]\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("webglhost.engine.script", script.getPath());
        GameEngineStandIn.clear();
        assertEquals("null", play(zip("game.js", "console.log('g1')", "game.json", "{}")));
        server.trustInThisJvm();
        Intent container = shadowOf(calls.activity).getNextStartedActivity();
        GameProcess.start(":instant_game");
        InstantGameActivity game = Robolectric.buildActivity(InstantGameActivity.class, container).setup().get();
        String failed = null, loaded = null;
        for (long end = System.currentTimeMillis() + 30000; (failed == null || loaded == null) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : GameEngineStandIn.receivedCalls()) {
                if (line.contains("{\"handle\":91,\"method\":\"#RUN\"")) failed = line;
                if (line.contains("{\"handle\":92,\"method\":\"#RUN\"")) loaded = line;
            }
        }
        assertTrue(String.valueOf(failed), failed != null && failed.contains("loadSubPackage:fail"));
        assertTrue(String.valueOf(loaded), loaded != null && loaded.contains("loadSubPackage:ok"));
        File gameDir = new File(game.getRunningGameInfo().getGameFilePath().replaceFirst("^file://", ""));
        assertEquals("stage2()", new String(Files.readAllBytes(new File(gameDir, "stage2/main.js").toPath()), StandardCharsets.UTF_8));
    }

    /** A zip of the given entries: name, text, name, text ... */
    static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    @Test
    public void anAdmittedGameStartsItsRuntimeWithThePackage() throws Exception {
        byte[] pkg = "game package".getBytes(StandardCharsets.UTF_8);
        // The runtime accepts the launch: the play's reply resolves (LaunchSettleTask).
        assertEquals("null", play(pkg));
        Intent container = shadowOf(calls.activity).getNextStartedActivity();
        assertEquals(InstantGameActivity.class.getName(), container.getComponent().getClassName());
        MiniAppEntryPackageBean entry = ((RuntimeStartV2Response) container.getParcelableExtra("runtimeStartInfo"))
                .getTapLaunchData().getEntryPackage();
        assertEquals(server.getBaseUrl() + "/packages/g1", entry.getUrl());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(pkg)) md5.append(String.format("%02x", b));
        assertEquals(md5.toString(), entry.getMd5());
        // The page hears of the running game under the session it asked for and its request.
        String state = null;
        for (String line : calls.lines()) {
            if (line.startsWith("hostEvent 0 lite.gameState ")) state = line.substring(27);
        }
        JSONObject running = new JSONObject(state);
        assertEquals(true, running.getBoolean("active"));
        assertEquals(container.getStringExtra("session_id"), running.getString("session"));
        assertEquals("r1", running.getString("request"));
    }

    /**
     * The launch installs the game SDK (ConfigConstants.start): the mini-game net kit goes to the
     * lite config's games host and signs with the player's credential, so the mini-game server
     * takes its request, and the game pages get the heartbeat and anti-addiction listeners.
     */
    @Test
    public void theLaunchInstallsTheGameSdk() throws Exception {
        // An earlier launch or test in this process set the net kit up.
        ConfigConstants.networkSigningKey = null;
        ObtainAuthorization.INSTANCE.setOAuthKey(null);
        assertEquals("null", play("game package".getBytes(StandardCharsets.UTF_8)));
        assertEquals("localhost", TapTapKit.INSTANCE.getDomainHost());
        MiniGameServer games = MiniGameServer.start().useAsBase();
        try {
            AbsTapHttpParam<?> list = ClientHolder.INSTANCE.getApi("g1", null).get("/cloudsave/v1/list");
            try (Response response = list.getTapHttp().getClient().newCall(list.buildRequest()).execute()) {
                assertEquals(200, response.code());
            }
        } finally {
            games.stop();
        }
        Field field = PageListenerManager.class.getDeclaredField("pageListenerList");
        field.setAccessible(true);
        List<Class<?>> classes = new ArrayList<>();
        for (Object listener : (List<?>) field.get(new PageListenerManager())) classes.add(listener.getClass());
        assertEquals(true, classes.contains(HeartbeatPageListener.class) && classes.contains(AntiAddictionPageListener.class));
    }

    /**
     * The game's container tells the home host of its first frame and of its showing (the game
     * page listener's page events): the host binds its bridge to the launch, the play-time
     * binding a game's heartbeat and settlement are reported under.
     */
    @Test
    public void theGamesFirstFrameAndShowingBindItsLaunch() throws Exception {
        assertEquals("null", play("game package".getBytes(StandardCharsets.UTF_8)));
        Intent container = shadowOf(calls.activity).getNextStartedActivity();
        PageListenerManager pages = new PageListenerManager();
        pages.onCreate(container.getExtras());
        pages.onResume();
        pages.onFirstFrameRendered(Robolectric.buildActivity(InstantGameActivity.class, container).get());
        shadowOf(Looper.getMainLooper()).idle();
        Field field = MainActivity.class.getDeclaredField("bridge");
        field.setAccessible(true);
        NativeBridge bridge = (NativeBridge) field.get(calls.activity);
        assertEquals("g1", bridge.boundKey);
        assertEquals(container.getStringExtra("session_id"), bridge.boundScope);
    }

    /** Plays g1, a package whose script makes these calls, beside the mini-game server; the container's intent. */
    private Intent playWithScript(String gameCalls) throws Exception {
        games = MiniGameServer.start().useAsBase();
        File script = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game-calls.tsv");
        Files.write(script.toPath(), gameCalls.getBytes(StandardCharsets.UTF_8));
        System.setProperty("webglhost.engine.script", script.getPath());
        GameEngineStandIn.clear();
        assertEquals("null", play(zip("game.js", "console.log('g1')", "game.json", "{}")));
        // The package comes from the server over https, as the device trusts it.
        server.trustInThisJvm();
        return shadowOf(calls.activity).getNextStartedActivity();
    }

    /** The answer the game's script gets to its call whose complete callback is $handle. */
    private static String answer(int handle) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : GameEngineStandIn.receivedCalls()) {
                if (line.contains("\"handle\":" + handle + ",\"method\":\"#RUN\"")) return line;
            }
        }
        return "no answer to $" + handle;
    }

    /**
     * The admitted game runs in its container (the launcher's loader fetches the package the server
     * named; the WebGL host runs it) in a process of its own, whose start gives the game pages their
     * listeners: the engine's first frame is the launch's start, which the page hears of
     * (GameEventReporter.reportStarted) with the play-time heartbeat bound to it. The
     * mini-game server runs beside the home's: there the game logs in, checks its session and reads
     * its settings with the launch's credential, as the home's signed-in account.
     */
    @Test
    public void theRunningGamesFirstFrameStartsTheLaunch() throws Exception {
        Intent container = playWithScript(GAME_CALLS);
        // The game's own process starts (its Application as a child process), then the container.
        GameProcess.start(":instant_game");
        // The home's heartbeat channel logs each heartbeat the API server answers.
        List<String> channel = Collections.synchronizedList(new ArrayList<>());
        java.util.logging.Handler heartbeats = new java.util.logging.Handler() {
            @Override public void publish(LogRecord record) { channel.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        String accepted = "event=ionia_resp_not_envelope route_id=heartbeat method=POST level=0 http_status=200";
        QiniuHostsInterceptor.LOGGER.addHandler(heartbeats);
        InstantGameActivity game = Robolectric.buildActivity(InstantGameActivity.class, container).setup().get();
        String started = null;
        for (long end = System.currentTimeMillis() + 30000; (started == null || !channel.toString().contains(accepted))
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : calls.lines()) {
                if (line.startsWith("hostEvent 0 lite.gameStarted ")) started = line.substring(29);
            }
        }
        QiniuHostsInterceptor.LOGGER.removeHandler(heartbeats);
        assertNotNull("lite.gameStarted", started);
        assertEquals("CONTAINER_RENDERED", new JSONObject(started).getString("source"));
        assertEquals(container.getStringExtra("session_id"), new JSONObject(started).getString("session"));
        assertEquals(true, game.gameStarted);
        // The play-time heartbeat bound to the launch follows, and the API server takes it.
        assertTrue(channel.toString(), channel.toString().contains(accepted));
        String login = answer(72);
        assertTrue(login, login.contains("login:ok") && login.matches("(?s).*\"code\":\"[0-9a-f]{32}\".*"));
        assertTrue(answer(73), answer(73).contains("getSetting:ok"));
        // TapDB takes the player the game names (the main process's statistics service asks the
        // games' server for the player's id in this game).
        assertTrue(answer(75), answer(75).contains("setUser:ok"));
        // Logged in, the game's script goes on to check its session.
        Files.write(Paths.get(System.getProperty("webglhost.engine.script")), "customCommandSync\t2\t#CREATE\t[\"WxLogin\"]\ncustomCommandSync\t$0\tcheckSession\t[{\"complete\":\"$74\"}]\n".getBytes(StandardCharsets.UTF_8));
        GameEngineStandIn.playCalls();
        assertTrue(answer(74), answer(74).contains("checkSession:ok"));
        // The game's process registered its container with the home: the home's stop of the game
        // reaches it there, and the container ends the game.
        assertTrue(GameHostBridge.stopGame("INSTANT_WEBGL", "g1", container.getStringExtra("session_id")));
        for (long end = System.currentTimeMillis() + 10000; !game.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(game.isFinishing());
    }

    /**
     * A launch without the player's credential (the launcher gives none when the home cannot
     * authorize the player: signed out) leaves the game's requests unsigned in its process: the
     * mini-game server refuses its login and its settings.
     */
    @Test
    public void aGameLaunchedWithoutTheCredentialIsRefused() throws Exception {
        Intent container = playWithScript(GAME_CALLS);
        container.removeExtra("auth_data");
        GameProcess.start(":instant_game");
        Robolectric.buildActivity(InstantGameActivity.class, container).setup();
        assertTrue(answer(72), answer(72).contains("\"errMsg\":\"sign in required\""));
        assertTrue(answer(73), answer(73).contains("\"errMsg\":\"sign in required\""));
    }

    /**
     * A game page whose launch names no app id (a mini-app without a TapTap id) loads: its
     * play-time heartbeat starts all the same, under an empty app id.
     */
    @Test
    public void aLoadedGameWithoutAnAppIdStartsItsHeartbeat() {
        List<Bundle> started = new ArrayList<>();
        IGameHeartBeatLifecycle observer = new IGameHeartBeatLifecycle() {
            @Override public void onHeartBeatStart(Bundle params) { started.add(params); }
            @Override public void onHeartBeatAction(Bundle params) { }
            @Override public void onHeartBeatEnd(Bundle params) { }
            @Override public void onHeartBeatPause(Bundle params) { }
            @Override public void onHeartBeatResume(Bundle params) { }
        };
        HeartBeatLifecycleManager.INSTANCE.registerObserver(observer);
        shadowOf(Looper.getMainLooper()).idle();
        HeartbeatPageListener page = new HeartbeatPageListener();
        page.onCreate(new Bundle());
        page.onResume();
        try {
            page.onLoadEnd(new LoadResult());
        } finally {
            page.onDestroy();
            HeartBeatLifecycleManager.INSTANCE.unregisterObserver(observer);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, started.size());
        assertEquals("", started.get(0).getString("appId"));
    }

    /**
     * The home's control event to a game's container that is slow to answer (its process busy)
     * gets no answer within 1500 ms: the home goes on with false and is not held up.
     */
    @Test
    public void aSlowContainerLeavesTheControlEventUnansweredAfterItsTimeout() throws Exception {
        ILiteGameContainer slow = new ILiteGameContainer() {
            @Override public Bundle launchGame(String appId, String launchId, int mode, String sessionId, String requestToken, String args) {
                try {
                    Thread.sleep(6000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
            @Override public void dispatchMessage(String containerId, String functionName) { }
            @Override public void notifyEvent(String containerId, boolean destroyed, boolean isCrash) { }
            @Override public IBinder asBinder() { return null; }
        };
        Object token = new Object();
        synchronized (GameHostBridge.registry.lock) {
            GameHostBridge.registry.sessions.put(token, new ContainerRecord(token, slow, ":h5_game", "SLOW", 0, 0L, "g1", "s1", false));
        }
        try {
            LaunchEvent resume = new LaunchEvent("resume", new LaunchKey("g1", "s1", "r1", 1), "e1");
            long start = System.currentTimeMillis();
            Object answered = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> GameHostBridge.INSTANCE.dispatchWithTimeout(resume, "SLOW", continuation));
            assertEquals(false, answered);
            assertTrue(System.currentTimeMillis() - start < 4000L);
        } finally {
            synchronized (GameHostBridge.registry.lock) {
                GameHostBridge.registry.sessions.remove(token);
            }
        }
    }
}
