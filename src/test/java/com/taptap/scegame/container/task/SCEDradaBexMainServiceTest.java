package com.taptap.scegame.container.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.taptap.scegame.container.SCEDradaBexActivity;
import com.taptap.scegame.container.SceGames;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.CallbackProxy;
import unnamed.LaunchSession;
import unnamed.SceDradaBexManager;
import unnamed.SceServiceClient;
import unnamed.SlotState;

/**
 * The main process's slot service: a game process that comes up holds its slot over the binder
 * until it goes away; a start that never came up is given back by the clean-pending request.
 */
@RunWith(RobolectricTestRunner.class)
public class SCEDradaBexMainServiceTest {
    @After
    public void tearDown() {
        SceGames.finishAll();
    }

    private static LaunchSession slot(String processName) {
        return (LaunchSession) ((Map<?, ?>) SceDradaBexManager.slots).get(processName);
    }

    @Test
    public void gameProcessHoldsItsSlotAndAFailedStartIsCleaned() throws Exception {
        Bundle params = new Bundle();
        params.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-a\"}");
        SceGames.launch("sce-a", params);
        ShadowLooper.idleMainLooper();
        LaunchSession first = slot(":dradabex_sce_runtime");
        assertEquals(SlotState.RUNNING, first.state);
        assertEquals("sce-a", first.appId);

        // The second slot's game is started but never comes up: its process asks to clean the slot.
        Bundle other = new Bundle();
        other.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-b\"}");
        Intent started = SceGames.launchIntent("sce-b", other);
        LaunchSession second = slot(":dradabex_sce_runtime1");
        assertEquals(SlotState.PENDING, second.state);
        Intent clean = new Intent(RuntimeEnvironment.getApplication(), SCEDradaBexMainService.class)
                .setAction("com.taptap.scegame.container.CLEAN_PENDING_SLOT")
                .putExtra("processName", ":dradabex_sce_runtime1")
                .putExtra("appId", "sce-b")
                .putExtra("launchToken", started.getStringExtra("launchToken"));
        Robolectric.buildService(SCEDradaBexMainService.class, clean).create().startCommand(0, 1);
        assertEquals(SlotState.FREE, second.state);

        // The running game closes: its process gives the slot back.
        SceGames.finishAll();
        ShadowLooper.idleMainLooper();
        assertEquals(SlotState.FREE, first.state);
    }

    @Test
    public void launchStateWithoutFinishOverTheBinderKillsNoProcess() throws Exception {
        Bundle params = new Bundle();
        params.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-c\"}");
        SCEDradaBexActivity activity = SceGames.launch("sce-c", params);
        ShadowLooper.idleMainLooper();
        SceServiceClient client = activity.getSpClient();
        // The main process's side of the game's callback binder, as another process holds it.
        CallbackProxy proxy = new CallbackProxy();
        proxy.remote = client.callbackStub;
        proxy.onLaunchStateChanged(client.getProcessName(), "sce-c", false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Shadows.shadowOf(client.killThread.getLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
