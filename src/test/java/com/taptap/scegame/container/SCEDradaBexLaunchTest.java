/*
 * Checks that launching an SCE game opens the first slot's container activity and that the engine
 * it runs receives the game_url from the launch params as a "-game_url=" argument. A second game,
 * launched while the first still runs, resolves to the other slot's activity class. The other
 * tests cover three more cases: launch params whose game_url is a nested object, given to the
 * running activity, must show the error view; a null-valued param must still let the engine start;
 * and a clipboard change made after the game is up must reach the engine. Each test depends on
 * tearDown closing every launched game and the main service.
 */
package com.taptap.scegame.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;

import com.dradabex.urho3d.EngineStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The launcher starts an SCE game: the container activity of a free process slot runs the engine with the game's command line. */
@RunWith(RobolectricTestRunner.class)
public class SCEDradaBexLaunchTest {
    @After
    public void tearDown() {
        // Closing every launched game and the main slot service here keeps one test's engine
        // threads and bound services from carrying into the next test.
        SceGames.finishAll();
    }

    @Test
    public void launcherIntentStartsTheEngineWithTheLaunchParams() throws Exception {
        Bundle params = new Bundle();
        params.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-7\"}");
        params.putString("gameName", "Seven");
        // launch runs the launcher's setup, fails if the launcher refuses the app id, and builds
        // whichever activity class the started intent names; with all slots free that is the base
        // SCEDradaBexActivity.
        SCEDradaBexActivity activity = SceGames.launch("sce-7", params);
        assertEquals(SCEDradaBexActivity.class, activity.getClass());
        // awaitEngine polls up to 500 times at 20 ms intervals, about ten seconds, idling the main
        // looper each round, and returns the first received entry that starts with "main", here
        // the engine's command line.
        String main = SceGames.awaitEngine("main");
        assertTrue(main, main.contains("-game_url=http://127.0.0.1:1/g/sce-7"));

        // A second game goes to the other process slot's activity.
        Bundle other = new Bundle();
        other.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-8\"}");
        // Only the intent is built for the second game, not its activity, while the first game
        // still holds its slot, so the launcher has to name the second slot's class.
        assertEquals(SCEDradaBexActivity1.class.getName(),
                SceGames.launchIntent("sce-8", other).getComponent().getClassName());
    }

    @Test
    public void launchParamsTheRunningEngineCannotReadShowTheStartError() throws Exception {
        Bundle params = new Bundle();
        params.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-10\"}");
        SCEDradaBexActivity activity = SceGames.launch("sce-10", params);
        SceGames.awaitEngine("main");
        // The next game comes to this activity while its engine runs (as onNewIntent loads it), with
        // launch params that are no map of strings: the engine cannot take them.
        activity.getIntent().putExtra("sce_launch_params", "{\"game_url\":{\"path\":\"/g/sce-11\"}}");
        activity.launchGame(false);
        // Runs the main looper's queued work so the failed start can reach the error view before
        // its visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.getLayoutHolder().errorView.getView().getVisibility());
    }

    @Test
    public void aLaunchParamWithoutValueStillStartsTheEngine() throws Exception {
        Bundle params = new Bundle();
        // The JSON null for channel must not stop the engine; the test requires only the game_url
        // argument.
        params.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-7\",\"channel\":null}");
        SceGames.launch("sce-7", params);
        String main = SceGames.awaitEngine("main");
        assertTrue(main, main.contains("-game_url=http://127.0.0.1:1/g/sce-7"));
    }

    @Test
    public void theEngineHearsOfEachClipboardChangeWhileTheGameRuns() throws Exception {
        Bundle params = new Bundle();
        params.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-9\"}");
        SCEDradaBexActivity activity = SceGames.launch("sce-9", params);
        SceGames.awaitEngine("main");
        // The engine must have received no clipboardChanged entry before the clip is set, so the
        // entry awaited below can only come from that setPrimaryClip call.
        assertTrue(EngineStandIn.received().toString(), !EngineStandIn.received().contains("clipboardChanged"));
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("code", "A1B2"));
        assertEquals("clipboardChanged", SceGames.awaitEngine("clipboardChanged"));
    }
}
