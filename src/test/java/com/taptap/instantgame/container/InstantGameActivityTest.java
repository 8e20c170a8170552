package com.taptap.instantgame.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy;
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil;
import com.taptap.lite.GameProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import unnamed.ControllerDelegates;
import unnamed.GameInfoDelegate;
import unnamed.ErrorFactory;
import unnamed.InstantGameProcessManager;
import unnamed.InstantGamePerformanceStatistics;
import unnamed.LazyValueFactory;
import unnamed.StartupTaskRunner2;

/** The instant-game container as the launcher starts and stops it, and its launch report. */
@RunWith(RobolectricTestRunner.class)
public class InstantGameActivityTest {

    @Test
    public void launcherStartsTheContainerWhoseLaunchReportClaimsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The slots are the main process's, which outlives each test's containers: start from free slots.
        for (String slot : InstantGameProcessManager.processMap.keySet()) {
            InstantGameProcessManager.INSTANCE.onProcessDestroyed(slot);
        }
        // The launch's one-time setup: key-value store, statistics, host ports.
        new StartupTaskRunner2(app, 3).invoke();
        new LazyValueFactory(10).invoke();
        new StartupTaskRunner2(app, 4).invoke();
        // The host ports step also hands over the host environment.
        assertTrue(TapEnvUtil.INSTANCE.isInitialized());

        // The extras LaunchGameCoroutine's instant branch passes.
        Bundle extras = new Bundle();
        extras.putString("appId", "ig01");
        extras.putString("gameType", "instant");
        extras.putString("tap_app_id", "9001");
        extras.putString("session_id", "sess-ig01");
        extras.putString("startScene", "home");
        extras.putString("gameName", "Demo");
        extras.putBoolean("is_develop", true);
        assertTrue(ControllerDelegates.instantGame.startInstantGame(app, "ig01", extras));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InstantGameActivity.class.getName(), intent.getComponent().getClassName());

        // The game process binds the main process's services and reports its game to the slot service.
        GameProcess.bindMainServices();
        ActivityController<InstantGameActivity> controller = Robolectric.buildActivity(InstantGameActivity.class, intent);
        InstantGameActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ControllerDelegates.instantGame.isInstantGameRunning());
        GameInfoDelegate info = ErrorFactory.gameInfoOf(activity);
        assertEquals("ig01", info.getAppId());
        assertEquals("instant", info.getGameType());
        assertTrue(info.isDevelop());

        // The game's reportScene(7): the first report of a session claims it for this activity.
        PerformanceStatisticsProxy.INSTANCE.reportGameLaunch(activity, LaunchOption.GAME_INTERACTIVE, 5L);
        assertEquals(activity.instanceKey,
                InstantGamePerformanceStatistics.getKeyValueStore().getString("sess-ig01", ""));

        // Back on the task's root, no fragment taking it and no guide due (nothing played yet): the
        // game is left, its process kept.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        // The launcher stops the game (as a delete does): its slot finishes the container, and the
        // process ends once the activity is gone.
        ControllerDelegates.instantGame.stopInstantGame(app, "ig01");
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The process's death frees its slot (ClientDeathRecipient) for the next test.
        GameProcess.end(":instant_game");
    }
}
