package com.taptap.instantgame.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy;
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ControllerDelegates;
import unnamed.GameInfoDelegate;
import unnamed.ErrorFactory;
import unnamed.InstantGamePerformanceStatistics;
import unnamed.LazyValueFactory;
import unnamed.StartupTaskRunner2;

/** The instant-game container as the launcher starts it, and its launch report. */
@RunWith(RobolectricTestRunner.class)
public class InstantGameActivityTest {

    @Test
    public void launcherStartsTheContainerWhoseLaunchReportClaimsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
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

        InstantGameActivity activity = Robolectric.buildActivity(InstantGameActivity.class, intent).setup().get();
        GameInfoDelegate info = ErrorFactory.gameInfoOf(activity);
        assertEquals("ig01", info.getAppId());
        assertEquals("instant", info.getGameType());
        assertTrue(info.isDevelop());

        // The game's reportScene(7): the first report of a session claims it for this activity.
        PerformanceStatisticsProxy.INSTANCE.reportGameLaunch(activity, LaunchOption.GAME_INTERACTIVE, 5L);
        assertEquals(activity.instanceKey,
                InstantGamePerformanceStatistics.getKeyValueStore().getString("sess-ig01", ""));
    }
}
