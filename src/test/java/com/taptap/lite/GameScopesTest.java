package com.taptap.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.taptap.game.launcher.bean.ExtParams;
import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.h5game.container.H5GameActivity;
import com.taptap.h5game.container.web.GameWebViewInterface;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import com.taptap.instantgame.container.InstantGameActivity;
import com.taptap.instantgame.net.json.TapJson;
import com.taptap.instantgame.net.handler.ObtainAuthorization;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDao;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo;
import com.taptap.lite.stubserver.LiteApiServer;
import com.taptap.lite.stubserver.MiniGameServer;
import com.u3d.webglhost.customCommand.CustomCommand;
import com.u3d.webglhost.engine.GameEngineStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.AfterGameLaunchedUtil;
import unnamed.ConfigConstants;
import unnamed.DatabaseHolder;
import unnamed.GameWebViewImpl;
import unnamed.LaunchGameCoroutine;
import unnamed.LaunchSupport;
import unnamed.NativeBridge;
import unnamed.ResolvedSdkConfig;

/**
 * The user-info button of an H5 game, and of an instant game that lite.play started, in the game's
 * own process: the games' server lists each scope the game declares with the reason its developer
 * gave, so the prompt names that reason; allowed, getUserInfo answers the player's nickname and
 * avatar; denied, it is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScopesTest {
    private static final String REASON = "在排行榜上展示你的昵称";
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
    private LiteApiServer server;
    private MiniGameServer games;
    private String process;

    @After
    public void stop() throws Exception {
        if (process != null) GameProcess.end(process);
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        if (games != null) games.stop();
        if (server != null) server.stop();
    }

    /** The running game as its script reaches its container: a call of a bound object, and what the game got so far. */
    private static final class Game {
        final Activity activity;
        final Function3<Long, String, String, String> call;
        final Supplier<List<String>> got;

        Game(Activity activity, Function3<Long, String, String, String> call, Supplier<List<String>> got) {
            this.activity = activity;
            this.call = call;
            this.got = got;
        }

        /** What the game got on its callback, waiting for it. */
        String answer(String callback) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                for (String line : got.get()) {
                    if (line.contains("\"handle\":" + callback + ",")) return line;
                }
            }
            throw new AssertionError("no answer on " + callback + ": " + got.get());
        }
    }

    /**
     * A signed-in, certified player starts g1 (an H5 game, or an instant game played with lite.play);
     * the developer published with g1 its privacy terms and the reason it asks for the player's info;
     * the game starts in its own process.
     */
    private Game play(boolean h5) throws Exception {
        // The home's process too starts without an earlier test's handles to the permission databases.
        GameProcess.forgetDatabases();
        AndroidKeyStoreStandIn.install();
        server = LiteApiServer.startTls().trustInThisJvm().useAsBase();
        server.recordCertification("+86 13900139000", false);
        games = MiniGameServer.start().useAsBase();
        // g1's start data as the games' server answers it; an H5 game's names its index page.
        String start = "{\"privacy\":{\"id\":3,\"status\":1,\"name\":\"G1 terms\"},\"scopes\":[{\"scope\":\"scope.userInfo\",\"reason\":\""
                + REASON + "\"}]" + (h5 ? ",\"miniapp\":{\"id\":\"g1\",\"name\":\"Game One\"},\"h5LaunchData\":{\"indexUrl\":\"https://127.0.0.1/g1/index.html\"}}" : "}");
        games.publish("g1", JsonParser.parseString(start).getAsJsonObject());
        HostCalls home = HostCalls.start();
        home.signIn(server, "13900139000", 1);
        if (h5) {
            // lite.play cannot start an H5 game: GameLaunchManager.startGame's H5 branch compares the
            // game type with a hidden name. As a launch does, the home sets up the game SDK with the
            // app's config, runs that branch's start with g1's start data, then keeps g1's scopes.
            Field field = MainActivity.class.getDeclaredField("bridge");
            field.setAccessible(true);
            NativeBridge bridge = (NativeBridge) field.get(home.activity);
            ConfigConstants.start(home.activity, bridge, ((ResolvedSdkConfig) LaunchSupport.INSTANCE.resolveSdkConfig(home.activity, bridge)).config());
            assertEquals(true, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new LaunchGameCoroutine(TapJson.json.fromJson(start,
                    RuntimeStartV2Response.class), home.activity, "g1", new TapMiniAppInfo("g1", null, "release", null, new ExtParams(), null), null)));
            BuildersKt.launch(AfterGameLaunchedUtil.INSTANCE.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> AfterGameLaunchedUtil.INSTANCE.syncMiniAppPermissions(home.activity, "g1", continuation));
        } else {
            server.publishGame("g1", "Game One", GamePlayTest.zip("game.js", "console.log('g1')", "game.json", "{}"));
            JSONObject attempt = new JSONObject(home.call("lite.launchAttempt", "{\"gameId\":\"g1\"}", 4));
            assertEquals("null", home.call("lite.play", "{\"gameId\":\"g1\",\"gameSessionId\":\"" + attempt.getString("gameSessionId")
                    + "\",\"request\":\"r1\",\"generation\":1,\"entryPoint\":\"home\",\"launchAttemptId\":\""
                    + attempt.getString("launchAttemptId") + "\"}", 5));
        }
        // The player's profile as the account service keeps it.
        games.setProfile(ObtainAuthorization.INSTANCE.getOAuthKey().getAuthKeyId(), "Ann", "https://127.0.0.1/ann.png");
        server.trustInThisJvm();
        Intent container = shadowOf(home.activity).getNextStartedActivity();
        // The home's launch keeps the scopes g1 declares (synced from the games' server) in the app's
        // permission databases; the game's process then starts without the home's handles to them.
        for (long end = System.currentTimeMillis() + 10000; !declared() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        process = h5 ? ":h5_game" : ":instant_game";
        GameProcess.start(process);
        if (h5) {
            H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, container).setup().get();
            WebView view = ((GameWebViewImpl) game.getWebView()).host;
            GameWebViewInterface api = (GameWebViewInterface) shadowOf(view).getJavascriptInterface("H5GameAPI");
            return new Game(game, (handle, method, args) -> api.onJsCall(handle.intValue(), method, args),
                    () -> Collections.singletonList(String.valueOf(shadowOf(view).getLastEvaluatedJavascript())));
        }
        GameEngineStandIn.clear();
        InstantGameActivity game = Robolectric.buildActivity(InstantGameActivity.class, container).setup().get();
        for (long end = System.currentTimeMillis() + 30000; !GameEngineStandIn.receivedCalls().toString().contains("runScript")
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The engine's call of the game's bound objects (GameEngineStandIn's customCommandSync).
        return new Game(game, (handle, method, args) -> {
            Bundle bundle = new Bundle();
            bundle.putLong("handle", handle);
            bundle.putString("method", method);
            bundle.putString("args", args);
            return String.valueOf(CustomCommand.invokeSyncCustomCommandListener(method, bundle));
        }, GameEngineStandIn::receivedCalls);
    }

    private static boolean declared() throws InterruptedException {
        Function0<ScopeDao> dao = DatabaseHolder.scopeDb;
        ScopeDbInfo row = dao == null ? null : (ScopeDbInfo) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> dao.invoke().scopeInfo("scope.userInfo", continuation));
        return row != null && row.getStatus() == 0 && REASON.equals(row.getReason());
    }

    private static View find(View view, String type) {
        if (view.getClass().getSimpleName().equals(type)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * g1 makes its user-info button and the player taps it, then answers the prompt (allows it or
     * not); then g1 asks for the player's info: the prompt's message and getUserInfo's answer.
     */
    private String[] askUserInfo(boolean h5, boolean allow) throws Exception {
        Game game = play(h5);
        long button = Long.parseLong(game.call.invoke(2L, "#CREATE", "[\"UserInfoButton\"]"));
        game.call.invoke(button, "#SETDATA", "[{\"type\":\"text\",\"text\":\"me\",\"style\":{\"left\":0,\"top\":0,\"width\":200,\"height\":40}}]");
        game.call.invoke(button, "onTap", "[\"$91\"]");
        View view = null;
        for (long end = System.currentTimeMillis() + 10000; view == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            view = find(game.activity.getWindow().getDecorView(), "UserInfoButtonView");
        }
        ShadowAlertDialog.reset();
        view.performClick();
        AlertDialog dialog = null;
        for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("no prompt in the game's process", dialog);
        String prompt = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(allow ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        game.answer("91");
        game.call.invoke(Long.parseLong(game.call.invoke(2L, "#CREATE", "[\"WxUserInformation\"]")), "getUserInfo", "[{\"complete\":\"$92\"}]");
        return new String[] {prompt, game.answer("92")};
    }

    private static void assertProfile(String[] asked) {
        assertEquals("申请" + REASON, asked[0]);
        assertTrue(asked[1], asked[1].contains("getUserInfo:ok") && asked[1].contains("\"nickName\":\"Ann\"") && asked[1].contains("ann.png"));
    }

    private static void assertRefused(String[] asked) {
        assertEquals("申请" + REASON, asked[0]);
        assertTrue(asked[1], asked[1].contains("\"errno\":103") && !asked[1].contains("Ann"));
    }

    @Test
    public void anH5GamesUserInfoPromptNamesItsReasonAndAllowedGivesTheProfile() throws Exception {
        assertProfile(askUserInfo(true, true));
    }

    @Test
    public void anH5GamesUserInfoDeniedIsRefused() throws Exception {
        assertRefused(askUserInfo(true, false));
    }

    @Test
    public void anInstantGamesUserInfoPromptNamesItsReasonAndAllowedGivesTheProfile() throws Exception {
        assertProfile(askUserInfo(false, true));
    }

    @Test
    public void anInstantGamesUserInfoDeniedIsRefused() throws Exception {
        assertRefused(askUserInfo(false, false));
    }
}
