package com.taptap.scegame.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Vibrator;

import com.taptap.instantgame.net.GameEngineNetKit;
import com.taptap.instantgame.net.handler.IObtainAuthorization;
import com.taptap.lite.stubserver.MiniGameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.CrossObjectRegistry;
import unnamed.LaunchStatus;

/**
 * The running game's scripts call the host through the container (the engine stand-in plays the
 * calls) with the bridge objects the app lists: the SDK starts, an achievement unlocks on the server
 * and its result goes back to the engine, the device vibrates, a score submit and the friend list
 * are answered (this app offers neither), a login without a signed-in player is refused, an
 * analytics event is stored, and the engine's bootstrap completes the launch.
 */
@RunWith(RobolectricTestRunner.class)
public class SCEBridgeCallsTest {
    private MiniGameServer server;

    @Before
    public void setUp() throws Exception {
        server = MiniGameServer.start().useAsBase();
        // The signed-in player's credentials, as the host hands them to the net kit.
        GameEngineNetKit.INSTANCE.init(new IObtainAuthorization() {
            public String getAuthKeyId() { return "kid-1"; }
            public String getAuthMacKey() { return "mac-1"; }
            public String getAuthXUA() { return "V=1"; }
            public String getInstantGameVersion() { return "1.0"; }
            public String getSignSecretKey() { return "secret"; }
        }, false, 0, () -> false, null, null);
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The bridge objects the scripts create by name: the app's API list, as the container's start fills it
        // once per process.
        CrossObjectRegistry.fill();
    }

    @After
    public void tearDown() {
        server.stop();
        SceGames.finishAll();
    }

    @Test
    public void scriptsReachAchievementsVibrationAndBootstrap() throws Exception {
        Bundle params = new Bundle();
        params.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-9\"}");
        params.putString("tap_app_id", "1001");
        SCEDradaBexActivity activity = SceGames.launch("sce-9", params,
                "initSDK\tclient-1",
                "registerAchievementListener",
                "unlockAchievement\tfirst-blood",
                "vibrateShort\theavy",
                "submitScores\t[{\"leaderboardId\":\"weekly\",\"score\":90}]\t21",
                "loginSDK",
                "relationGetFriendList\t\t20\t31",
                "tapDBLogEvent\tlevel_up\t{\"level\":3}\t41",
                "onBootstrapComplete\t0\t");

        String unlocked = SceGames.awaitEngine("achievementResult");
        assertTrue(unlocked, unlocked.contains("first-blood"));
        // This app lists the leaderboard among the APIs it does not offer: the engine's submit is answered.
        SceGames.awaitEngine("leaderboardResult 21 ");
        // No player is signed in here: the login is refused and no user info goes to the game.
        String login = SceGames.awaitEngine("loginResult");
        assertTrue(login, !login.startsWith("loginResult 0") && login.endsWith("  "));
        // This app lists friends among the APIs it does not offer: the refusal (errno 100) fails back to the engine.
        assertTrue(SceGames.awaitEngine("relationResult 31").startsWith(
                "relationResult 31 0 100 getFriendList:fail lite_unsupported:relation"));
        // The game's event is stored by the main process's TapDB service.
        assertEquals("tapDBResult 41 0 logEvent:ok", SceGames.awaitEngine("tapDBResult 41"));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(Shadows.shadowOf(vibrator).getMilliseconds() > 0);
        assertEquals(LaunchStatus.SUCCESS, activity.launchStateHolder.status);
    }
}
