/*
 * Drives one embedded game host view, held in a process-wide singleton, through its lifecycle and
 * wires up its in-game menus and debug panels. Callers supply a context and activity, optionally a
 * launch bundle, then call initHost to build the Host, setGameStartOptions to read per-game
 * settings and subscribe to the host event buses, and finally start, which configures the Host and
 * asks moveToState to begin. play, pause and stop also go through moveToState, which sets a
 * transitional state and calls the Host. The Host reports each result later as a
 * GameHandleCallback event, and handleGameCallback then settles currentState and notifies the
 * stored listener. Static *Action methods let the click-listener classes reach the private panel
 * handlers.
 */
package com.u3d.webglhost.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taptap.lite.game.PackedGameNatives;
import com.u3d.webglhost.EnvConfig;
import com.u3d.webglhost.Host;
import com.u3d.webglhost.HostManager;
import com.u3d.webglhost.R;
import com.u3d.webglhost.StringBuilderHelper;
import com.u3d.webglhost.bus.EventBusFactory;
import com.u3d.webglhost.bus.Observer;
import com.u3d.webglhost.customCommand.CustomCommand;
import com.u3d.webglhost.filesystem.StoragePaths;
import com.u3d.webglhost.inspector.InspectorOptions;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.profiler.performanceReporter.PerformanceReporter;
import com.u3d.webglhost.runtime.console.JsConsoleHelper;
import com.u3d.webglhost.runtime.event.GameHandleCallback;
import com.u3d.webglhost.runtime.event.HostScopeBus;
import com.u3d.webglhost.runtime.event.HostState;
import com.u3d.webglhost.runtime.listener.OnFirstFrameRenderedListener;
import com.u3d.webglhost.runtime.listener.OnReportPerformanceListener;
import com.u3d.webglhost.runtime.listener.OnTJGameDownloadListener;
import com.u3d.webglhost.runtime.listener.OnTJHandleListener;
import com.u3d.webglhost.runtime.privacy.PrivacyChecker;
import com.u3d.webglhost.script.GamePackageManager;
import com.u3d.webglhost.screen.ScreenUtil;
import com.u3d.webglhost.script.GameInfo;
import com.u3d.webglhost.util.AppContextHolder;
import com.u3d.webglhost.util.BuildInfo;
import com.u3d.webglhost.util.FileIoUtil;
import com.u3d.webglhost.util.OrientationUtil;
import com.u3d.webglhost.util.StringUtil;
import com.u3d.webglhost.version.VersionInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.chromium.net.CronetEngine;
import org.chromium.net.impl.CronetLibraryLoaderHook;

import unnamed.ButtonClickListener;
import androidx.core.content.FileProvider;
import unnamed.GameViewClickListener;
import androidx.lifecycle.LifecycleOwner;
import unnamed.ToggleClickListener;

public final class TJGameHandle {
    /**
     * Fixed to true in the static block, so every `!assertionsOff && ...` check in this class
     * evaluates to false and never throws.
     */
    private static final boolean assertionsOff;
    /**
     * Volatile so that the double-checked locking in getInstance and destroyInstance sees a fully
     * built instance from any thread.
     */
    private static volatile TJGameHandle sInstance;
    /**
     * The one observer subscribed to the "GameHandleCallback" event. It is static, so it outlives
     * any one game; setGameStartOptions replaces it and unregisterGameCallback removes it.
     */
    private static Observer<GameHandleCallback> gameHandleObserver;
    private String httpCachePath;
    /**
     * Records that host.initVConsole has already run for the current game, so setVConsoleEnabled
     * initialises vConsole at most once until resetState or setGameStartOptions clears the flag.
     */
    private boolean vConsoleInitialized;
    /**
     * Weak references keep the singleton from holding the context or activity alive; every use
     * checks get() for null first.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    /**
     * Built by setPerformanceListener and handed to the host in start. resetState does not clear
     * it, so it carries over to the next game.
     */
    private PerformanceReporter performanceReportAgent;
    /**
     * Starts as UNAVAILABLE, and the constructor moves it straight to WAITING. Transitional values
     * (STARTING, PAUSING, RESUMING) are set by moveToState and resolved by handleGameCallback.
     */
    private HostState currentState;
    private Object tag;
    /**
     * Re-entrancy guard. While true, moveToState drops any new request, so a nested transition
     * triggered from inside a host call cannot interleave with the one in progress.
     */
    private boolean isProcessingEvent;
    /**
     * Weak references to the overlay views, captured in setupViews and shown or hidden by the
     * set*Visibility helpers.
     */
    private WeakReference<View> maskView;
    private WeakReference<View> menuMoreView;
    private WeakReference<View> menuDebugView;
    /**
     * Cached status bar height in pixels, used as the navigation bar top margin and the debug
     * profiler inset. Zero means it has not been measured yet.
     */
    private int statusBarHeight;
    private Host host;
    private Bundle gameStartOptions;
    private Bundle launchBundle;
    private String gameUrl;
    private String gameId;
    private String versionId;
    private String gameEntryJs;
    /**
     * Game API level copied into gameInfo in start. Defaults to 100 both here in resetState and in
     * setGameStartOptions.
     */
    private int apiVersion;
    /**
     * Shared by the menu toggle (toggleCpuProfiler) and the public
     * startCPUProfiler/stopCPUProfiler methods, so either path sees whether a profile is currently
     * recording.
     */
    private boolean cpuProfilerRunning;
    private boolean enableDebugger;
    private boolean enableVConsole;
    private boolean enableTJApiDebug;
    private boolean enablePerformanceMonitoring;
    private boolean enableCpuProfiler;
    private boolean enableMemoryProfiler;
    private boolean enableCSharpDebugger;
    private boolean enableReportMemory;
    private boolean enableReportCpu;
    private boolean enableReportFps;
    private boolean enableReportDrawcall;
    private boolean enableReportTrigonometric;
    private boolean enableReportVertex;
    private boolean enableReportNetworkDetails;
    private boolean enableDomainWhitelist;
    private boolean enableTransparentMode;
    private boolean enableMuteAllAudio;
    /**
     * Null means the pixel ratio is not overridden. setGameStartOptions maps a missing or negative
     * option to null, and start only calls HostManager.SetPixelRatio when it is set.
     */
    private Float pixelRatio;
    private InspectorOptions inspectorOptions;
    private String coverviewPath;
    /**
     * Network request timeout in milliseconds passed to the host in start. The default of 60000 is
     * restored by resetState and used when the option is missing.
     */
    private long networkTimeoutMs;
    private String builtinScriptsPath;
    private DomainWhitelistCollection domainWhitelists;
    private boolean enableGameV8Cache;
    private boolean enableGameScriptCache;
    private int screenOrientation;
    private boolean enableV8LazyCompile;
    private boolean showMenuLayout;
    private boolean showLoadingLayout;
    /**
     * When greater than zero, pauseHost calls pauseDelayed with this many milliseconds instead of
     * pausing right away. It comes from the launch bundle via applyBundleSettings.
     */
    private long pauseDelayMillis;
    private CustomCommand customCommand;
    /**
     * Reporting interval in milliseconds for performance metrics. Defaults to 5000.0 and is passed
     * both to the PerformanceReporter and to the host in start.
     */
    private Double reportPerformanceIntervalMs;
    private MiniGameLaunchOption launchOption;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener closeClickListener;
    private OnFirstFrameRenderedListener firstFrameListener;
    private PrivacyChecker privacyChecker;
    private OnTJHandleListener startListener;
    private OnTJHandleListener playListener;
    private OnTJHandleListener pauseListener;
    private OnTJHandleListener stopListener;
    static {
        assertionsOff = true;
    }

    /**
     * Reaches the view through getGameView(), which is the host itself. It is only called from
     * setupViews after that method has checked the host. When enabled it attaches a
     * ToggleClickListener; when disabled it clears the listener but leaves the control's
     * visibility unchanged.
     */
    private void setCSharpDebuggerEnabled(boolean enabled) {
        TextView csharpDebuggerController = getGameView().findViewById(R.id.control_csharp_debugger);
        if (csharpDebuggerController == null) {
            ULog.warn("Host_Runtime", "Csharp debugger controller is null");
            return;
        }
        if (enabled) {
            csharpDebuggerController.setOnClickListener(new ToggleClickListener(this,
                    csharpDebuggerController, 0));
        } else {
            ULog.debug("Host_Runtime", "CSharp Debugger Disabled");
            csharpDebuggerController.setOnClickListener(null);
        }
    }

    /**
     * Both the debug button and the debug toggle must exist, or nothing is changed. When enabled,
     * listeners are attached and the debug profiler is inset from the top-left by statusBarHeight,
     * which setupViews measures before calling this. Disabling hides the button and detaches both
     * listeners.
     */
    private void setDebugEnabled(boolean enabled) {
        View debugButtonController = getGameView().findViewById(R.id.action_button_debug);
        if (debugButtonController == null) {
            ULog.warn("Host_Runtime", "debug view is null");
            return;
        }

        TextView debugController = host.findViewById(R.id.control_debug);

        if (debugController == null) {
            ULog.warn("Host_Runtime", "debug controller view is null");
            return;
        }
        
        if (enabled) {
            debugButtonController.setOnClickListener(new ButtonClickListener(this, 5));
            debugController.setOnClickListener(new ToggleClickListener(this, debugController, 2));
            View debugProfiler = getGameView().findViewById(R.id.debug_profiler);
            if (debugProfiler != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) debugProfiler.getLayoutParams();
                params.leftMargin = statusBarHeight;
                params.topMargin = statusBarHeight;
                debugProfiler.setLayoutParams(params);
            }
            // Posts setDebugProfilerVisible(true) to the UI thread, so the debug profiler is shown
            // and its label set as soon as debugging is enabled.
            applyStatusBarOnUiThread(true);
        } else {
            debugButtonController.setVisibility(View.GONE);
            debugButtonController.setOnClickListener(null);
            ULog.debug("Host_Runtime", "Debugger Disabled");
            debugController.setOnClickListener(null);
        }
    }

    /**
     * Disabling only logs. It does not tear down a vConsole that was already initialised, and
     * vConsoleInitialized stays true until the next reset.
     */
    private void setVConsoleEnabled(boolean enabled) {
        if (enabled) {
            if (!vConsoleInitialized) {
                host.initVConsole();
                vConsoleInitialized = true;
            }
        } else {
            ULog.debug("Host_Runtime", "vConsole Disabled");
        }
    }

    /**
     * When enabled, the profiler control is made visible and wired to a ToggleClickListener. When
     * disabled, its listener is cleared but its visibility is left unchanged.
     */
    private void setPerformanceMonitoring(boolean enabled) {
        TextView performanceMonitorController = getGameView().findViewById(R.id.control_profiler);
        if (performanceMonitorController == null) {
            ULog.warn("Host_Runtime", "profiler controller is null");
            return;
        }
        if (enabled) {
            performanceMonitorController.setVisibility(View.VISIBLE);
            performanceMonitorController.setOnClickListener(new ToggleClickListener(this,
                    performanceMonitorController, 3));
        } else {
            ULog.debug("Host_Runtime", "Performance Monitoring Disabled");
            performanceMonitorController.setOnClickListener(null);
        }
    }

    /**
     * Unlike the other toggles, disabling also hides the snapshot button, so the memory profiler
     * entry appears only when enableMemoryProfiler was set in the start options.
     */
    private void setMemoryProfilerEnabled(boolean enabled) {
        View takeSnapshot = getGameView().findViewById(R.id.action_memory_profiler_takeSnapshot);
        if (takeSnapshot == null) {
            ULog.warn("Host_Runtime", "takeSnapshot view is null");
            return;
        }
        if (enabled) {
            takeSnapshot.setVisibility(View.VISIBLE);
            takeSnapshot.setOnClickListener(new ButtonClickListener(this, 6));
        } else {
            takeSnapshot.setVisibility(View.GONE);
            takeSnapshot.setOnClickListener(null);
        }
    }

    private void setCpuProfilerEnabled(boolean enabled) {
        TextView cpuProfilerController = getGameView().findViewById(R.id.action_cpu_profiler);
        if (cpuProfilerController == null) {
            ULog.warn("Host_Runtime", "cpu profiler controller is null");
            return;
        }
        if (enabled) {
            cpuProfilerController.setOnClickListener(new ToggleClickListener(this,
                    cpuProfilerController, 1));
        } else {
            ULog.debug("Host_Runtime", "CPU Profiler Disabled");
            cpuProfilerController.setOnClickListener(null);
        }
    }

    /**
     * Returns "" when no host exists yet or it has been destroyed. Otherwise it returns whatever
     * the host reports, which may also be empty; a warning is logged in that case.
     */
    public String getUserDataPath() {
        if (host == null) {
            ULog.warn("Host_Runtime", "The user data path is empty. " +
                    "Note that this directory is created after calling TJGameHandle.start().");
            return "";
        }
        String userPath = host.getUserDataPath();
        if (StringUtil.isEmpty(userPath)) {
            ULog.warn("Host_Runtime", "The user data path is empty. Maybe the game info creation failed.");
        }
        return userPath;
    }

    /**
     * Convenience overload that injects the mapping with path type 0.
     */
    public void injectFileSystemRule(String protocol, String path) {
        injectFileSystemRule(0, protocol, path);
    }

    /**
     * Private so that instances come only from getInstance. The move from UNAVAILABLE to WAITING
     * only sets the state, so a new handle starts ready to accept a game. Cronet's library loader
     * is installed once per instance.
     */
    private TJGameHandle() {
        this.currentState = HostState.UNAVAILABLE;
        this.tag = null;
        this.isProcessingEvent = false;
        this.statusBarHeight = 0;
        this.cpuProfilerRunning = false;
        this.networkTimeoutMs = 60000L;
        this.builtinScriptsPath = "";
        this.customCommand = new CustomCommand();
        moveToState(HostState.WAITING);
        
        initCronet();
    }

    /**
     * Routes every native library Cronet asks for through loadNativeLibrary, which calls
     * PackedGameNatives.loadLibrary instead of Cronet's default loading.
     */
    private void initCronet() {
        CronetLibraryLoaderHook.setLibraryLoader(AppContextHolder.appContext, new CronetEngine.Builder.LibraryLoader() {
            @Override
            public void loadLibrary(String libName) {
                loadNativeLibrary(libName);
            }
        });
    }

    /**
     * Destroys the host first, then restores the per-game settings to their defaults so the next
     * game starts clean. Fields not listed here, such as gameId, versionId, gameEntryJs,
     * stopListener, privacyChecker and performanceReportAgent, keep their values until
     * overwritten. The context and activity references are left in place so the handle can be
     * reused.
     */
    private void resetState() {
        destroyHost();
        if (!assertionsOff && host != null) {
            throw new AssertionError();
        }
        // Clearing the launch bundle means that after a reset, initHost reads no httpCachePath or
        // pauseDelayMillis until setLaunchBundle is called again.
        launchBundle = null;
        gameStartOptions = null;
        gameUrl = null;
        tag = null;
        statusBarHeight = 0;
        apiVersion = 100;
        cpuProfilerRunning = false;
        enableDebugger = false;
        enableVConsole = false;
        enableTJApiDebug = false;
        enablePerformanceMonitoring = false;
        enableCpuProfiler = false;
        enableCSharpDebugger = false;
        enableReportMemory = false;
        enableReportCpu = false;
        enableReportFps = false;
        enableReportDrawcall = false;
        enableReportTrigonometric = false;
        enableReportVertex = false;
        pixelRatio = null;
        inspectorOptions = null;
        networkTimeoutMs = 60000L;
        screenOrientation = 0;
        httpCachePath = null;
        builtinScriptsPath = "";
        vConsoleInitialized = false;
        showMenuLayout = true;
        showLoadingLayout = true;
        pauseDelayMillis = 0L;
        reportPerformanceIntervalMs = 5000.0;
        startListener = null;
        playListener = null;
        pauseListener = null;
        menuClickListener = null;
        closeClickListener = null;
        firstFrameListener = null;
        // The same CustomCommand instance is reused across games, so it is cleaned up rather than
        // replaced.
        customCommand.cleanup();
    }

    /**
     * Lazily creates the singleton with double-checked locking. The unsynchronized first check
     * avoids taking the lock once the instance exists.
     */
    public static TJGameHandle getInstance() {
        if (sInstance == null) {
            synchronized (TJGameHandle.class) {
                if (sInstance == null) {
                    sInstance = new TJGameHandle();
                }
            }
        }
        return sInstance;
    }

    /**
     * Removes the forever-observer from the GameHandleCallback event and forgets it. Does nothing
     * when none is registered, so repeated calls are harmless.
     */
    private void unregisterGameCallback() {
        if (gameHandleObserver != null) {
            EventBusFactory.getEventOfType("GameHandleCallback", GameHandleCallback.class)
                    .removeObserver(gameHandleObserver);
            gameHandleObserver = null;
        }
    }

    /**
     * Lifecycle-bound observers are removed only when the activity is an AppCompatActivity, which
     * is the same condition under which setGameStartOptions registered them.
     */
    private void unregisterAllObservers() {
        HostScopeBus.removeCallbacksAndMessages();
        unregisterGameCallback();
        if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof AppCompatActivity) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) activityRef.get();
            EventBusFactory.getEvent("GameRequestOrientation").removeObservers(lifecycleOwner);
            EventBusFactory.getEvent("GameScreenOrientationChanged").removeObservers(lifecycleOwner);
            EventBusFactory.getEvent("GameWindowShowStatusBar").removeObservers(lifecycleOwner);
        }
    }

    private void setState(HostState state) {
        currentState = state;
    }

    /**
     * State machine entry point. A request to the current state is ignored. WAITING tears down the
     * host from RUNNING or PLAYING. RUNNING either starts (from WAITING) or pauses (from PLAYING
     * or RESUMING). PLAYING resumes from RUNNING or PAUSING. UNAVAILABLE resets everything.
     * Example: play() while WAITING reaches the PLAYING case, fails the RUNNING/PAUSING check, and
     * reports PLAY_ERROR to playListener.
     */
    public void moveToState(HostState state) {
        if (currentState == state) {
            return;
        }
        if (isProcessingEvent) {
            ULog.verbose("Host_Runtime", "Host is processing event, skipping the execution of moveToState=" + state);
            return;
        }
        ULog.debug("Host_Runtime", StringBuilderHelper.newBuilder("Host processing next state=").append(state.name())
                .append(" current state=").append(currentState.name()).toString());
        // Set before the switch so that any moveToState call made synchronously from host.start,
        // host.resume, pauseHost or destroyHost is dropped by the guard above.
        isProcessingEvent = true;
        switch (state) {
            case WAITING:
                // The only case that sets WAITING directly. It is reached from the constructor.
                if (currentState == HostState.UNAVAILABLE) {
                    setState(state);
                    break;
                }
                if (currentState != HostState.RUNNING && currentState != HostState.PLAYING) {
                    break;
                }
                // State is not changed here. currentState keeps its RUNNING or PLAYING value until
                // a stop callback (event 4) arrives and handleGameCallback sets WAITING.
                destroyHost();
                break;
            case RUNNING:
                // The guard flag must be cleared by hand because this return skips the reset at
                // the end of the method.
                if (host == null) {
                    isProcessingEvent = false;
                    return;
                }
                if (currentState == HostState.WAITING) {
                    // STARTING is set before host.start(). handleGameCallback later moves it to
                    // RUNNING on success or back to WAITING on failure.
                    setState(HostState.STARTING);
                    host.start();
                    break;
                }
                if (currentState != HostState.PLAYING && currentState != HostState.RESUMING) {
                    break;
                }
                // Reaching RUNNING from PLAYING or RESUMING means pausing. PAUSING is held until
                // the pause callback (event 3) resolves it.
                setState(HostState.PAUSING);
                pauseHost();
                break;
            case PLAYING:
                // Resume is allowed only from RUNNING or PAUSING with a live host. A request
                // during RESUMING is treated as a duplicate and dropped without notifying anyone.
                if (currentState != HostState.RUNNING && currentState != HostState.PAUSING || host == null) {
                    if (currentState == HostState.RESUMING) {
                        ULog.debug("Host_Runtime", "Host is already resuming, skipping redundant resume call");
                        break;
                    }
                    ULog.warn("Host_Runtime", "The host can only transition from RUNNING state to PLAYING");
                    notifyStartFailure(new TJException(HostError.PLAY_ERROR.getCode(),
                            "The host can only transition from RUNNING state to PLAYING"));
                    break;
                }
                // RESUMING is set before host.resume(). The play callback (event 2) later turns it
                // into PLAYING or reverts it.
                setState(HostState.RESUMING);
                host.resume();
                break;
            case UNAVAILABLE:
                // resetState destroys the host and clears settings; the state is then marked
                // UNAVAILABLE. destroyInstance uses this path before dropping the singleton.
                resetState();
                setState(state);
                break;
            default:
                break;
        }
        isProcessingEvent = false;
    }

    /**
     * Without a live context, host stays null and start later reports HOST_NULL_ERROR to its
     * listener.
     */
    private void createHost() {
        if (contextRef != null && contextRef.get() != null) {
            host = new Host(contextRef.get());
        }
    }

    private void destroyHost() {
        if (host != null) {
            host.destroy();
            host = null;
            ULog.info("Host_Runtime", "The host instance has been destroyed");
        }
    }

    /**
     * Uses the delayed pause only when pauseDelayMillis is positive. Zero or a negative value
     * pauses right away.
     */
    private void pauseHost() {
        if (host == null) {
            ULog.warn("Host_Runtime", "Host is null");
            return;
        }
        if (pauseDelayMillis > 0) {
            host.pauseDelayed(pauseDelayMillis);
        } else {
            host.pause();
        }
    }

    /**
     * Must run after setContext and setLaunchBundle, and before SetGameUrl or start, because those
     * need the host and the bundle-derived settings read here.
     */
    public void initHost() {
        createHost();
        applyBundleSettings();
    }

    /**
     * With no launch bundle, httpCachePath and pauseDelayMillis keep their current values. Once a
     * bundle is present, a missing pauseDelayMillis key becomes 0.
     */
    private void applyBundleSettings() {
        if (launchBundle == null) {
            return;
        }
        httpCachePath = launchBundle.getString("httpCachePath");
        pauseDelayMillis = launchBundle.getLong("pauseDelayMillis", 0L);
    }

    /**
     * Acts on the singleton rather than on this. The WAITING transition destroys a RUNNING or
     * PLAYING host. resetState then destroys any remaining host and clears settings, without
     * changing currentState.
     */
    public void stopGame() {
        if (sInstance != null) {
            sInstance.moveToState(HostState.WAITING);
            sInstance.resetState();
        }
    }

    /**
     * Resets through the UNAVAILABLE transition, then clears the singleton so the next getInstance
     * builds a fresh handle, which again installs the Cronet loader.
     */
    public static void destroyInstance() {
        if (sInstance != null) {
            synchronized (TJGameHandle.class) {
                if (sInstance != null) {
                    sInstance.moveToState(HostState.UNAVAILABLE);
                    sInstance = null;
                }
            }
        }
    }

    /**
     * Merges the game's log files into one file under the activity's files directory and offers it
     * through a share chooser. It reads host.gameInfo, so it needs a live host, and it does
     * nothing without an activity.
     */
    private void shareLogFile(View ignored) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // The destination is the fixed file host/logManager-log.txt inside the activity's files
        // directory, so each export overwrites the previous one.
        String destinationLogFile = activityRef.get().getFilesDir() + "/host/" + "logManager-log.txt";
        File logFile = new File(destinationLogFile);
        if (!BuildInfo.createOrExistsFile(BuildInfo.getFile(destinationLogFile))) {
            ULog.debug("WEBGLHOST", "HostActivity create logManager ULog to " + destinationLogFile + " failed");
            return;
        }
        String userLogDirPath = host.gameInfo.logDirPath;
        // Only files whose names start with "log" are merged.
        java.io.FileFilter ULogFilter = TJGameHandle::isLogFile;
        List<File> logFiles = BuildInfo.listFilesInDir(BuildInfo.getFile(userLogDirPath), ULogFilter, false);
        List<File> modifiedLogFiles = new ArrayList<>(logFiles);
        // Ascending by last-modified time, so the oldest file comes first and the merged text
        // reads in chronological order.
        Collections.sort(modifiedLogFiles,TJGameHandle::compareByLastModified);
        StringBuilder combinedLogContent = new StringBuilder();
        for (int i = 0; i < modifiedLogFiles.size(); i++) {
            combinedLogContent.append(FileIoUtil.readFileToString(modifiedLogFiles.get(i), "UTF-8"));
        }
        // The final false argument means the destination is overwritten rather than appended to.
        FileIoUtil.writeFileFromString(BuildInfo.getFile(destinationLogFile), combinedLogContent.toString(), false);
        ULog.debug("WEBGLHOST", "HostActivity write logManager ULog to " + destinationLogFile);
        // FileProvider.getUriForFile resolves the file only if a provider with this authority is
        // declared for the app and its paths cover the file's location.
        String authority = activityRef.get().getPackageName() + ".u3d.webglhost" + ".fileProvider";
        Uri uri = FileProvider.getUriForFile(activityRef.get(), authority, logFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The generic MIME type lets any app that accepts a stream appear in the chooser.
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activityRef.get().startActivity(Intent.createChooser(shareIntent, "分享文件"));
    }

    public TJGameHandle setContext(Context context) {
        // Only a weak reference is kept. If the context is collected, createHost and start
        // silently do nothing.
        contextRef = new WeakReference<>(context);
        return this;
    }

    public TJGameHandle setActivity(Activity activity) {
        // setGameStartOptions dereferences this reference without a null check, so setActivity
        // must be called before it.
        activityRef = new WeakReference<>(activity);
        return this;
    }

    public TJGameHandle setLaunchBundle(Bundle bundle) {
        if (bundle != null) {
            // The bundle is copied, so later changes by the caller do not affect it. A null
            // argument keeps any previously set bundle.
            launchBundle = new Bundle(bundle);
        }
        return this;
    }

    public TJGameHandle setPerformanceListener(OnReportPerformanceListener listener) {
        if (listener != null) {
            // A null listener leaves any existing reporter in place rather than removing it.
            performanceReportAgent = new PerformanceReporter(listener);
        }
        return this;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Replaces the URL of a host that already exists. It is accepted only in WAITING or RUNNING
     * and only when isValidGameUrl passes; in either failure case nothing changes and only an
     * error is logged.
     */
    public void SetGameUrl(String url) {
        if (currentState != HostState.WAITING && currentState != HostState.RUNNING) {
            ULog.error("Host_Runtime", "The host is not in the WAITING or RUNNING state, " +
                    "please stop the current game before starting a new one.");
            return;
        }
        if (!isValidGameUrl(url)) {
            ULog.error("Host_Runtime", "Invalid game url");
            return;
        }
        host.setGameUrl(url);
        gameUrl = url;
    }

    /**
     * Reads every per-game option from the bundle and subscribes this handle to the host's event
     * buses. It must run after setActivity and before start, which uses the values stored here. A
     * null argument reuses the previous options. If neither "url" nor "localEntryPoint" is
     * present, it returns before any option or observer is applied.
     */
    public void setGameStartOptions(Bundle options) {
        if (options != null) {
            gameStartOptions = new Bundle(options);
        }
        if (!(gameStartOptions.containsKey("url") || gameStartOptions.containsKey("localEntryPoint"))) {
            ULog.error("Host_Runtime", "Please specify the game URL or local entry point");
            return;
        }
        gameUrl = gameStartOptions.getString("url");
        gameId = gameStartOptions.getString("gameId");
        versionId = gameStartOptions.getString("versionId");
        if(!assertionsOff && gameUrl == null){
            throw new AssertionError();
        }
        // Drop the query string
        if (gameUrl != null) {
            gameUrl = gameUrl.split("\\?")[0];
        }
        String gameTypeValue = gameStartOptions.getString("gameType");
        // The environment is selected from the raw "gameType" string, which may be null when the
        // option is absent.
        EnvConfig.selectEnv(gameTypeValue);
        gameEntryJs = gameStartOptions.getString("gameEntryJs");
        HostScopeBus.sendEvent(true);
        // Drops this handle's previous observer first, so a second call does not leave two
        // observers each handling every callback.
        unregisterGameCallback();
        // If observers remain after removing this handle's own, another registrant is still
        // attached. This is only logged.
        if (EventBusFactory.getEvent("GameHandleCallback").hasObservers()) {
            ULog.warn("Host_Runtime", "The host already has an observer for the GAME HANDLE CALLBACK EVENT, " +
                    "please ensure you exit the previous game properly.");
        }
        // Registered with observeForever, so it is not tied to any lifecycle. It stays until
        // unregisterGameCallback runs, either after a successful stop or on the next call here.
        gameHandleObserver = new Observer<GameHandleCallback>() {
            @Override
            public void onChanged(GameHandleCallback callback) {
                handleGameCallbackAction(TJGameHandle.this, callback);
            }
        };
        EventBusFactory.getEventOfType("GameHandleCallback", GameHandleCallback.class)
                .observeForever(gameHandleObserver);
        // These observers are bound to the activity's lifecycle, so they stop on their own when it
        // is destroyed. unregisterAllObservers also removes them explicitly after a successful
        // stop.
        if (activityRef.get() instanceof AppCompatActivity) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) activityRef.get();
            EventBusFactory.getEventOfType("GameRequestOrientation", String.class).observe(lifecycleOwner, new Observer<String>() {
                @Override
                public void onChanged(String orientationStr) {
                    applyOrientationAction(TJGameHandle.this, orientationStr);
                }
            });
            EventBusFactory.getEventOfType("GameScreenOrientationChanged", Integer.class).observe(lifecycleOwner, new Observer<Integer>() {
                @Override
                public void onChanged(Integer orientation) {
                    // Boxed event values may be null; nulls are skipped rather than unboxed.
                    if (orientation != null) {
                        refreshLandscapeLayoutsAction(TJGameHandle.this, orientation);
                    }
                }
            });
            EventBusFactory.getEventOfType("GameWindowShowStatusBar", Boolean.class).observe(lifecycleOwner, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean visible) {
                    if (visible != null) {
                        setStatusBarVisibleAction(TJGameHandle.this, visible);
                    }
                }
            });
        }
        apiVersion = gameStartOptions.getInt("apiVersion", 100);
        enableDebugger = gameStartOptions.getBoolean("enableDebugger", false);
        // Cleared here so a new game initialises vConsole again in setupViews, even though the
        // handle was reused.
        vConsoleInitialized = false;
        enableVConsole = gameStartOptions.getBoolean("enablevConsole", false);
        JsConsoleHelper.setEnableTbsWebView(gameStartOptions.getBoolean("enableTbsWebView", true));
        enableTJApiDebug = gameStartOptions.getBoolean("enableTJApiDebug", false);
        enablePerformanceMonitoring = gameStartOptions.getBoolean("enablePerformanceMonitoring", false);
        enableCpuProfiler = gameStartOptions.getBoolean("enableCpuProfiler", false);
        enableMemoryProfiler = gameStartOptions.getBoolean("enableMemoryProfiler", false);
        enableCSharpDebugger = gameStartOptions.getBoolean("enableCSharpDebugger", false);
        enableReportMemory = gameStartOptions.getBoolean("enableReportMemory", false);
        enableReportCpu = gameStartOptions.getBoolean("enableReportCpu", false);
        enableReportFps = gameStartOptions.getBoolean("enableReportFps", false);
        enableReportDrawcall = gameStartOptions.getBoolean("enableReportDrawcall", false);
        enableReportTrigonometric = gameStartOptions.getBoolean("enableReportTrigonometric", false);
        enableReportVertex = gameStartOptions.getBoolean("enableReportVertex", false);
        enableReportNetworkDetails = gameStartOptions.getBoolean("enableReportNetworkDetails", false);
        enableMuteAllAudio = gameStartOptions.getBoolean("enableMuteAllAudio", false);
        enableTransparentMode = gameStartOptions.getBoolean("enableTransparentMode", false);
        // The V8 cache is only honoured for gameType "quickgame". Example: enableGameV8Cache=true
        // with gameType "minigame" yields false.
        enableGameV8Cache = gameStartOptions.getBoolean("enableGameV8Cache", false) && Objects.equals(gameStartOptions.getString("gameType"), "quickgame");
        enableGameScriptCache = gameStartOptions.getBoolean("enableGameScriptCache", false) && Objects.equals(gameStartOptions.getString("gameType"), "quickgame");
        // Lazy compilation is turned off only when the option is false and the V8 cache is active.
        // Example: option false with the cache off still yields true.
        enableV8LazyCompile = gameStartOptions.getBoolean("enableV8LazyCompile", true) || !enableGameV8Cache;
        reportPerformanceIntervalMs = gameStartOptions.getDouble("reportPerformanceInterval", 5000.0);
        networkTimeoutMs = gameStartOptions.getLong("networkTimeout", 60000L);
        screenOrientation = gameStartOptions.getInt("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        builtinScriptsPath = gameStartOptions.getString("builtinCustomScriptsPath", "");
        showMenuLayout = gameStartOptions.getBoolean("showMenuLayout", true);
        showLoadingLayout = gameStartOptions.getBoolean("showLoadingLayout", true);
        // Inspector settings are bundled into one object that start passes to the host. The port
        // defaults to 0 and the host name to null.
        inspectorOptions = new InspectorOptions(
                gameStartOptions.getBoolean("enableInspector", false),
                gameStartOptions.getString("inspectorHost", null),
                gameStartOptions.getInt("inspectorPort", 0),
                gameStartOptions.getBoolean("inspectorWaitForInspect", false),
                gameStartOptions.getBoolean("enablePageInspection", false)
        );
        // -1.0f marks a missing value; any negative ratio is turned into null below, so start
        // leaves the pixel ratio untouched.
        pixelRatio = gameStartOptions.getFloat("pixelRatio", -1.0f);
        coverviewPath = gameStartOptions.getString("coverviewPath", "coverviewImage/u3d_webglhost_defaultCoverview.png");
        if (pixelRatio < 0.0f) {
            pixelRatio = null;
        }

        // The single-argument Bundle.getBoolean returns false for a missing key, so the whitelist
        // check is off unless requested.
        enableDomainWhitelist = gameStartOptions.getBoolean("enableDomainWhitelist");
        domainWhitelists = new DomainWhitelistCollection();
        // Six whitelist keys. Each key with a non-empty string list becomes one whitelist named
        // after that key; missing or empty lists are skipped, so the collection may end up empty.
        String[] domainWhitelistProperties = {
                "domainWhitelistRequest",
                "domainWhitelistSocket",
                "domainWhitelistUdp",
                "domainWhitelistTcp",
                "domainWhitelistUploadFile",
                "domainWhitelistDownloadFile",
        };

        for (String propertyName : domainWhitelistProperties) {
            ArrayList<String> whitelist = gameStartOptions.getStringArrayList(propertyName);
            if (whitelist != null && !whitelist.isEmpty()) {
                domainWhitelists.addWhitelist(new DomainWhitelistCollection.DomainWhitelist(propertyName, whitelist));
            }
        }

        // On API 33 and later the typed getParcelable overload is used; earlier versions only have
        // the untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launchOption = gameStartOptions.getParcelable("gameLaunchOption", MiniGameLaunchOption.class);
        } else {
            launchOption = gameStartOptions.getParcelable("gameLaunchOption");
        }

    }

    /**
     * Forwards to the host when one exists; otherwise the options are dropped without any log.
     */
    public void setEnterOptions(MiniGameLaunchOption option) {
        if (host == null) {
            return;
        }
        host.setEnterOptions(option);
    }

    public void setPrivacyChecker(PrivacyChecker checker) {
        privacyChecker = checker;
    }

    /**
     * Checks run in order and each failure returns. A missing context or activity returns
     * silently. The remaining checks (no host, already started, null or invalid URL, bad game id)
     * report to the listener when one is given. On success the host is configured in full, and
     * only then does moveToState call host.start().
     */
    public void start(String argument, OnTJHandleListener listener) {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (host == null) {
            if (listener != null) {
                listener.onFailure(new TJException(HostError.HOST_NULL_ERROR));
            }
            return;
        }
        // Any state after WAITING counts as started, including transitional ones, so a second
        // start while STARTING is rejected with HOST_ALREADY_CREATED.
        if (isGameStarted()) {
            if (listener != null) {
                listener.onFailure(new TJException(HostError.HOST_ALREADY_CREATED));
            }
            return;
        }
        if (gameUrl == null) {
            if (listener != null) {
                listener.onFailure(new IllegalArgumentException("game url is empty"));
            }
            return;
        }
        if (!isValidGameUrl(gameUrl)) {
            if (listener != null) {
                listener.onFailure(new IllegalArgumentException("Invalid game url"));
            }
            return;
        }
        // A null gameId skips this check. Otherwise it must be 1 to 64 ASCII letters or digits:
        // "abc123" passes, while "game_01" fails on the underscore.
        if (gameId != null && !gameId.matches("^[a-zA-Z0-9]{1,64}$")) {
            ULog.error("Host_Runtime", "The game ID can only contain letters and numbers, and the length cannot exceed 64.");
            if (listener != null) {
                listener.onFailure(new IllegalArgumentException("Invalid game id"));
            }
            return;
        }
        if (pixelRatio != null) {
            HostManager.SetPixelRatio(pixelRatio);
        }
        // Kept so that handleGameCallback can report the asynchronous start result (event 1) to
        // this listener.
        startListener = listener;
        host.setPerformanceReportAgent(performanceReportAgent);
        if (performanceReportAgent != null) {
            performanceReportAgent.configure(host, enableReportMemory, enableReportCpu,
                    enableReportFps, enableReportDrawcall, enableReportTrigonometric, enableReportVertex, reportPerformanceIntervalMs);
        }
        host.enableSurfaceTransparent(enableTransparentMode);
        host.inflaterLoadingLayout(showLoadingLayout);
        // The game URL, id and version are handed to the host here. The gameInfo fields below are
        // written only after this call.
        host.setup(gameUrl, gameId, versionId, true);
        if (gameEntryJs != null) {
            host.overrideEntryJs(gameEntryJs);
        }
        host.setPrivacyChecker(privacyChecker);
        host.setNetworkRequestTimeout(networkTimeoutMs);
        host.setInspectorOptions(inspectorOptions);
        host.setHttpCachePath(httpCachePath);
        host.enableLazyCompile(enableV8LazyCompile);
        host.inflaterProfilerLayout(enableDebugger);
        host.inflaterSimpleLayout(enableDebugger);
        host.inflaterMenuLayout(showMenuLayout);
        host.setOnFirstFrameRenderedListener(firstFrameListener);
        GameInfo gameInfo = host.gameInfo;
        gameInfo.enableDomainWhiteList = enableDomainWhitelist;
        gameInfo.domainWhitelists = domainWhitelists;
        gameInfo.apiVersion = apiVersion;
        gameInfo.coverviewPath = coverviewPath;
        gameInfo.launchOption = launchOption;
        gameInfo.enableV8Cache = enableGameV8Cache;
        gameInfo.enableGameScriptCache = enableGameScriptCache;
        // The six report flags are packed into a bitmask with memory at bit 0 through vertex at
        // bit 5. Example: memory and fps enabled give 1 | 4 = 5.
        host.setEnableReportPerformanceMetrics(enableReportNetworkDetails, booleansToInt(enableReportMemory, enableReportCpu, enableReportFps, enableReportDrawcall, enableReportTrigonometric, enableReportVertex), reportPerformanceIntervalMs);
        host.setEnableTJApiDebug(enableTJApiDebug);
        host.setMuteAllAudio(enableMuteAllAudio);
        // Built-in scripts and views are prepared before moveToState, so host.start() runs with
        // the scripts and listeners already in place.
        loadBuiltinScripts(builtinScriptsPath);
        setupViews();
        // From WAITING this sets STARTING and calls host.start(). RUNNING is set only when a
        // successful start callback arrives.
        moveToState(HostState.RUNNING);
    }

    /**
     * A null or empty directory returns without touching the host, so no built-in script is set.
     * Otherwise scripts are collected from the asset tree, scanning up to three subdirectory
     * levels below the given directory.
     */
    private void loadBuiltinScripts(String relDirPath) {
        ByteArrayOutputStream builtinCustomScript = new ByteArrayOutputStream();
        if (relDirPath == null || relDirPath.equals("")) {
            return;
        }
        appendAssetScripts(builtinCustomScript, relDirPath, 0, 3);
        if (host != null) {
            host.setBuiltinCustomScript(builtinCustomScript.toByteArray());
        }
    }

    /**
     * Captures the overlay views, positions the navigation bar and wires every menu button, then
     * applies the debug feature toggles. It is called from start and again from
     * refreshLandscapeLayouts after new layouts are inflated, which is why the views are looked up
     * fresh on each call.
     */
    private void setupViews() {
        if (host == null || activityRef == null || activityRef.get() == null) {
            return;
        }
        maskView = new WeakReference<>(host.findViewById(R.id.mask_view));
        menuMoreView = new WeakReference<>(host.findViewById(R.id.menu_more));
        menuDebugView = new WeakReference<>(host.findViewById(R.id.menu_debug));
        updateStatusBarHeight();
        View navigationBar = host.findViewById(R.id.navigation_bar);
        if (showMenuLayout) {
            navigationBar.setVisibility(View.VISIBLE);
            // The top margin is applied only in portrait; in landscape the navigation bar keeps
            // its layout margin.
            if (!OrientationUtil.isLandscape()) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) navigationBar.getLayoutParams();
                params.topMargin = statusBarHeight;
                navigationBar.setLayoutParams(params);
            }
    
            // A caller-supplied menu listener replaces the default menu button handler.
            if (menuClickListener != null) {
                host.findViewById(R.id.action_button_more).setOnClickListener(menuClickListener);
            } else {
                host.findViewById(R.id.action_button_more).setOnClickListener(new ButtonClickListener(this, 7));
            }
            // closeClickListener may be null, which leaves the close button without a handler.
            host.findViewById(R.id.action_button_close).setOnClickListener(closeClickListener);
            host.findViewById(R.id.action_button_redo).setOnClickListener(new ButtonClickListener(this, 0));
            View simpleDialog = host.findViewById(R.id.simple_dialog);
            host.findViewById(R.id.action_open_app_info).setOnClickListener(new GameViewClickListener(this,
                    simpleDialog, 0));
            host.findViewById(R.id.simple_dialog_cancel).setOnClickListener(new GameViewClickListener(this,
                    simpleDialog, 1));
            host.findViewById(R.id.menu_more_cancel).setOnClickListener(new ButtonClickListener(this, 1));
            host.findViewById(R.id.action_button_clean).setOnClickListener(new ButtonClickListener(this, 2));
            host.findViewById(R.id.menu_debug_cancel).setOnClickListener(new ButtonClickListener(this, 3));
            maskView.get().setOnClickListener(new GameViewClickListener(this, simpleDialog, 2));
            host.findViewById(R.id.action_export_logManager).setOnClickListener(new ButtonClickListener(this, 4));
        } else {
            if (navigationBar != null) {
                navigationBar.setVisibility(View.GONE);
            }
        }
        // The feature toggles are applied whether or not the menu layout is shown.
        setDebugEnabled(enableDebugger);
        setVConsoleEnabled(enableVConsole);
        setPerformanceMonitoring(enablePerformanceMonitoring);
        setCSharpDebuggerEnabled(enableCSharpDebugger);
        setCpuProfilerEnabled(enableCpuProfiler);
        setMemoryProfilerEnabled(enableMemoryProfiler);
    }

    /**
     * Measures only while the cached value is 0. resetState sets it back to 0, so each game
     * measures once.
     */
    private void updateStatusBarHeight() {
        if (activityRef != null && activityRef.get() != null && statusBarHeight == 0) {
            statusBarHeight = ScreenUtil.getStatusBarHeight(activityRef.get());
        }
    }

    /**
     * Does nothing without a host and an activity. The actual change is posted to the UI thread
     * because it touches views.
     */
    private void applyStatusBarOnUiThread(boolean shouldShow) {
        if (host != null && activityRef != null && activityRef.get() != null) {
            Host.runOnUiThread(() -> setDebugPanelAction(this, shouldShow));
        }
    }

    /**
     * Shows or hides the system status bar for the activity window. Showing also makes the bar
     * transparent. On API 30 and later WindowInsetsController does the work; older versions use
     * the system-UI visibility flags.
     */
    private void setStatusBarVisible(boolean shouldShow) {
        ULog.info("Host_Runtime", "showStatusBar: " + shouldShow);
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (host == null) {
            return;
        }
        Window window = activityRef.get().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController ctrl = window.getInsetsController();
            if (ctrl != null) {
                if (shouldShow) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                    ctrl.show(WindowInsets.Type.statusBars());
                } else {
                    ctrl.hide(WindowInsets.Type.statusBars());
                }
            } else {
                ULog.error("Host_Runtime", "showStatusBar ignored: WindowInsetsController is null");
            }
        } else {
            View decorView = window.getDecorView();
            int option = decorView.getSystemUiVisibility();
            if (shouldShow) {
                window.setStatusBarColor(Color.TRANSPARENT);
                // Clearing FULLSCREEN shows the bar. LAYOUT_STABLE and LAYOUT_FULLSCREEN keep the
                // content laid out behind it, so the game view does not shift when the bar
                // appears.
                option &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                option |= (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                option |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Converts the requested orientation string and compares it with the current one. When they
     * already match, no rotation follows, so script bootstrap is marked complete right away.
     * Otherwise only the activity's requested orientation is changed here.
     */
    private void applyOrientation(String orientationStr) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (host == null) {
            return;
        }
        int orientation = OrientationUtil.toRequestedOrientation(orientationStr);
        int currentOrientation = OrientationUtil.getCurrentOrientation();
        if (orientation == currentOrientation) {
            host.setScriptBootstrapComplete();
            return;
        }
        activityRef.get().setRequestedOrientation(orientation);
    }

    /**
     * Re-inflates the landscape layouts and rewires the views, but only while the host reports
     * that its script has not finished initialising.
     */
    private void refreshLandscapeLayouts(int orientation) {
        if (host != null) {
            if (!host.checkScriptInitial()) {
                host.inflaterLandLayouts(showMenuLayout);
                setupViews();
            }
        }
    }

    /**
     * The listener is stored even when the request is skipped, and in that case it is not called.
     * From PLAYING or RESUMING, the RUNNING transition sets PAUSING and pauses the host.
     */
    public void pause(OnTJHandleListener listener) {
        pauseListener = listener;
        if (currentState != HostState.PLAYING && currentState != HostState.RESUMING) {
            ULog.info("Host_Runtime", "The current host state is neither PLAYING nor transitioning to PLAYING, " +
                    "skipping the pause operation");
            return;
        }
        moveToState(HostState.RUNNING);
    }

    /**
     * A refused transition is reported to this listener through notifyStartFailure; a successful
     * resume is reported when event 2 arrives.
     */
    public void play(OnTJHandleListener listener) {
        playListener = listener;
        moveToState(HostState.PLAYING);
    }

    /**
     * The argument is not used. The WAITING transition destroys a running host, and stopListener
     * hears the outcome from event 4.
     */
    public void stop(String argument, OnTJHandleListener listener) {
        stopListener = listener;
        moveToState(HostState.WAITING);
    }

    /**
     * Resolves the transitional states set by moveToState once the host reports an outcome, and
     * notifies the listener stored for that operation. It also clears the re-entrancy guard.
     */
    private void handleGameCallback(GameHandleCallback event) {
        if (event == null) {
            return;
        }

        // 1 = start, 2 = play, 3 = pause, 4 = stop
        switch (event.event) {
            case 1:
                if (event.isSuccess()) {
                    setState(HostState.RUNNING);
                    if (startListener != null) {
                        startListener.onSuccess();
                    }
                } else {
                    setState(HostState.WAITING);
                    if (startListener != null) {
                        startListener.onFailure(new TJException(event.code, event.message));
                    }
                }
                break;
            case 2:
                if (event.isSuccess()) {
                    setState(HostState.PLAYING);
                    if (playListener != null) {
                        playListener.onSuccess();
                    }
                } else {
                    // If a pause was requested while the resume was still pending, the state stays
                    // PAUSING so the pending pause callback can still complete it.
                    if (currentState != HostState.PAUSING) {
                        setState(HostState.RUNNING);
                    }
                    if (playListener != null) {
                        playListener.onFailure(new TJException(event.code, event.message));
                    }
                }
                break;
            case 3:
                if (event.isSuccess()) {
                    // Success completes the pause only if the state is still PAUSING. If a play
                    // request has already moved it to RESUMING, the success is logged and
                    // pauseListener is not notified.
                    if (currentState == HostState.PAUSING) {
                        setState(HostState.RUNNING);
                        if (pauseListener != null) {
                            pauseListener.onSuccess();
                        }
                    } else {
                        ULog.info("Host_Runtime", "The host pause operation was successful, " +
                                "but the current state might not be PLAYING due to a quick restart. " +
                                "Therefore, the host will skip switching to the RUNNING state");
                    }
                } else {
                    // A failed pause returns to PLAYING unless a resume has already started.
                    if (currentState != HostState.RESUMING) {
                        setState(HostState.PLAYING);
                    }
                    if (pauseListener != null) {
                        pauseListener.onFailure(new TJException(event.code, event.message));
                    }
                }
                break;
            case 4:
                if (event.isSuccess()) {
                    setState(HostState.WAITING);
                    if (stopListener != null) {
                        stopListener.onSuccess();
                    }
                    // Also removes this handle's forever-observer, so no further callbacks are
                    // handled until setGameStartOptions subscribes again.
                    unregisterAllObservers();
                } else {
                    if (stopListener != null) {
                        stopListener.onFailure(new TJException(event.code, event.message));
                    }
                }
                break;
            default:
                ULog.warn("Host_Runtime", "Unknown GameHandleCallback event");
                break;
        }
        // Cleared here as well as in moveToState, so a callback delivered while the guard was set
        // releases it.
        isProcessingEvent = false;
    }

    /**
     * Failures of a refused play transition go to playListener, not startListener.
     */
    private void notifyStartFailure(Throwable exception) {
        if (playListener != null) {
            playListener.onFailure(exception);
        }
    }

    /**
     * Closes the mask, both menus and the given dialog. Used as a dismiss action for the simple
     * dialog.
     */
    private void hideAllPanels(View hostView, View ignored) {
        setMaskVisibility(View.GONE);
        setMenuDebugVisibility(View.GONE);
        setMenuMoreVisibility(View.GONE);
        hostView.setVisibility(View.GONE);
    }

    /**
     * Replaces both menus with the simple dialog, which shows the build's git commit id.
     */
    private void showGitCommitInfo(View hostView, View ignored) {
        setMenuMoreVisibility(View.GONE);
        setMenuDebugVisibility(View.GONE);
        setMaskVisibility(View.VISIBLE);
        TextView textView = host.findViewById(R.id.simple_dialog_textView);
        String commitInfo = StringBuilderHelper.newBuilder("Git CommitId: ").append(VersionInfo.getGitCommitId()).toString();
        textView.setText(commitInfo);
        hostView.setVisibility(View.VISIBLE);
    }

    private void hideCpuProfilerPanel(View dialog, View ignored) {
        setMaskVisibility(View.GONE);
        dialog.setVisibility(View.GONE);
    }

    private void hideDebugAndCpu(View ignored) {
        setMaskVisibility(View.GONE);
        setMenuDebugVisibility(View.GONE);
    }

    private void hideDebugPanels(View ignored) {
        setMaskVisibility(View.GONE);
        setMenuMoreVisibility(View.GONE);
    }

    private void hideMenuShowDebugBar(View ignored) {
        setMenuMoreVisibility(View.GONE);
        setMenuDebugVisibility(View.VISIBLE);
    }

    private void showDebugPanels(View ignored) {
        setMaskVisibility(View.VISIBLE);
        setMenuMoreVisibility(View.VISIBLE);
    }

    /**
     * Asks the host for a full garbage collection, then closes the debug menu and mask.
     */
    private void triggerFullGc(View ignored) {
        host.triggerFullGC();
        setMaskVisibility(View.GONE);
        setMenuDebugVisibility(View.GONE);
    }

    /**
     * The overlays are hidden before the host re-runs the game script.
     */
    private void reRunScript(View ignored) {
        setMaskVisibility(View.GONE);
        setMenuMoreVisibility(View.GONE);
        host.reRunScript();
    }

    /**
     * Toggles CPU profiling from the menu. Starting passes only "cpu_profile". Stopping adds an
     * output path such as <profile dir>/CPU_host<suffix>.cpuprofile. The label text and
     * cpuProfilerRunning flip together, keeping them in step with startCPUProfiler and
     * stopCPUProfiler.
     */
    private void toggleCpuProfiler(TextView cpuProfilerController, View ignored) {
        setMenuMoreVisibility(View.GONE);
        setMenuDebugVisibility(View.GONE);
        setMaskVisibility(View.GONE);

        ArrayList<String> profilerArgs = new ArrayList<>();
        profilerArgs.add("cpu_profile");

        if (!cpuProfilerRunning) {
            host.toggleCpuProfiler(true, profilerArgs);
            cpuProfilerController.setText(R.string.stop_cpu_profiler);
            ULog.info("Host_Runtime", "Start cpu profiler");
        } else {
            String profileFileName = StoragePaths.getProfileDir() + "/" + "CPU" + "_" + "host" + VersionInfo.fileNameSuffix(10) + ".cpuprofile";
            profilerArgs.add(profileFileName);
            host.toggleCpuProfiler(false, profilerArgs);
            cpuProfilerController.setText(R.string.start_cpu_profiler);
            ULog.info("Host_Runtime", "Stop cpu profiler, file written at: " + profileFileName);
        }
        cpuProfilerRunning = !cpuProfilerRunning;
    }

    private void dumpHeapSnapshot(View ignored) {
        setMenuMoreVisibility(View.GONE);
        setMenuDebugVisibility(View.GONE);
        setMaskVisibility(View.GONE);
        // The snapshot goes to the external profile directory as Memory_<suffix>.heapsnapshot,
        // with the suffix from VersionInfo.fileNameSuffix(10).
        String heapSnapshotFileName = StoragePaths.getExternalProfileDir() + "/" + "Memory" + "_" + VersionInfo.fileNameSuffix(10) + ".heapsnapshot";
        host.takeHeapSanpshotAndSave(heapSnapshotFileName);
    }

    /**
     * Both branches make the same host call on the debug profiler view; the flag only chooses
     * which label the debug toggle shows. It returns early when either view is missing.
     */
    private void setDebugProfilerVisible(boolean visible) {
        TextView debugController = host.findViewById(R.id.control_debug);
        View debugProfiler = host.findViewById(R.id.debug_profiler);
        
        if (debugController == null || debugProfiler == null) {
            return;
        }

        if (visible) {
            debugController.setText(R.string.close_debug);
            host.showOrHideDebugProfiler(debugProfiler);
        } else {
            debugController.setText(R.string.open_debug);
            host.showOrHideDebugProfiler(debugProfiler);
        }
    }

    /**
     * The next state is taken from the label: a label that reads "open debug" means debugging is
     * being turned on. The label itself is updated later by setDebugProfilerVisible on the UI
     * thread.
     */
    private void toggleDebugMode(TextView target, View ignored) {
        boolean enabled = target.getText().toString()
                .equals(activityRef.get().getString(R.string.open_debug));
        applyStatusBarOnUiThread(enabled);
        setMaskVisibility(View.GONE);
        setMenuDebugVisibility(View.GONE);
    }

    /**
     * Like the other toggles, the current label decides the direction. The host call is the same
     * in both cases and only the label text differs.
     */
    private void toggleProfiler(TextView target, View ignored) {
        boolean enabled = target
                .getText()
                .toString()
                .equals(activityRef.get().getString(R.string.open_profiler));

        host.showOrHideProfiler();
        if (enabled) {
            target.setText(R.string.close_profiler);
        } else {
            target.setText(R.string.open_profiler);
        }
        setMaskVisibility(View.GONE);
        setMenuDebugVisibility(View.GONE);
    }

    private void toggleCSharpDebugger(TextView target, View ignored) {
        boolean enabled = target.getText().toString()
                .equals(activityRef.get().getString(R.string.open_csharp_debugger));
        setMaskVisibility(View.GONE);
        setMenuDebugVisibility(View.GONE);
        // Enabling asks the host to open the C# debugger, then simulates a click on the redo
        // button, which runs whatever listener setupViews attached to it.
        if (enabled) {
            host.openOrCloseCSharpDebugger(contextRef.get(), true);
            target.setText(R.string.close_csharp_debugger);
            host.findViewById(R.id.action_button_redo).performClick();
        } else {
            host.openOrCloseCSharpDebugger(contextRef.get(), false);
            target.setText(R.string.open_csharp_debugger);
        }
    }

    /**
     * Each visibility helper does nothing when its view was never captured or has been collected.
     */
    private void setMaskVisibility(int visibility) {
        if (maskView != null && maskView.get() != null) {
            maskView.get().setVisibility(visibility);
        }
    }

    private void setMenuMoreVisibility(int visibility) {
        if (menuMoreView != null && menuMoreView.get() != null) {
            menuMoreView.get().setVisibility(visibility);
        }
    }

    private void setMenuDebugVisibility(int visibility) {
        if (menuDebugView != null && menuDebugView.get() != null) {
            menuDebugView.get().setVisibility(visibility);
        }
    }

    /**
     * Public entry for opening the "more" menu behind the mask, the same result as the default
     * menu button handler.
     */
    public void showDebugMenu() {
        setMaskVisibility(View.VISIBLE);
        setMenuMoreVisibility(View.VISIBLE);
    }

    /**
     * Only works when vConsole was enabled for the game. The export target is relDirPath + "/" +
     * fileName, for example "logs" and "v.txt" give "logs/v.txt".
     */
    public void exportVConsoleLogTo(String relDirPath, String fileName) {
        if (!enableVConsole) {
            ULog.error("WEBGLHOST", "vConsole not enabled!");
            return;
        }

        host.sendVConsoleLogRequest();
        host.setExportLogPath(relDirPath + "/" + fileName);
    }

    /**
     * The listener is stored so that setupViews installs it later. If a host and button already
     * exist, it takes effect immediately.
     */
    public void setOnTJMenuListener(View.OnClickListener listener) {
        menuClickListener = listener;
        if (host != null) {
            View button = host.findViewById(R.id.action_button_more);
            if (button == null) {
                ULog.info("Host_Runtime", "Host menu view is null, the listener will be set later");
                return;
            }
            button.setOnClickListener(listener);
        }
    }

    /**
     * Same pattern as the menu listener: stored for setupViews and applied at once when the close
     * button exists.
     */
    public void setOnTJCloseListener(View.OnClickListener listener) {
        closeClickListener = listener;
        if (host != null) {
            View button = host.findViewById(R.id.action_button_close);
            if (button == null) {
                ULog.info("Host_Runtime", "Host close view is null, the listener will be set later");
                return;
            }
            button.setOnClickListener(listener);
        }
    }

    /**
     * These static *Action methods forward to private instance methods, letting the event-bus
     * observers and click-listener classes invoke them.
     */
    public static void applyOrientationAction(TJGameHandle instance, String orientationStr) {
        instance.applyOrientation(orientationStr);
    }

    public static void refreshLandscapeLayoutsAction(TJGameHandle instance, int orientation) {
        instance.refreshLandscapeLayouts(orientation);
    }

    public static void setStatusBarVisibleAction(TJGameHandle instance, boolean shouldShow) {
        instance.setStatusBarVisible(shouldShow);
    }

    public static void reRunScriptAction(TJGameHandle instance, View ignored) {
        instance.reRunScript(ignored);
    }

    public static void hideDebugPanelsAction(TJGameHandle instance, View ignored) {
        instance.hideDebugPanels(ignored);
    }

    public static void showDebugPanelsAction(TJGameHandle instance, View ignored) {
        instance.showDebugPanels(ignored);
    }

    public static void triggerFullGcAction(TJGameHandle instance, View ignored) {
        instance.triggerFullGc(ignored);
    }

    public static void hideCpuProfilerPanelAction(TJGameHandle instance, View hostView, View target) {
        instance.hideCpuProfilerPanel(hostView, target);
    }

    public static void toggleCpuProfilerAction(TJGameHandle instance,
                                               TextView target,
                                               View ignored) {
        instance.toggleCpuProfiler(target, ignored);
    }

    public static void hideDebugAndCpuAction(TJGameHandle instance,
                                             View ignored) {
        instance.hideDebugAndCpu(ignored);
    }

    public static void hideMenuShowDebugAction(TJGameHandle instance,
                                               View ignored) {
        instance.hideMenuShowDebugBar(ignored);
    }

    public static void dumpHeapSnapshotAction(TJGameHandle instance,
                                              View ignored) {
        instance.dumpHeapSnapshot(ignored);
    }

    public static void showGitCommitInfoAction(TJGameHandle instance,
                                               View hostView,
                                               View target) {
        instance.showGitCommitInfo(hostView, target);
    }

    public static void toggleProfilerAction(TJGameHandle instance,
                                            TextView target,
                                            View ignored) {
        instance.toggleProfiler(target, ignored);
    }

    public static void hideAllPanelsAction(TJGameHandle instance,
                                           View hostView,
                                           View target) {
        instance.hideAllPanels(hostView, target);
    }

    public static void shareLogFileAction(TJGameHandle instance,
                                          View ignored) {
        instance.shareLogFile(ignored);
    }

    public static void handleGameCallbackAction(TJGameHandle instance,
                                                GameHandleCallback event) {
        instance.handleGameCallback(event);
    }

    public static void toggleDebugModeAction(TJGameHandle instance,
                                             TextView target,
                                             View ignored) {
        instance.toggleDebugMode(target, ignored);
    }

    public static void setDebugPanelAction(TJGameHandle instance,
                                           boolean debugVisible) {
        instance.setDebugProfilerVisible(debugVisible);
    }

    public static void toggleCSharpDebuggerAction(TJGameHandle instance,
                                                  TextView target,
                                                  View ignored) {
        instance.toggleCSharpDebugger(target, ignored);
    }

    /**
     * Used as the FileFilter when collecting logs in shareLogFile.
     */
    public static boolean isLogFile(File file) {
        return isLogFileName(file);
    }

    /**
     * Used as the comparator that sorts logs oldest first in shareLogFile.
     */
    public static int compareByLastModified(File f1, File f2) {
        return compareLastModified(f1, f2);
    }

    /**
     * The host is itself the game view. It is null before initHost and after the host is
     * destroyed.
     */
    public View getGameView() {
        return host;
    }

    /**
     * Relies on enum declaration order: every HostState declared after WAITING counts as started.
     * A fresh handle in WAITING reports false.
     */
    public boolean isGameStarted() {
        return currentState.ordinal() > HostState.WAITING.ordinal();
    }

    public HostState getCurrentState() {
        return currentState;
    }

    public CustomCommand getCustomCommand() {
        return customCommand;
    }

    public static void loadNativeLibrary(String libraryName) {
        loadPackedNatives(libraryName);
    }

    private static void loadPackedNatives(String libraryName) {
        PackedGameNatives.loadLibrary(libraryName);
    }

    private boolean isValidGameUrl(String url) {
        String regEx = "^(http|https|file)://.*$";
        if (Pattern.matches(regEx, url)) {
            return true;
        } else {
            regEx = "^testscripts(?:/.*)?";
            return Pattern.matches(regEx, url);
        }
    }

    // Recursively concatenates the .js assets under dir, each wrapped in its own block
    private void appendAssetScripts(ByteArrayOutputStream stream, String dir, int currentDepth, int maxLimit) {
        try {
            AssetManager assetManager = activityRef.get().getAssets();
            // An IOException anywhere in this directory ends its loop, and it is only printed.
            // Recursive calls catch their own, so a failing subdirectory does not stop its
            // siblings.
            String[] assetList = assetManager.list(dir);
            if (assetList == null) {
                return;
            }
            for (String name : assetList) {
                String subPath = dir + '/' + name;
                // Recursion stops at maxLimit. Starting from depth 0 with a limit of 3,
                // directories up to three levels below the root are scanned; deeper ones are
                // skipped.
                if (currentDepth < maxLimit) {
                    String[] subAssetList = assetManager.list(subPath);
                    if (subAssetList != null) {
                        appendAssetScripts(stream, subPath, currentDepth + 1, maxLimit);
                    }
                }
                if (subPath.endsWith(".js")) {
                    try (InputStream inputStream = assetManager.open(subPath)) {
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                            StringBuilder builder = new StringBuilder();
                            String line;
                            // readLine strips line terminators and each line is rejoined with
                            // "\n", so CRLF files come out with LF endings.
                            while ((line = reader.readLine()) != null) {
                                builder.append(line).append("\n");
                            }
                            Charset utf8 = StandardCharsets.UTF_8;
                            // Each file is wrapped in braces so that its top-level block-scoped
                            // declarations stay separate from other files. Example: "let a=1;"
                            // becomes "{\nlet a=1;\n\n}".
                            stream.write(("{" + "\n").getBytes(utf8));
                            stream.write((builder.toString()).getBytes(utf8));
                            stream.write(("\n" + "}").getBytes(utf8));
                        }
                    }
                } else {
                    ULog.debug("Host_Runtime", subPath + " is not a javascript file. Don't execute it");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Files qualify by a "log" name prefix alone; the extension is ignored.
     */
    private static boolean isLogFileName(File f) {
        return f.getName().startsWith("log");
    }

    /**
     * Long.compare orders by timestamp without the overflow that subtracting the two values could
     * cause.
     */
    private static int compareLastModified(File f1, File f2) {
        return Long.compare(f1.lastModified(), f2.lastModified());
    }

    /**
     * Pushes path changes to the host only when the mapper reports pending updates and a host
     * exists; otherwise it only logs.
     */
    public void updateFileSystemRule() {
        boolean updatePaths = FilePathMapper.getInstance().isNeedUpdate();
        if (host != null && updatePaths) {
            host.updateFileSystemPaths();
        } else {
            ULog.debug("Host_Runtime", "[FileSystem] skip updating file system rules");
        }
    }

    /**
     * Registers a protocol-to-directory mapping with FilePathMapper. The trailing separator of the
     * path is made to match the protocol's: protocol "data/" with path "/x/y" becomes "/x/y/",
     * while protocol "data" with "/x/y/" becomes "/x/y". An empty protocol or path is rejected.
     */
    public void injectFileSystemRule(int pathType, String protocol, String rawPath) {
        if (StringUtil.isEmpty(protocol) || StringUtil.isEmpty(rawPath)) {
            ULog.warn("Host_Runtime", "The protocol name or file path to be injected is empty");
            return;
        }
        String dstPath = rawPath;
        String FS = File.separator;
        if (protocol.endsWith(FS)) {
            if (!dstPath.endsWith(FS)) {
                dstPath = dstPath + FS;
                ULog.warn("Host_Runtime", "The protocol name has file separator, " +
                        "but the mapped path does not. Add file separator to the mapped path");
            }
        } else {
            if (dstPath.endsWith(FS)) {
                dstPath = dstPath.substring(0, dstPath.length() - 1);
                ULog.warn("Host_Runtime", "The protocol name does not have file separator, " +
                        "but the mapped path does. Remove the file separator of the mapped path");
            }
        }
        ULog.debug("Host_Runtime", "[FileSystem] inject mapping rule type=" + pathType + ", " +
                "protocol=" + protocol + ", path=" + dstPath);
        // A failure to create the directory is only logged; the mapping is still injected, since
        // the path may name a file.
        if (!BuildInfo.createOrExistsDir(BuildInfo.getFile(dstPath))) {
            ULog.warn("Host_Runtime", "[FileSystem] Failed to create the specified directory " +
                    "for the injected file path=" + dstPath + ", this path may refer to a file instead");
        }
        FilePathMapper.getInstance().inject(pathType, protocol, dstPath);
    }

    /**
     * Reads host.gameInfo directly, so it needs a live host.
     */
    public String getAppId() {
        return host.gameInfo.appId;
    }

    /**
     * Stored so start passes it on to a new host, and also applied at once to an existing one.
     */
    public void setOnFirstFrameRenderedListener(OnFirstFrameRenderedListener listener) {
        firstFrameListener = listener;
        if (host != null) {
            host.setOnFirstFrameRenderedListener(firstFrameListener);
        }
    }

    // Packs up to 32 flags into an int, flag i at bit i
    public static int booleansToInt(boolean... flags) {
        if (flags == null || flags.length == 0) {
            return 0;
        }

        // Only the first 32 flags fit in an int; any beyond that are ignored. Example: (true,
        // false, true) gives 1 | 4 = 5.
        int bitCount = Math.min(flags.length, 32);
        int result = 0;
        for (int i = 0; i < bitCount; i++) {
            result |= (flags[i] ? 1 : 0) << i;
        }
        return result;
    }

    /**
     * These act on Host.getCurrentHost() rather than on this handle's host field.
     */
    public void muteAllAudio() {
        Host.getCurrentHost().muteAllAudio();
    }
    public void unmuteAllAudio() {
        Host.getCurrentHost().unmuteAllAudio();
    }

    /**
     * Without a host the view is not added and nothing is logged.
     */
    public void addViewToPlatformLayer(View view) {
        if (host == null) {
            return;
        }
        host.addViewToPlatformLayer(view);
    }

    public void removePlatformLayerView(View view) {
        if (host == null) {
            return;
        }
        host.removePlatformLayerView(view);
    }

    /**
     * Sets a static listener on GamePackageManager, so it applies beyond the current game.
     */
    public void setOnGamePackageDownloadListener(OnTJGameDownloadListener listener) {
        GamePackageManager.setDownloadListener(listener);
    }

    /**
     * Synchronized with the other profiler entry points. It requires the CPU profiler option, no
     * recording in progress and a live host. The running flag is set before the host call, so a
     * second call is rejected.
     */
    public synchronized void startCPUProfiler() {
        if (!enableCpuProfiler) {
            ULog.warn("Host_Runtime", "startCPUProfiler failed, please enable CpuProfiler");
            return;
        }

        if (cpuProfilerRunning) {
            ULog.warn("Host_Runtime", "startCPUProfiler failed, cpuProfiler is running");
            return;
        }

        if (host == null) {
            ULog.warn("Host_Runtime", "startCPUProfiler failed, host is not ready");
            return;
        }

        cpuProfilerRunning = true;

        ArrayList<String> profilerArgs = new ArrayList<>();
        profilerArgs.add("cpu_profile");
        host.toggleCpuProfiler(true, profilerArgs);
    }

    /**
     * Needs the same preconditions as starting, plus a valid directory and a non-empty file name.
     * One trailing slash is trimmed from the directory: "/sdcard/p/" and "a.cpuprofile" give
     * "/sdcard/p/a.cpuprofile".
     */
    public synchronized void stopCPUProfiler(String dir, String fileName) {
        if (!enableCpuProfiler) {
            ULog.warn("Host_Runtime", "stopCPUProfiler failed, please enable CpuProfiler");
            return;
        }

        if (!cpuProfilerRunning) {
            ULog.warn("Host_Runtime", "stopCPUProfiler failed, cpuProfiler is not running");
            return;
        }

        if (host == null) {
            ULog.warn("Host_Runtime", "stopCPUProfiler failed, host is not ready");
            return;
        }

        if (!BuildInfo.isValidDirPath(dir) || StringUtil.isEmpty(fileName)) {
            ULog.warn("Host_Runtime", "stopCPUProfiler failed,  invalid dirPath or fileName");
            return;
        }

        cpuProfilerRunning = false;

        ArrayList<String> profilerArgs = new ArrayList<>();

        profilerArgs.add("cpu_profile");
        profilerArgs.add((dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir) + "/" + fileName);

        host.toggleCpuProfiler(false, profilerArgs);
    }

    /**
     * Unlike the CPU profiler there is no running state, so snapshots may be taken repeatedly. The
     * path is built the same way, with one trailing slash trimmed before the file name is
     * appended.
     */
    public synchronized void takeHeapSnapshot(String dir, String fileName) {
        if (!enableMemoryProfiler) {
            ULog.warn("Host_Runtime", "takeHeapSnapshot failed, please enable memoryProfiler");
            return;
        }

        if (host == null) {
            ULog.warn("Host_Runtime", "takeHeapSnapshot failed, host is not ready");
            return;
        }

        if (!BuildInfo.isValidDirPath(dir) || StringUtil.isEmpty(fileName)) {
            ULog.warn("Host_Runtime", "takeHeapSnapshot failed,  invalid dirPath or fileName");
            return;
        }

        if (dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }

        dir = dir + "/" + fileName;

        host.takeHeapSanpshotAndSave(dir);
    }

}
