package com.taptap.scegame.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.dradabex.urho3d.EngineStandIn;
import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy;
import com.taptap.lite.game.PackedGameNatives;
import com.taptap.scegame.container.task.SCEDradaBexMainService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.SceGameLauncher;
import unnamed.StartupTaskRunner2;

/** The launcher starts an SCE game: the container activity of a free process slot runs the engine with the game's command line. */
@RunWith(RobolectricTestRunner.class)
public class SCEDradaBexLaunchTest {
    @Test
    public void launcherIntentStartsTheEngineWithTheLaunchParams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
        PackedGameNatives.bind(app);
        EngineStandIn.clear();
        // The launcher's one-time SDK setup (key-value store, host ports) that precedes a game launch.
        new StartupTaskRunner2(app, 3).invoke();
        new StartupTaskRunner2(app, 4).invoke();
        SCEGameControllerProxy.INSTANCE.init(SceGameLauncher.INSTANCE);
        // The game process binds the main process's slot service.
        Intent service = new Intent(app, SCEDradaBexMainService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, SCEDradaBexMainService.class),
                Robolectric.setupService(SCEDradaBexMainService.class).onBind(service));

        Bundle params = new Bundle();
        params.putBoolean("is_dradabex_game", true);
        params.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-7\"}");
        params.putString("gameName", "Seven");
        assertTrue(SCEGameControllerProxy.INSTANCE.startSCEGame(app, "sce-7", params));
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SCEDradaBexActivity.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(SCEDradaBexActivity.class, intent).setup();
        String main = EngineStandIn.await("main", 10000);
        assertNotNull(EngineStandIn.received().toString(), main);
        assertTrue(main, main.contains("-game_url=http://127.0.0.1:1/g/sce-7"));

        // A second game goes to the other process slot's activity.
        Bundle other = new Bundle();
        other.putBoolean("is_dradabex_game", true);
        other.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-8\"}");
        assertTrue(SCEGameControllerProxy.INSTANCE.startSCEGame(app, "sce-8", other));
        assertEquals(SCEDradaBexActivity1.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
