package com.taptap.scegame.container;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.dradabex.urho3d.EngineStandIn;
import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy;
import com.taptap.instantgame.capability.statistics.tapdb.TapDBMainProcessService;
import com.taptap.lite.game.PackedGameNatives;
import com.taptap.lite.stubserver.TapDBServer;
import com.taptap.scegame.container.task.SCEDradaBexMainService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DradaBexEngineState;
import unnamed.LaunchSession;
import unnamed.LazyValueFactory;
import unnamed.SceDradaBexManager;
import unnamed.SceGameLauncher;
import unnamed.StartupTaskRunner2;

/** Starts an SCE game as the launcher does, the engine stand-in playing the given script lines. */
public final class SceGames {
    private static final List<ActivityController<?>> running = new ArrayList<>();
    private static ServiceController<SCEDradaBexMainService> mainService;
    private static TapDBServer tapDB;

    private SceGames() {
    }

    /** The intent the launcher starts for appId, after the launcher's one-time setup. */
    public static Intent launchIntent(String appId, Bundle params) {
        prepare();
        params.putBoolean("is_dradabex_game", true);
        if (!SCEGameControllerProxy.INSTANCE.startSCEGame(RuntimeEnvironment.getApplication(), appId, params)) {
            throw new AssertionError("launcher refused " + appId);
        }
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The launcher's one-time setup before a game launch, and the main process's services the games bind. */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
        PackedGameNatives.bind(app);
        EngineStandIn.clear();
        // The launcher's one-time SDK setup (key-value store, performance, host and system ports) that precedes a game launch.
        new StartupTaskRunner2(app, 3).invoke();
        new LazyValueFactory(10).invoke();
        new StartupTaskRunner2(app, 4).invoke();
        new StartupTaskRunner2(app, 5).invoke();
        SCEGameControllerProxy.INSTANCE.init(SceGameLauncher.INSTANCE);
        // The game processes bind the main process's one slot service.
        Intent service = new Intent(app, SCEDradaBexMainService.class);
        if (mainService == null) {
            mainService = Robolectric.buildService(SCEDradaBexMainService.class, service).create();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                    new ComponentName(app, SCEDradaBexMainService.class), mainService.get().onBind(service));
            // The games' analytics go to the main process's TapDB service, which sends to a collector on this machine.
            try {
                tapDB = TapDBServer.start().useAsBase();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            Intent statistics = new Intent().setClassName(app, TapDBMainProcessService.class.getName());
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(statistics,
                    new ComponentName(app, TapDBMainProcessService.class),
                    Robolectric.setupService(TapDBMainProcessService.class).onBind(statistics));
        }
    }

    /** Launches appId with the engine playing script (one host call a line, tab-separated). */
    public static SCEDradaBexActivity launch(String appId, Bundle params, String... script) throws Exception {
        script(script);
        return start(launchIntent(appId, params));
    }

    /** The script the engine of the next game plays (one host call a line, tab-separated). */
    public static void script(String... script) throws IOException {
        File file = File.createTempFile("engine", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(script));
        System.setProperty("dradabex.engine.script", file.getPath());
        // The slots are the main process's, which outlives each test's activities: start from free slots.
        for (Object slot : ((Map<?, ?>) SceDradaBexManager.slots).values()) {
            ((LaunchSession) slot).reset();
        }
        // Each slot is a game process of its own, in which the engine has not run yet.
        DradaBexEngineState.setLaunched(false);
    }

    /** Runs the game container the launcher started with intent. */
    public static SCEDradaBexActivity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends SCEDradaBexActivity> type =
                (Class<? extends SCEDradaBexActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends SCEDradaBexActivity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        return controller.get();
    }

    /** Closes the games launched (each game process holds one engine thread). */
    public static void finishAll() {
        for (ActivityController<?> controller : running) {
            controller.pause().stop().destroy();
        }
        running.clear();
        // The games' unbinds (TapDB's once its service stopped the game) answer on the main thread, while the
        // services they bound still stand.
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 250 && !Shadows.shadowOf(app).getBoundServiceConnections().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (mainService != null) {
            mainService.destroy();
            mainService = null;
            tapDB.stop();
        }
        System.clearProperty("dradabex.engine.script");
    }

    /** The first thing the engine received that starts with prefix, running the main thread meanwhile. */
    public static String awaitEngine(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (String entry : EngineStandIn.received()) {
                if (entry.startsWith(prefix)) {
                    return entry;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("engine received no " + prefix + ": " + EngineStandIn.received());
    }
}
