package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * The application context of the process, stored once by the Application's onCreate.
 */
public final class AppContextHolder {

    public static volatile Context appContext;

    /**
     * Gives the launcher's mini-app cleaner (GameLaunchManager); GameEngineLauncherSDK sets it when
     * it is first loaded, so cleanup code outside the launcher reaches it by loading that class.
     */
    public static volatile kotlin.jvm.functions.Function0<Object> launcherProvider;

    /**
     * The home page's bridge that a launcher cache (GameCacheManager, made by GameLaunchController)
     * is held for; null in the process-wide holder. Typed as Object because the bridge's class
     * builds with the home page, after this one.
     */
    public final Object bridge;

    /**
     * The value of the mini-game net kit's header keyed by the package name (ConfigConstants.start,
     * ConfigAction kind 3). What it holds is not in the first commit, so none is made up: it stays
     * null and the header is left off.
     */
    public String signature;

    private AppContextHolder() {
        this(null);
    }

    public AppContextHolder(Object bridge) {
        this.bridge = bridge;
    }

    /** The holder of a context's game-net values (ConfigConstants.start). */
    public static AppContextHolder from(Context context) {
        return new AppContextHolder(null);
    }

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }
}
