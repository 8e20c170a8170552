/*
 * Drives a full lite.play launch against a local TLS API server: the test records a certification,
 * publishes game g1 with rewarded-video settings, signs in, takes a launch attempt, and then
 * starts the container activity that lite.play asked for. The engine script makes the game call
 * initSDK, create ad 1, register its listener, load it, and call the legacy showRewardVideoAd.
 * After the load result arrives, the test shows the video. It then expects a close event with
 * isEnded true that ends with the listener's 51, followed by a successful legacy result.
 */
package com.taptap.scegame.container;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.taptap.lite.HostCalls;
import com.taptap.lite.stubserver.LiteApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SCE game that lite.play started shows its rewarded videos through the SDK bridge: the
 * engine's rewardedVideoAdCreate, Load and Show, and the legacy showRewardVideoAd, each end with
 * the reward's close reaching the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class SCERewardedVideoTest {
    /**
     * Captured when the test instance is built, so tearDown can put back the default factory that
     * the server's JVM-wide trust replaces.
     */
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
    private LiteApiServer server;

    @After
    public void tearDown() {
        SceGames.finishAll();
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        // server stays null if startTls threw before the assignment.
        if (server != null) server.stop();
    }

    @Test
    public void theEnginesRewardedVideosRewardAndClose() throws Exception {
        server = LiteApiServer.startTls().trustInThisJvm().useAsBase();
        server.recordCertification("+86 13900139000", false);
        server.publishSceGame("g1", "Game One", "{\"game_url\":\"http://127.0.0.1:1/g/g1\"}",
                new JSONObject("{\"enabled\":true,\"minaId\":7001,\"unitIds\":{\"landscape\":21,\"portrait\":22}}"));
        HostCalls calls = HostCalls.start();
        calls.signIn(server, "13900139000", 1);
        JSONObject attempt = new JSONObject(calls.call("lite.launchAttempt", "{\"gameId\":\"g1\"}", 4));
        // One host call per line with tab-separated fields; the script is set before prepare and
        // the launch so that the next engine to start plays it.
        SceGames.script("initSDK\tclient-1",
                "rewardedVideoAdCreate\t1\t1001",
                "rewardedVideoAdListener\t1\t0\ttrue\t51",
                "rewardedVideoAdLoad\t1\t2",
                "showRewardVideoAd\tu1\tcoin\t1\t1001");
        // lite.play, not SceGames.launchIntent, starts this game, so the launcher's one-time setup
        // and the main slot service binding have to be done here first.
        SceGames.prepare();
        calls.call("lite.play", "{\"gameId\":\"g1\",\"gameSessionId\":\"" + attempt.getString("gameSessionId")
                + "\",\"request\":\"r1\",\"generation\":1,\"entryPoint\":\"home\",\"launchAttemptId\":\""
                + attempt.getString("launchAttemptId") + "\"}", 5);
        // The container intent is the next activity that the host's activity started; start builds
        // the activity class it names.
        SCEDradaBexActivity game = SceGames.start(shadowOf(calls.activity).getNextStartedActivity());
        SceGames.awaitEngine("rewardedVideoAdLoadResult 1 2 ");
        // The game shows its video once the load is answered.
        game.rewardedVideoAdShow(1L);
        String closed = SceGames.awaitEngine("rewardedVideoAdEvent 1 0 ");
        assertTrue(closed, closed.contains("\"isEnded\":true") && closed.endsWith(" 51"));
        String legacy = SceGames.awaitEngine("jsonEvent show_reward_video_ad ");
        assertTrue(legacy, legacy.contains("\"result\":true"));
    }
}
