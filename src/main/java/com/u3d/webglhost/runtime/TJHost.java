/*
 * Static entry point that sets up logging, the application context and dynamic native-library
 * settings, and then creates, restarts or destroys the single TJGameHandle. Fresh creation goes
 * through startGameHandle. Restarting goes through restartGameHandle, which stops the current game
 * before reconfiguring the same instance. The waiting mode polls until the handle is destroyed.
 * gameHandleActive records whether a handle has been handed out and not yet destroyed, and it is
 * what the waiting mode checks. Most entries call initContext first, so the shared application
 * context and a logging default exist before anything else runs.
 */
package com.u3d.webglhost.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.u3d.webglhost.StringBuilderHelper;
import com.u3d.webglhost.dynamicres.DynamicResManager;
import com.u3d.webglhost.dynamicres.TJDynamicConfig;
import com.u3d.webglhost.dynamicres.TJNativeLibraryLoader;
import com.u3d.webglhost.dynamicres.shared.OnLoadSharedLibraryListener;
import com.u3d.webglhost.log.LogPrinter;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.runtime.listener.OnReportPerformanceListener;
import com.u3d.webglhost.runtime.listener.OnTJCreateHandleListener;
import com.u3d.webglhost.runtime.listener.OnTJHandleListener;
import com.u3d.webglhost.util.AppContextHolder;
import com.u3d.webglhost.version.VersionInfo;

public class TJHost {
    /**
     * Set true after start or restart completes initHost, and set false only by the
     * destroyGameHandle methods.
     */
    private static boolean gameHandleActive = false;

    public static String getCommitId() {
        return "ee70970";
    }

    public static String getVersionName() {
        return "0.3.15";
    }

    public static int getVersionCode() {
        return 315;
    }

    /**
     * Returns null without touching any state when either argument is missing.
     */
    public static TJGameHandle createGameHandle(Context context, Activity activity, Bundle bundle) {
        if (context == null || activity == null) {
            return null;
        }
        return startGameHandle(context, activity, bundle, null);
    }

    public static TJGameHandle createGameHandleWithReport(Context context, Activity activity, Bundle bundle, OnReportPerformanceListener onReportPerformanceListener) {
        // Expects a non-null context and activity; unlike the three-argument form it does not
        // check them.
        return startGameHandle(context, activity, bundle, onReportPerformanceListener);
    }

    private static TJGameHandle startGameHandle(Context context, Activity activity, Bundle bundle, OnReportPerformanceListener onReportPerformanceListener) {
        // Runs before the logging calls below so that ULog is at least disabled when nobody has
        // initialized it.
        initContext(context);
        ULog.info("Host_Runtime", StringBuilderHelper.create("Tuanjie Host git commit id: ").append(VersionInfo.getCommitId()).toString());
        ULog.info("Host_Runtime", "Tuanjie Host build type: " + "release");
        TJGameHandle instance = TJGameHandle.getInstance();
        instance.setContext(context).setActivity(activity).setLaunchBundle(bundle).setPerformanceListener(onReportPerformanceListener).initHost();
        // Set only after initHost returns, so an exception thrown there leaves the flag unchanged.
        gameHandleActive = true;
        return instance;
    }

    /**
     * Only the first context to reach this sets the shared application context; later calls keep
     * it. An Application is wrapped in a ContextWrapper, and any other application context is
     * stored as returned.
     */
    private static void initContext(Context context) {
        if (!ULog.isInitialized()) {
            ULog.disable();
        }
        if (AppContextHolder.appContext != null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        AppContextHolder.appContext = applicationContext instanceof Application ? new ContextWrapper(applicationContext) : applicationContext;
    }

    public static void initLog(int level) {
        ULog.setLevel(level);
    }

    public static boolean isGameHandleActive() {
        return gameHandleActive;
    }

    public static void initDynamicLoading(Context context, TJDynamicConfig tJDynamicConfig) {
        initContext(context);
        DynamicResManager.applyConfig(tJDynamicConfig);
    }

    public static boolean isHostNativeLibraryLoaded(Context context) {
        initContext(context);
        return DynamicResManager.isEnabled();
    }

    public static boolean isHostNativeLibraryValid(Context context) {
        initContext(context);
        return DynamicResManager.isReady();
    }

    public static boolean installNativeLibraryPath(Context context, String path) {
        initContext(context);
        // A null or empty path returns false at once, without consulting DynamicResManager.
        if (path != null && !path.isEmpty()) {
            return DynamicResManager.isLibraryAvailable(context, path);
        }
        ULog.error("Host_Runtime", "native library path is empty");
        return false;
    }

    public static void injectNativeLibraryLoader(TJNativeLibraryLoader tJNativeLibraryLoader) {
        DynamicResManager.setNativeLoader(tJNativeLibraryLoader);
    }

    /**
     * Problems are reported through the listener rather than thrown, so with a null listener a
     * missing argument goes unnoticed. This path neither checks gameHandleActive nor stops a
     * running game.
     */
    public static void createGameHandle(Context context, Activity activity, Bundle bundle, OnTJCreateHandleListener onTJCreateHandleListener) {
        if (context == null) {
            if (onTJCreateHandleListener != null) {
                onTJCreateHandleListener.onFailure(new IllegalArgumentException("Required context"));
            }
        } else if (activity == null) {
            if (onTJCreateHandleListener != null) {
                onTJCreateHandleListener.onFailure(new IllegalArgumentException("Required activity"));
            }
        } else {
            TJGameHandle createGameHandle = startGameHandle(context, activity, bundle, null);
            if (onTJCreateHandleListener != null) {
                onTJCreateHandleListener.onSuccess(createGameHandle);
            }
        }
    }

    public static void createGameHandle(Activity activity, Bundle bundle, OnTJCreateHandleListener onTJCreateHandleListener) {
        createGameHandle(activity, bundle, false, onTJCreateHandleListener);
    }

    public static void createGameHandle(Activity activity, Bundle bundle, OnTJCreateHandleListener onTJCreateHandleListener, OnReportPerformanceListener onReportPerformanceListener) {
        createGameHandle(activity, bundle, false, onTJCreateHandleListener, onReportPerformanceListener);
    }

    public static void createGameHandle(Activity activity, Bundle bundle, boolean waitForDestroy, OnTJCreateHandleListener onTJCreateHandleListener) {
        createGameHandle(activity, bundle, waitForDestroy, onTJCreateHandleListener, null);
    }

    /**
     * waitForDestroy picks the mode. True waits for an existing handle to be destroyed before creating a new
     * one. False stops the current game and reuses the handle at once. The listener is called
     * synchronously, except in the waiting case, where the main thread calls it later.
     */
    public static void createGameHandle(Activity activity, Bundle bundle, boolean waitForDestroy, OnTJCreateHandleListener onTJCreateHandleListener, OnReportPerformanceListener onReportPerformanceListener) {
        if (activity == null) {
            if (onTJCreateHandleListener != null) {
                onTJCreateHandleListener.onFailure(new IllegalArgumentException("Required activity"));
            }
        } else if (waitForDestroy) {
            // Only the waiting mode looks at the flag. If no handle is active, it creates one
            // synchronously just like the non-waiting start.
            if (gameHandleActive) {
                if (!ULog.isInitialized()) {
                    ULog.disable();
                }
                ULog.warn("Host_Runtime", "TJGameHandle exists, waiting for destroyGameHandle to be called");
                createGameHandleWhenReady(activity, bundle, onTJCreateHandleListener, onReportPerformanceListener);
                return;
            }
            // The activity serves as both the context and the activity.
            TJGameHandle createGameHandleWithReport = startGameHandle(activity, activity, bundle, onReportPerformanceListener);
            if (onTJCreateHandleListener != null) {
                onTJCreateHandleListener.onSuccess(createGameHandleWithReport);
            }
        } else {
            TJGameHandle restartGameHandle = restartGameHandle(activity, bundle, onReportPerformanceListener);
            if (onTJCreateHandleListener != null) {
                onTJCreateHandleListener.onSuccess(restartGameHandle);
            }
        }
    }

    public static TJGameHandle createGameHandle(Activity activity, Bundle bundle, OnReportPerformanceListener onReportPerformanceListener) {
        if (activity == null) {
            return null;
        }
        // Always restarts, so a game already running in the singleton is stopped first.
        return restartGameHandle(activity, bundle, onReportPerformanceListener);
    }

    public static TJGameHandle createGameHandle(Activity activity, Bundle bundle) {
        if (activity == null) {
            return null;
        }
        return restartGameHandle(activity, bundle, null);
    }

    private static TJGameHandle restartGameHandle(Activity activity, Bundle bundle, OnReportPerformanceListener onReportPerformanceListener) {
        initContext(activity);
        ULog.info("Host_Runtime", StringBuilderHelper.create("Tuanjie Host git commit id: ").append(VersionInfo.getCommitId()).toString());
        ULog.info("Host_Runtime", "Tuanjie Host build type: " + "release");
        TJGameHandle instance = TJGameHandle.getInstance();
        // Stops the running game before the new launch bundle and activity are applied to the same
        // instance.
        instance.stopGame();
        instance.setContext(activity).setActivity(activity).setLaunchBundle(bundle).setPerformanceListener(onReportPerformanceListener).initHost();
        gameHandleActive = true;
        return instance;
    }

    // Polls on the main thread until the current handle is destroyed, giving up after 1.5 seconds
    private static void createGameHandleWhenReady(final Activity activity, final Bundle bundle, final OnTJCreateHandleListener onTJCreateHandleListener, final OnReportPerformanceListener onReportPerformanceListener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final long currentTimeMillis = System.currentTimeMillis();
        handler.post(new Runnable() {
            public void run() {
                // The first check runs as soon as the main thread handles the post. While the
                // handle stays active it is retried about every 100 ms, roughly 16 checks in all,
                // before the listener receives GAME_HANDLE_CREATE_ERROR.
                if (!TJHost.isGameHandleActive()) {
                    // Starts without stopGame and sets the active flag again.
                    TJGameHandle handle = TJHost.createGameHandleWithReport(activity, activity, bundle, onReportPerformanceListener);
                    if (onTJCreateHandleListener != null) {
                        onTJCreateHandleListener.onSuccess(handle);
                    }
                } else if (System.currentTimeMillis() - currentTimeMillis < 1500) {
                    handler.postDelayed(this, 100);
                } else if (onTJCreateHandleListener != null) {
                    onTJCreateHandleListener.onFailure(new TJException(HostError.GAME_HANDLE_CREATE_ERROR));
                }
            }
        });
    }

    @Deprecated
    public static TJGameHandle createGameHandle(Context context, Activity activity, Bundle bundle, OnTJHandleListener onTJHandleListener) {
        initContext(context);
        TJGameHandle instance = TJGameHandle.getInstance();
        instance.setContext(context).setActivity(activity).setLaunchBundle(bundle).initHost();
        onTJHandleListener.onSuccess();
        return instance;
    }

    public static void initLog(int level, LogPrinter logPrinter) {
        ULog.setLevelAndPrinter(level, logPrinter);
    }

    public static void prepare(Context context) {
        // The default listener only logs the outcome.
        prepare(context, new OnLoadSharedLibraryListener() {
            @Override
            public void onFailure(Throwable th) {
                ULog.error("Host_Runtime", "load shared library error", th);
            }

            @Override
            public void onSuccess(String path) {
                ULog.verbose("Host_Runtime", "load shared library success path=" + path);
            }
        });
    }

    /**
     * Only registers the listener with DynamicResManager; nothing here loads a library itself.
     */
    public static void prepare(Context context, OnLoadSharedLibraryListener onLoadSharedLibraryListener) {
        initContext(context);
        ULog.verbose("Host_Runtime", "invoke TJHost prepare");
        DynamicResManager.setLoadListener(onLoadSharedLibraryListener);
    }

    public static void destroyGameHandle(Object tag) {
        // Compares tags by identity, not equals, so only the exact tag object of the current
        // handle destroys it. A null or different tag changes nothing.
        if (tag != null && tag == TJGameHandle.getInstance().getTag()) {
            TJGameHandle.destroyInstance();
            gameHandleActive = false;
        }
    }

    /**
     * Stops the game but keeps the handle and leaves gameHandleActive set.
     */
    public static void resetGameHandle(Object tag) {
        if (tag != null && tag == TJGameHandle.getInstance().getTag()) {
            TJGameHandle.getInstance().stopGame();
        }
    }

    /**
     * Destroys whatever handle exists, without any tag check.
     */
    public static void destroyGameHandle() {
        TJGameHandle.destroyInstance();
        gameHandleActive = false;
    }
}
