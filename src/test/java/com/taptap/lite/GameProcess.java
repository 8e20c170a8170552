package com.taptap.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.util.LruCache;

import com.taptap.game.launcher.process.MainProcessService;
import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBProcessClient;
import com.taptap.instantgame.capability.dependency.utils.AuthorizeUtil;
import com.taptap.instantgame.capability.statistics.tapdb.TapDBMainProcessService;
import com.taptap.instantgame.container.task.InstantGameMainService;
import com.taptap.instantgame.net.ClientHolder;
import com.taptap.instantgame.net.TapHttp;
import com.taptap.instantgame.net.TapTapKit;
import com.taptap.instantgame.net.handler.ObtainAuthorization;
import com.taptap.lite.game.LiteMainProcessService;
import com.taptap.lite.stubserver.TapDBServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import unnamed.ConfigConstants;
import unnamed.DatabaseHolder;
import unnamed.DialogHost;
import unnamed.HostPorts;
import unnamed.InstantGameContainer;
import unnamed.InstantGameProcessManager;
import unnamed.PageListenerRegistry;
import unnamed.SdkInitFlags;

/**
 * A game's own process as Android starts it, in the one test JVM: the static state that a home
 * launch left in this JVM (page listeners, host ports, the game SDK's net kit, its clients and
 * credential, the statistics client) is emptied, the main process's services are bound, and the
 * Application starts under the game's process name (":h5_game", ":instant_game", ...), with
 * DialogHost loaded anew under that name; end() loads it again under the home's.
 */
public final class GameProcess {
    private static ServiceController<TapDBMainProcessService> statistics;
    private static TapDBServer collector;

    private GameProcess() {
    }

    public static void start(String suffix) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindMainServices();
        Field registry = PageListenerManager.class.getDeclaredField("pageListenerClzList");
        registry.setAccessible(true);
        ((List<?>) registry.get(null)).clear();
        SdkInitFlags.pageListeners.done = false;
        PageListenerRegistry.registrationGuard.invoked = false;
        Field installed = HostPorts.class.getDeclaredField("installed");
        installed.setAccessible(true);
        installed.set(null, null);
        InstantGameContainer.initialized = false;
        ConfigConstants.networkSigningKey = null;
        ConfigConstants.networkInitialized = false;
        ConfigConstants.bridgeRef.set(null);
        ConfigConstants.configRef.set(null);
        ObtainAuthorization.INSTANCE.setOAuthKey(null);
        TapTapKit.INSTANCE.setCustomDomain(null);
        TapHttp.Companion.setConfigClient(null);
        Field clients = ClientHolder.class.getDeclaredField("clientApiCache");
        clients.setAccessible(true);
        ((LruCache<?, ?>) clients.get(null)).evictAll();
        forgetStatisticsClient();
        Field auth = AuthorizeUtil.class.getDeclaredField("authorizeDataCache");
        auth.setAccessible(true);
        auth.set(null, null);
        forgetDatabases();
        ShadowApplication.setProcessName(app.getPackageName() + suffix);
        try {
            // A new process loads DialogHost under its own name (robolectric.properties instruments it).
            ReflectionHelpers.callStaticMethod(DialogHost.class, "__staticInitializer__");
            app.onCreate();
        } finally {
            ShadowApplication.setProcessName(app.getPackageName());
        }
    }

    /** Forgets this JVM's handles to the app's permission databases, as a new process starts without them. */
    public static void forgetDatabases() {
        DatabaseHolder.initialized = false;
        DatabaseHolder.initLatch = null;
        DatabaseHolder.scopeDb = null;
        DatabaseHolder.privacyDb = null;
    }

    /**
     * The main process's slot, launcher, host and statistics services, as a game process binds
     * them. The statistics service sends to a collector on this machine; both last until end().
     */
    public static void bindMainServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        collector = TapDBServer.start().useAsBase();
        statistics = Robolectric.buildService(TapDBMainProcessService.class).create();
        for (Class<? extends Service> type : Arrays.asList(InstantGameMainService.class, MainProcessService.class, LiteMainProcessService.class, TapDBMainProcessService.class)) {
            Intent bind = new Intent(app, type);
            Service service = type == TapDBMainProcessService.class ? statistics.get() : Robolectric.setupService(type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        }
    }

    /**
     * The game's process ends with its test: the main process frees its slot, and the process's
     * statistics client goes with it. The statistics service and its collector end with the test
     * too, so that they send nothing later.
     */
    public static void end(String suffix) throws Exception {
        InstantGameProcessManager.INSTANCE.onProcessDestroyed(suffix);
        ReflectionHelpers.callStaticMethod(DialogHost.class, "__staticInitializer__");
        forgetStatisticsClient();
        if (statistics != null) {
            statistics.destroy();
            collector.stop();
            statistics = null;
        }
    }

    // The process's one statistics client keeps its binder to the service of the test it began in.
    private static void forgetStatisticsClient() throws Exception {
        Field tapdb = TapDBProcessClient.class.getDeclaredField("instance");
        tapdb.setAccessible(true);
        tapdb.set(null, null);
    }
}
