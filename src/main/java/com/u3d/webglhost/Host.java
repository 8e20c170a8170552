/*
 * Hosts the native WebGL engine inside a FrameLayout that stacks three full-size children: the
 * game surface at the bottom, the platform layer above it, and the host layer on top. The
 * constructor loads the native library once per process, starts the game thread, creates the
 * engine handle (hostPtr) and makes this host the static currentHost. Most engine calls are posted
 * through RunOnGameThread and read hostPtr only when they run. Device events become JSON that is
 * dispatched by name through nativeDispatchEvent. Results meant for TJGameHandle go to the
 * GameHandleCallback event bus on the main thread. The expected order is setup, then start, with
 * destroy ending the host; destroy zeroes hostPtr and clears currentHost.
 */
package com.u3d.webglhost;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.u3d.webglhost.bluetooth.BeaconInfo;
import com.u3d.webglhost.bluetooth.BluetoothBridge;
import com.u3d.webglhost.bluetooth.Device;
import com.u3d.webglhost.bus.EventBusFactory;
import com.u3d.webglhost.customCommand.CustomCommand;
import com.u3d.webglhost.filesystem.StoragePaths;
import com.u3d.webglhost.inspector.InspectorOptions;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.profiler.HeapSnapshot;
import com.u3d.webglhost.profiler.PerformanceOverlay;
import com.u3d.webglhost.profiler.performanceReporter.PerformanceReportMonitor;
import com.u3d.webglhost.profiler.performanceReporter.PerformanceReporter;
import com.u3d.webglhost.runtime.FilePathMapper;
import com.u3d.webglhost.runtime.HostError;
import com.u3d.webglhost.runtime.JsConsoleBridge;
import com.u3d.webglhost.runtime.MiniGameLaunchOption;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.console.JsConsole;
import com.u3d.webglhost.runtime.event.GameHandleCallback;
import com.u3d.webglhost.runtime.listener.OnFirstFrameRenderedListener;
import com.u3d.webglhost.runtime.privacy.PrivacyChecker;
import com.u3d.webglhost.script.GameConfig;
import com.u3d.webglhost.script.GameInfo;
import com.u3d.webglhost.script.GamePackageManager;
import com.u3d.webglhost.script.ScriptBuilder;
import com.u3d.webglhost.util.OrientationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The WebGL engine's Java side: the game view (a surface for the engine to draw on, a platform
 * layer the app may add views to, and a host layer for the camera, video and dialogs), the game
 * thread the engine runs on, and the calls between the engine and Java. The engine itself is
 * native (loaded through TJGameHandle.loadNativeLibrary); it calls the host's APIs through
 * HostManager, and the host tells it of device events and of the results of those calls.
 */
public class Host extends FrameLayout {
    private static final String TAG = "WEBGLHOST";
    /**
     * Posts to the main thread; both runOnUiThread and the GameHandleCallback delivery use it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The target of every static entry point. The newest constructed Host replaces any earlier
     * one, and destroy clears it only while it still points at the host being destroyed.
     */
    private static volatile Host currentHost;
    /**
     * Read and written only inside the synchronized loadLibrary.
     */
    private static boolean libraryLoaded;

    public final GameInfo gameInfo = new GameInfo();
    public final HostThread gameThread;
    public final SurfaceView gameSurfaceView;
    public PerformanceReportMonitor perfReportMonitor;
    public final SensorEventListener orientationListener;

    private final FrameLayout platformLayer;
    private final FrameLayout hostLayer;
    private final SensorManager sensorManager;
    private final JsConsoleBridge jsConsoleBridge;
    private final List<Device> connectedBluetoothDevices = new ArrayList<>();
    /**
     * The handle nativeCreate returned. It becomes 0 in destroy, so a posted call that runs after
     * destroy passes 0.
     */
    private int hostPtr;
    private boolean destroyed;
    /**
     * Set only when loadGame gets an entry script; a failed load or re-run does not reset it.
     */
    private boolean gameVerified;
    private boolean interrupted;
    private int screenOrientation;
    private boolean autoRotate;
    private boolean vConsoleShown;
    private boolean muted;
    private boolean audioRunning;
    /**
     * These two arrays are replaced by copies in the static setters, so a handler can keep reusing
     * its own sensor buffer.
     */
    private float[] gyroscopeValues = new float[3];
    private float[] linearAccel = new float[3];
    /**
     * These two arrays are fixed in size (9 and 3) and are handed out live by the getters, to be
     * filled in place.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];
    private String entryJs;
    private byte[] builtinCustomScript;
    private String exportLogPath;
    private String httpCachePath;
    /**
     * Defaults to 60 000 ms until setNetworkRequestTimeout changes it.
     */
    private long networkRequestTimeout = 60000L;
    private InspectorOptions inspectorOptions;
    private boolean lazyCompile = true;
    private boolean tjApiDebug;
    private boolean reportNetworkDetails;
    private int reportMetricsMask;
    private Double reportIntervalMs;
    private PrivacyChecker privacyChecker;
    private PerformanceReporter performanceReporter;
    private OnFirstFrameRenderedListener firstFrameListener;
    private PerformanceOverlay performanceOverlay;
    private int keyboardHeight;
    private SensorEventListener motionListener;

    public Host(Context context) {
        super(context);
        // The library must be loaded before nativeCreate at the end of the constructor can be
        // called.
        loadLibrary();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gameSurfaceView = new SurfaceView(context);
        // Surface lifecycle events go to SurfaceCallback, which holds this host.
        gameSurfaceView.getHolder().addCallback(new SurfaceCallback(this));
        // Children added later are drawn above earlier ones, so this order puts the engine's
        // surface under both view layers.
        addView(gameSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        platformLayer = new FrameLayout(context);
        platformLayer.setId(R.id.host_platform_container);
        addView(platformLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hostLayer = new FrameLayout(context);
        addView(hostLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // findActivity may return null here, for example when the host is built on a context that
        // wraps no Activity.
        jsConsoleBridge = new JsConsoleBridge(findActivity(context), this);
        orientationListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Sensor events go to the game thread's sensorHandler as message 2 with the event
                // as obj. The listener reads gameThread only when an event arrives, which is after
                // the constructor has assigned it.
                Message.obtain(gameThread.sensorHandler, 2, event).sendToTarget();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        gameThread = new HostThread(this);
        // The game thread is prepared before nativeCreate, so it exists by the time the engine is
        // created.
        gameThread.prepare();
        hostPtr = nativeCreate(this);
        // Published last, once the engine handle is set, so static calls never see a host without
        // hostPtr.
        currentHost = this;
    }

    /**
     * Static and synchronized, so hosts built at the same time load the library once. The flag is
     * set only after loading returns, so a load that throws is tried again by the next host.
     */
    private static synchronized void loadLibrary() {
        if (!libraryLoaded) {
            TJGameHandle.loadNativeLibrary("webglhost");
            libraryLoaded = true;
        }
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it meets an Activity, and returns
     * null if the chain ends first.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Host getCurrentHost() {
        return currentHost;
    }

    /**
     * Runs on the current host's game thread; dropped when there is no host.
     */
    public static void RunOnGameThread(Runnable runnable) {
        // The volatile field is read once, so the destroyed check and the post both use the same
        // host. The post goes to the current host's thread, which is this host's own only while
        // this host is current.
        Host host = currentHost;
        if (host == null || host.destroyed) {
            return;
        }
        host.gameThread.handler.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even when called on the main thread, so the runnable runs after the
        // current message finishes.
        mainHandler.post(runnable);
    }

    public Activity getCurrentActivity() {
        return findActivity(getContext());
    }

    public int getHostPtr() {
        return hostPtr;
    }

    // ---- set up and run the game -------------------------------------------------------------

    /**
     * Fills gameInfo for the game at gameUrl. Without a game id, the id is made from the url.
     */
    public void setup(String gameUrl, String gameId, String versionId, boolean useCache) {
        gameInfo.gameUrl = gameUrl;
        // Without a game id, the hex form of the url's hashCode is used. For example, a url whose
        // hashCode is 97 gets the id "61". Negative hashes give eight hex digits, because
        // toHexString treats the value as unsigned.
        gameInfo.appId = gameId != null ? gameId : Integer.toHexString(gameUrl.hashCode());
        gameInfo.versionId = versionId;
        // appVersion falls back to "0" when no version is given, while versionId itself stays
        // null.
        gameInfo.appVersion = versionId != null ? versionId : "0";
        gameInfo.gameType = EnvConfig.getProperty("GAME_TYPE", "hostminigame");
        // Each game gets its own folders under the shared user and temp directories, named by
        // appId. Creating the log folder also creates userDataPath, its parent, and the results of
        // mkdirs are ignored.
        gameInfo.userDataPath = StoragePaths.getUsrDir() + "/" + gameInfo.appId;
        gameInfo.userTempPath = StoragePaths.getInternalTempDir() + "/" + gameInfo.appId;
        gameInfo.logDirPath = gameInfo.userDataPath + "/log";
        new File(gameInfo.userTempPath).mkdirs();
        new File(gameInfo.logDirPath).mkdirs();
    }

    public void setGameUrl(String url) {
        gameInfo.gameUrl = url;
    }

    public String getUserDataPath() {
        return gameInfo.userDataPath;
    }

    public void overrideEntryJs(String entry) {
        entryJs = entry;
    }

    public void setBuiltinCustomScript(byte[] script) {
        builtinCustomScript = script;
    }

    /**
     * Loads the game on the game thread: fetches and unpacks its package, reads its
     * configuration, bundles the entry script and hands it to the engine. The result comes as
     * GameHandleCallback event 1.
     */
    public void start() {
        // The state is set on the calling thread before the post, so checkScriptInitial is already
        // false when start returns.
        gameThread.scriptState.set(ScriptState.GAME_SCRIPT_LOADING);
        RunOnGameThread(this::loadGame);
    }

    private void loadGame() {
        // loadGameConfig is called before gameInfo.entryJs and gameCodePath are read below. An
        // entry set with overrideEntryJs takes precedence over gameInfo.entryJs.
        GamePackageManager.init(getContext());
        GameConfig config = GamePackageManager.loadGameConfig(gameInfo);
        String entryName = entryJs != null ? entryJs : gameInfo.entryJs;
        String script = config == null || gameInfo.gameCodePath == null ? null : bundleEntry(entryName);
        // A missing config, code path or entry script all end in event 1 with
        // GAME_PACKAGE_NOT_EXIST. The state then stays GAME_SCRIPT_LOADING and gameVerified stays
        // as it was.
        if (script == null) {
            ULog.error(TAG, "The game package has no entry script: " + gameInfo.gameCodePath + "/" + entryName);
            sendGameHandleCallback(1, HostError.GAME_PACKAGE_NOT_EXIST.getCode(), HostError.GAME_PACKAGE_NOT_EXIST.getMessage());
            return;
        }
        gameVerified = true;
        gameThread.scriptState.set(ScriptState.GAME_SCRIPT_LOADED);
        // With the whitelist on, the engine gets the lists; without, it gets none and checks nothing.
        String whitelists = gameInfo.enableDomainWhiteList && gameInfo.domainWhitelists != null ? gameInfo.domainWhitelists.toJson() : null;
        // The game info is handed over before the script runs, so the engine knows the app id and
        // paths when the script starts. A null whitelist string is what the comment above means by
        // checking nothing.
        nativeSetGameInfo(hostPtr, gameInfo.appId, gameInfo.gameCodePath, gameInfo.userDataPath, whitelists);
        nativeRunScript(hostPtr, script, builtinCustomScript);
    }

    /**
     * The entry script as one AMD bundle, read from the unpacked package, or from the app's assets
     * for the built-in test scripts.
     */
    private String bundleEntry(String entryName) {
        // A file in the unpacked package wins, and its folder is marked as used. Otherwise the
        // same relative path is tried among the assets. The method returns null when neither
        // exists or when reading the asset fails.
        File entry = new File(gameInfo.gameCodePath, entryName);
        if (entry.isFile()) {
            GamePackageManager.touchLastUsed(new File(gameInfo.gameCodePath));
            return GamePackageManager.bundleScript(entry, new ScriptBuilder(), entryName, null, false, null);
        }
        String assetPath = gameInfo.gameCodePath + "/" + entryName;
        if (!GamePackageManager.assetExists(assetPath)) {
            return null;
        }
        try {
            // An asset entry is wrapped as a single module named after the entry, so it is bundled
            // in the same shape as a package entry.
            ScriptBuilder.ScriptModule module = new ScriptBuilder.ScriptModule();
            module.name = entryName;
            module.source = GamePackageManager.readAssetText(assetPath);
            return new ScriptBuilder().buildScript(new ScriptBuilder.ScriptModule[]{module}, null, false, null);
        } catch (java.io.IOException e) {
            ULog.error(TAG, "Failed to read " + assetPath, e);
            return null;
        }
    }

    public boolean checkScriptInitial() {
        // The states go in order: LOADING (start or reRunScript), LOADED (loadGame succeeded),
        // then INITIALIZED (setScriptBootstrapComplete).
        return gameThread.scriptState.get() == ScriptState.GAME_SCRIPT_INITIALIZED;
    }

    public void setScriptBootstrapComplete() {
        gameThread.scriptState.set(ScriptState.GAME_SCRIPT_INITIALIZED);
    }

    public void reRunScript() {
        gameThread.scriptState.set(ScriptState.GAME_SCRIPT_LOADING);
        RunOnGameThread(this::loadGame);
    }

    public void pause() {
        RunOnGameThread(() -> nativePause(hostPtr));
    }

    public void pauseDelayed(long delayMillis) {
        if (!destroyed) {
            // Posts to this host's own handler rather than the current host's. The pause reads
            // hostPtr when it runs, so it passes 0 if the host was destroyed in the meantime.
            gameThread.handler.postDelayed(() -> nativePause(hostPtr), delayMillis);
        }
    }

    public void resume() {
        RunOnGameThread(() -> nativeResume(hostPtr));
    }

    /**
     * Stops the engine and the game thread; the stop result comes as event 4.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        // The flag is set first, so a second call returns at once and RunOnGameThread drops
        // anything posted afterwards.
        destroyed = true;
        sensorManager.unregisterListener(orientationListener);
        if (motionListener != null) {
            sensorManager.unregisterListener(motionListener);
        }
        // Stops every sensor started through startSensor, as well as the orientation and motion
        // listeners.
        for (SensorEventListener listener : sensorListeners.values()) {
            sensorManager.unregisterListener(listener);
        }
        if (perfReportMonitor != null) {
            perfReportMonitor.stopUpdating();
        }
        // hostPtr is zeroed before the thread quits and the engine is destroyed, so code that
        // reads the field afterwards sees 0. The handle is kept locally for nativeDestroy, which
        // runs on the calling thread.
        int ptr = hostPtr;
        hostPtr = 0;
        gameThread.quitSafely();
        nativeDestroy(ptr);
        // Cleared only if no newer host has replaced this one.
        if (currentHost == this) {
            currentHost = null;
        }
        sendGameHandleCallback(4, 0, null);
    }

    public void setEnterOptions(MiniGameLaunchOption option) {
        gameInfo.launchOption = option;
        // The engine receives the option's string form, or "null" when no option is given.
        RunOnGameThread(() -> nativeDispatchEvent(hostPtr, "onEnterOptions", String.valueOf(option)));
    }

    // ---- settings from TJGameHandle ----------------------------------------------------------

    public void setPrivacyChecker(PrivacyChecker checker) {
        privacyChecker = checker;
    }

    public PrivacyChecker getPrivacyChecker() {
        return privacyChecker;
    }

    public void setNetworkRequestTimeout(long timeoutMs) {
        networkRequestTimeout = timeoutMs;
    }

    public void setInspectorOptions(InspectorOptions options) {
        inspectorOptions = options;
    }

    public void setHttpCachePath(String path) {
        httpCachePath = path;
    }

    public void enableLazyCompile(boolean enable) {
        lazyCompile = enable;
    }

    public void enableSurfaceTransparent(boolean transparent) {
        // With true, the surface is placed on top of the window, above the platform and host
        // layers.
        gameSurfaceView.setZOrderOnTop(transparent);
    }

    public void setEnableTJApiDebug(boolean enable) {
        tjApiDebug = enable;
    }

    public void setEnableReportPerformanceMetrics(boolean networkDetails, int metricsMask, Double intervalMs) {
        reportNetworkDetails = networkDetails;
        reportMetricsMask = metricsMask;
        reportIntervalMs = intervalMs;
    }

    public void setPerformanceReportAgent(PerformanceReporter reporter) {
        performanceReporter = reporter;
    }

    public void initPerfReportMonitor(boolean memory, boolean cpu) {
        // The old monitor is stopped before it is replaced, so only one keeps updating.
        if (perfReportMonitor != null) {
            perfReportMonitor.stopUpdating();
        }
        perfReportMonitor = new PerformanceReportMonitor(cpu, memory);
    }

    public void reportGeneralMetrics(String data) {
        // Without a reporter set, the data is dropped.
        if (performanceReporter != null) {
            performanceReporter.reportMessage(data);
        }
    }

    public void setOnFirstFrameRenderedListener(OnFirstFrameRenderedListener listener) {
        firstFrameListener = listener;
    }

    public void setMuteAllAudio(boolean mute) {
        if (mute) {
            muteAllAudio();
        } else {
            unmuteAllAudio();
        }
    }

    public void muteAllAudio() {
        // The Java-side flag changes at once; the engine learns of it only when the posted event
        // runs.
        muted = true;
        RunOnGameThread(() -> nativeDispatchEvent(hostPtr, "muteAllAudio", "true"));
    }

    public void unmuteAllAudio() {
        muted = false;
        RunOnGameThread(() -> nativeDispatchEvent(hostPtr, "muteAllAudio", "false"));
    }

    public boolean isAudioRunning() {
        // Stays false until a playback interruption has ended, because audioRunning starts false
        // and only triggerPlaybackInterruptionEnd sets it to true.
        return audioRunning && !muted;
    }

    public void updateFileSystemPaths() {
        // The mapping is copied into JSON on the calling thread. Because the try wraps the loop, a
        // rule that fails to convert stops the copy, so the rules after it are not sent.
        // needUpdate is cleared before the event is posted.
        FilePathMapper mapper = FilePathMapper.getInstance();
        JSONObject rules = new JSONObject();
        try {
            for (Map.Entry<String, String> rule : mapper.getMapping().entrySet()) {
                rules.put(rule.getKey(), rule.getValue());
            }
        } catch (JSONException e) {
            ULog.error(TAG, "file system rules", e);
        }
        mapper.setNeedUpdate(false);
        RunOnGameThread(() -> nativeDispatchEvent(hostPtr, "updateFileSystemPaths", rules.toString()));
    }

    // ---- layers and layouts ------------------------------------------------------------------

    public void addViewToPlatformLayer(View view) {
        // Views for the app, drawn above the game surface and below the host layer.
        platformLayer.addView(view);
    }

    public void removePlatformLayerView(View view) {
        platformLayer.removeView(view);
    }

    public void addViewToHostLayer(View view) {
        hostLayer.addView(view);
    }

    private void inflate(int layout) {
        // Inflated straight into the host, after the three layers, so these views are drawn above
        // all of them.
        LayoutInflater.from(getContext()).inflate(layout, this, true);
    }

    private void removeById(int id) {
        // Removes the first view in the tree with that id from whichever parent actually holds it;
        // a missing id does nothing.
        View view = findViewById(id);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void inflaterLoadingLayout(boolean show) {
        // false does nothing, so an already inflated layout is not removed by these inflaters.
        if (show) {
            inflate(R.layout.loading_layout);
        }
    }

    public void inflaterMenuLayout(boolean show) {
        if (show) {
            // The layout is chosen by the orientation at the time of the call; inflaterLandLayouts
            // swaps it later.
            inflate(OrientationUtil.isLandscape() ? R.layout.menu_view_land : R.layout.menu_view);
        }
    }

    public void inflaterSimpleLayout(boolean show) {
        if (show) {
            inflate(OrientationUtil.isLandscape() ? R.layout.simple_dialog_land : R.layout.simple_dialog);
        }
    }

    public void inflaterProfilerLayout(boolean show) {
        if (show) {
            inflate(R.layout.window_profiler);
        }
    }

    /**
     * Swaps the menu and dialog for their landscape forms once the screen has turned.
     */
    public void inflaterLandLayouts(boolean showMenu) {
        // Removes the menu views and the dialog, then inflates the menu again for the current
        // orientation. The dialog is shown again only when a debug profiler view exists.
        removeById(R.id.navigation_bar);
        removeById(R.id.mask_view);
        removeById(R.id.menu_more);
        removeById(R.id.menu_debug);
        removeById(R.id.simple_dialog);
        inflaterMenuLayout(showMenu);
        if (findViewById(R.id.debug_profiler) != null) {
            inflaterSimpleLayout(true);
        }
    }

    // ---- debug tools ---------------------------------------------------------------------------

    public void initVConsole() {
        // Each call inflates another container, but findViewById finds the first one.
        inflate(R.layout.v_console);
        View vConsole = findViewById(R.id.v_console);
        JsConsole console = new JsConsole(getContext());
        // Page script in the console reaches the bridge under the name "webglhost". The console is
        // kept as the container's tag so that other code can find it.
        console.addJavascriptInterface(jsConsoleBridge, "webglhost");
        ((ViewGroup) vConsole).addView(console);
        vConsole.setTag(console);
        vConsoleShown = true;
    }

    public void sendVConsole(int reqId, String data) {
        // The message is stored first and then flushed on the main thread, so callers on any
        // thread reach the console in order.
        jsConsoleBridge.stashMessage(reqId, data);
        runOnUiThread(new ConsoleFlusher(this));
    }

    public void sendVConsoleHistoryMsg() {
        runOnUiThread(new ConsoleFlusher(this));
    }

    public void sendVConsoleLogRequest() {
        runOnUiThread(new ConsoleLogExporter(this));
    }

    public void setExportLogPath(String path) {
        exportLogPath = path;
    }

    public String getExportLogPath() {
        return exportLogPath;
    }

    public void showOrHideDebugProfiler(View debugProfiler) {
        // INVISIBLE counts as hidden, so from INVISIBLE the view becomes VISIBLE.
        debugProfiler.setVisibility(debugProfiler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void showOrHideProfiler() {
        // Created on first use and added above every view present at that moment.
        if (performanceOverlay == null) {
            performanceOverlay = new PerformanceOverlay(getContext());
            // The overlay starts hidden; the first toggle shows it.
            performanceOverlay.getView().setVisibility(View.GONE);
            addView(performanceOverlay.getView());
        }
        performanceOverlay.toggleOverlay();
    }

    public void getFrameRate(double[] out) {
        // Runs synchronously on the calling thread, unlike the posted calls; the engine fills the
        // caller's array.
        nativeGetFrameRate(hostPtr, out);
    }

    public void getHeapSnapshot(HeapSnapshot out) {
        // The engine fills two slots: the total heap size first, then external memory. Both are
        // truncated to long.
        double[] values = new double[2];
        nativeGetHeapSnapshot(hostPtr, values);
        out.m_totalHeapSize = (long) values[0];
        out.m_externalMemory = (long) values[1];
    }

    public void triggerFullGC() {
        RunOnGameThread(() -> nativeDispatchEvent(hostPtr, "triggerFullGC", null));
    }

    public void toggleCpuProfiler(boolean start, ArrayList<String> args) {
        // The event name depends on start, and the args are sent as a JSON array.
        RunOnGameThread(() -> nativeDispatchEvent(hostPtr, start ? "startProfiler" : "stopProfiler", new JSONArray(args).toString()));
    }

    public void takeHeapSanpshotAndSave(String path) {
        RunOnGameThread(() -> nativeDispatchEvent(hostPtr, "takeHeapSnapshot", path));
    }

    public void openOrCloseCSharpDebugger(Context context, boolean open) {
        RunOnGameThread(() -> nativeDispatchEvent(hostPtr, "csharpDebugger", String.valueOf(open)));
    }

    public void emitPageScreencastFrame(int ptr, ByteBuffer frame, int offset, int length) {
        // Uses the handle the caller passes, not hostPtr, and runs on the calling thread.
        nativeEmitScreencastFrame(ptr, frame, offset, length);
    }

    // ---- custom commands and scripts -----------------------------------------------------------

    public void runCustomScriptInternal(String script, long id) {
        // The id comes back with the script's value through onNativeScriptResult, so the result
        // can be matched to its request.
        RunOnGameThread(() -> nativeRunCustomScript(hostPtr, script, id));
    }

    public void onCustomCommandResult(long id, Bundle result) {
        // The Bundle is converted on the calling thread, so changes made to it after this call do
        // not reach the engine. A null result is sent as an empty object.
        JSONObject json = new JSONObject();
        if (result != null) {
            try {
                for (String key : result.keySet()) {
                    json.put(key, JSONObject.wrap(result.get(key)));
                }
            } catch (JSONException e) {
                ULog.error(TAG, "custom command result", e);
            }
        }
        RunOnGameThread(() -> nativeCustomCommandResult(hostPtr, id, json.toString()));
    }

    // ---- device events for the game -----------------------------------------------------------

    private void dispatch(String name, JSONObject data) {
        // The data is serialized on the game thread when the post runs, so the caller must not
        // change it after dispatch.
        RunOnGameThread(() -> nativeDispatchEvent(hostPtr, name, data.toString()));
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            // Arguments alternate key then value. An odd trailing key is ignored, so json("x", 1,
            // "y") gives {"x":1}. A key that is not a String throws ClassCastException, which the
            // catch does not handle.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], JSONObject.wrap(pairs[i + 1]));
            }
        } catch (JSONException e) {
            ULog.error(TAG, "event data", e);
        }
        return json;
    }

    private static JSONObject json(Device device) {
        return json("name", device.name, "deviceId", device.address, "alias", device.alias,
                "advertisServiceUUIDs", new JSONArray(java.util.Arrays.asList(device.uuids)));
    }

    public void onBLECharacteristicChange(String deviceId, String serviceId, String characteristicId, String base64Value) {
        dispatch("onBLECharacteristicValueChange", json("deviceId", deviceId, "serviceId", serviceId, "characteristicId", characteristicId, "value", base64Value));
    }

    public void onBLEConnectionStateChange(String deviceId, boolean connected) {
        dispatch("onBLEConnectionStateChange", json("deviceId", deviceId, "connected", connected));
    }

    public void onBLEMTUChange(String deviceId, int mtu) {
        dispatch("onBLEMTUChange", json("deviceId", deviceId, "mtu", mtu));
    }

    public void onBLEPeripheralConnectionStateChange(String serverId, String deviceId, boolean connected) {
        dispatch("onBLEPeripheralConnectionStateChanged", json("serverId", serverId, "deviceId", deviceId, "connected", connected));
    }

    public void onCharacteristicReadRequest(String serverId, String characteristicId, int callbackId) {
        dispatch("onCharacteristicReadRequest", json("serverId", serverId, "characteristicId", characteristicId, "callbackId", callbackId));
    }

    public void onCharacteristicWriteRequest(String serverId, String characteristicId, int offset, byte[] value) {
        dispatch("onCharacteristicWriteRequest", json("serverId", serverId, "characteristicId", characteristicId, "offset", offset,
                "value", Base64.encodeToString(value == null ? new byte[0] : value, Base64.NO_WRAP)));
    }

    public void onBluetoothDeviceFound(Device device) {
        // Even a single device is sent inside a one-element "devices" array.
        dispatch("onBluetoothDeviceFound", json("devices", new JSONArray().put(json(device))));
    }

    public void onBluetoothAdapterStateChange(Object state) {
        dispatch("onBluetoothAdapterStateChange", json("state", String.valueOf(state)));
    }

    public void addConnectedBluetoothDevice(Device device) {
        connectedBluetoothDevices.add(device);
    }

    public void onBeaconServiceChange(boolean available, boolean discovering) {
        dispatch("onBeaconServiceChange", json("available", available, "discovering", discovering));
    }

    public void onBeaconUpdate(ArrayList<BeaconInfo> beacons) {
        JSONArray list = new JSONArray();
        for (BeaconInfo beacon : beacons) {
            // Each beacon is sent as its string form.
            list.put(String.valueOf(beacon));
        }
        dispatch("onBeaconUpdate", json("beacons", list));
    }

    /**
     * Starts connecting to a connected or bonded device; 1 from the bridge means the attempt
     * started, and the connection itself comes as onBLEConnectionStateChange.
     */
    public void createBLEConnection(String deviceId, int requestId) {
        // Only a bridge result of 1 counts as started. Anything else reports code 10002. Either
        // way the answer reaches the game on the game thread through CallbackNotifier.
        boolean started = BluetoothBridge.connectGatt(getContext().getApplicationContext(), deviceId, 10000L) == 1;
        CallbackNotifier.postResult(requestId, started, started ? 0 : 10002,
                started ? "createBLEConnection:ok" : "createBLEConnection:fail, no device");
    }

    public void setBLEMTU(String deviceId, int mtu) {
        // Neither call posts a result here.
        BluetoothBridge.requestMtu(deviceId, mtu);
    }

    public void writeBLECharacteristicValue(String deviceId, String serviceId, String characteristicId, byte[] value, String writeType) {
        BluetoothBridge.writeCharacteristic(deviceId, serviceId, characteristicId, value, writeType);
    }

    public void onAudioRecordingInterruptBegin() {
        // Recording interruptions leave audioRunning alone; only playback ones change it.
        dispatch("onAudioInterruptionBegin", json("source", "recording"));
    }

    public void onAudioRecordingInterruptEnd() {
        dispatch("onAudioInterruptionEnd", json("source", "recording"));
    }

    public void triggerPlaybackInterruptionBegin() {
        audioRunning = false;
        dispatch("onAudioInterruptionBegin", json("source", "playback"));
    }

    public void triggerPlaybackInterruptionEnd() {
        audioRunning = true;
        dispatch("onAudioInterruptionEnd", json("source", "playback"));
    }

    // ---- keyboard and window -------------------------------------------------------------------

    public void onShowKeyboard(String value, int cursor, boolean confirmHold, boolean confirmValue, String confirmType) {
        dispatch("onKeyboardShow", json("value", value, "cursor", cursor, "confirmHold", confirmHold, "confirmType", confirmType));
    }

    public void onUpdateKeyboard(String value) {
        dispatch("onKeyboardInput", json("value", value));
    }

    public void onHideKeyboard(String value) {
        // Hiding the keyboard resets the height that getKeyboardHeight reports to 0.
        keyboardHeight = 0;
        dispatch("onKeyboardComplete", json("value", value));
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void onSetDeviceOrientation(String orientation, int requestId) {
        // Orientation requests go to sensorHandler as message 1, with the request id in arg1.
        // Window changes go to windowHandler as 0 (brightness), 2 (keep screen on) and 3 (capture
        // effect), with values passed as strings.
        Message.obtain(gameThread.sensorHandler, 1, requestId, 0, orientation).sendToTarget();
    }

    public void onScreenBrightnessChange(float brightness) {
        Message.obtain(gameThread.windowHandler, 0, String.valueOf(brightness)).sendToTarget();
    }

    public void onSetKeepScreenOn(boolean keepScreenOn) {
        Message.obtain(gameThread.windowHandler, 2, String.valueOf(keepScreenOn)).sendToTarget();
    }

    public void onSetVisualEffectOnCapture(String effect) {
        Message.obtain(gameThread.windowHandler, 3, effect).sendToTarget();
    }

    void attachSurface(Surface surface, int width, int height) {
        // Called from this package when the surface is ready; the attach is posted so the engine
        // sees it on the game thread.
        RunOnGameThread(() -> nativeAttachSurface(hostPtr, surface, width, height));
    }

    // ---- sensors ------------------------------------------------------------------------------

    private static int rateOf(String interval) {
        // "game" and "ui" get their own rates. Any other string, including "normal" and null, gets
        // SENSOR_DELAY_NORMAL.
        if ("game".equals(interval)) {
            return SensorManager.SENSOR_DELAY_GAME;
        }
        if ("ui".equals(interval)) {
            return SensorManager.SENSOR_DELAY_UI;
        }
        return SensorManager.SENSOR_DELAY_NORMAL;
    }

    public boolean isAccelerometerAvailable() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public boolean isGyroscopeAvailable() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    public boolean isMagnetometerAvailable() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    public boolean hasPressureSensor() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
    }

    /**
     * One listener per sensor type, which is what makes a second start of the same type return 1.
     */
    private final Map<Integer, SensorEventListener> sensorListeners = new HashMap<>();

    /**
     * 0 when the sensor starts; 1 when it already runs and must be stopped first.
     */
    private int startSensor(int type, String event, String interval) {
        // A sensor that is already running keeps its old rate and event name.
        if (sensorListeners.containsKey(type)) {
            return 1;
        }
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                float[] v = sensorEvent.values;
                // Missing axes are sent as 0; a sensor that reports one value gives y and z of 0.
                dispatch(event, json("x", v[0], "y", v.length > 1 ? v[1] : 0, "z", v.length > 2 ? v[2] : 0));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // The entry is stored even when the device has no such sensor, so a later start of that
        // type returns 1 until stopSensor is called.
        sensorListeners.put(type, listener);
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(type), rateOf(interval));
        return 0;
    }

    /**
     * Returns 0 whether or not the sensor was running.
     */
    public int stopSensor(int type) {
        SensorEventListener listener = sensorListeners.remove(type);
        if (listener != null) {
            sensorManager.unregisterListener(listener);
        }
        return 0;
    }

    public int startAccelerometer(String interval) {
        return startSensor(Sensor.TYPE_ACCELEROMETER, "onAccelerometerChange", interval);
    }

    public int startGyroscope(String interval) {
        return startSensor(Sensor.TYPE_GYROSCOPE, "onGyroscopeChange", interval);
    }

    public int startCompass() {
        return startSensor(Sensor.TYPE_MAGNETIC_FIELD, "onCompassChange", "normal");
    }

    public int startDeviceMotionListening(String interval) {
        return startSensor(Sensor.TYPE_ROTATION_VECTOR, "onDeviceMotionChange", interval);
    }

    // ---- results for the engine ---------------------------------------------------------------

    /**
     * Posts the result of a start (1), play (2), pause (3) or stop (4) request to TJGameHandle on
     * the main thread.
     */
    static void sendGameHandleCallback(int event, int code, String message) {
        GameHandleCallback callback = new GameHandleCallback(event, code, message);
        // On the main thread the value is set at once; from any other thread it is posted to the
        // main thread. The callback is built first, so its values are fixed at the time of the
        // call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBusFactory.getEventOfType("GameHandleCallback", GameHandleCallback.class).setValue(callback);
        } else {
            mainHandler.post(() -> EventBusFactory.getEventOfType("GameHandleCallback", GameHandleCallback.class).setValue(callback));
        }
    }

    /**
     * Called by the engine when a request of TJGameHandle has finished.
     */
    static void onNativeResult(int ptr, int event, int code, String message) {
        sendGameHandleCallback(event, code, message);
    }

    /**
     * Called by the engine once the game has drawn its first frame.
     */
    static void onNativeFirstFrame(int ptr) {
        Host host = currentHost;
        // Only the current host whose handle matches is notified, so a destroyed host (ptr 0) or a
        // replaced one gets nothing. The listener is taken on the calling thread and run on the
        // main thread.
        if (host != null && host.hostPtr == ptr && host.firstFrameListener != null) {
            OnFirstFrameRenderedListener listener = host.firstFrameListener;
            runOnUiThread(listener::onFirstFrameRendered);
        }
    }

    /**
     * Called by the engine when a script of CustomCommand.runCustomScript has run.
     */
    static void onNativeScriptResult(long id, String value) {
        Bundle bundle = new Bundle();
        // The engine's value is passed on under the key "value" of the Bundle.
        bundle.putString("value", value);
        runOnUiThread(() -> CustomCommand.invokeRunCustomScriptListener(id, bundle));
    }

    // ---- accessors for the handlers of this package -----------------------------------------------

    static boolean isInterrupted(Host host) {
        return host.interrupted;
    }

    static void setInterrupted(Host host, boolean value) {
        host.interrupted = value;
    }

    static int getScreenOrientation(Host host) {
        return host.screenOrientation;
    }

    static void setScreenOrientation(Host host, int value) {
        host.screenOrientation = value;
    }

    static boolean isGameVerified(Host host) {
        return host.gameVerified;
    }

    static boolean isDestroyed(Host host) {
        return host.destroyed;
    }

    static int getHostPointer(Host host) {
        return host.hostPtr;
    }

    static SensorManager getSensorManager(Host host) {
        return host.sensorManager;
    }

    static void setGyroscopeValues(Host host, float[] values) {
        // The copy means the caller can go on writing into its own array.
        host.gyroscopeValues = values.clone();
    }

    static float[] getGyroscopeValues(Host host) {
        return host.gyroscopeValues;
    }

    static void setLinearAccel(Host host, float[] values) {
        host.linearAccel = values.clone();
    }

    static float[] getLinearAccel(Host host) {
        return host.linearAccel;
    }

    static float[] getRotationMatrix(Host host) {
        return host.rotationMatrix;
    }

    static float[] getOrientationAngles(Host host) {
        return host.orientationAngles;
    }

    static boolean isAutoRotate(Host host) {
        return host.autoRotate;
    }

    static void setAutoRotate(Host host, boolean value) {
        host.autoRotate = value;
    }

    static boolean isVConsoleShown(Host host) {
        return host.vConsoleShown;
    }

    static JsConsoleBridge getJsConsoleBridge(Host host) {
        return host.jsConsoleBridge;
    }

    static void invokeOnDeviceOrientation(Host host, int ptr, String orientation) {
        // Posted, and uses the ptr passed in rather than the host's field.
        RunOnGameThread(() -> nativeDispatchEvent(ptr, "onDeviceOrientationChange", json("value", orientation).toString()));
    }

    static void invokeOnUserCapture(Host host, int ptr) {
        // Unlike invokeOnDeviceOrientation, this runs on the calling thread.
        nativeDispatchEvent(ptr, "onUserCaptureScreen", null);
    }

    // ---- the engine ------------------------------------------------------------------------------

    private static native int nativeCreate(Host host);

    /**
     * Every one of these takes the handle nativeCreate returned, which is 0 once the host is
     * destroyed.
     */
    private static native void nativeDestroy(int ptr);

    private static native void nativeSetGameInfo(int ptr, String appId, String gameCodePath, String userDataPath, String domainWhitelists);

    private static native void nativeRunScript(int ptr, String script, byte[] builtinScript);

    private static native void nativePause(int ptr);

    private static native void nativeResume(int ptr);

    private static native void nativeAttachSurface(int ptr, Surface surface, int width, int height);

    private static native void nativeDispatchEvent(int ptr, String name, String data);

    private static native void nativeRunCustomScript(int ptr, String script, long id);

    private static native void nativeCustomCommandResult(int ptr, long id, String result);

    /**
     * Both fill the caller's double array in place; getHeapSnapshot passes two slots.
     */
    private static native void nativeGetFrameRate(int ptr, double[] out);

    private static native void nativeGetHeapSnapshot(int ptr, double[] out);

    private static native void nativeEmitScreencastFrame(int ptr, ByteBuffer frame, int offset, int length);

    /**
     * The result of a request the game made through HostManager.
     */
    public static native void onJavaResult(int ptr, int requestId, boolean success, int errCode, String errMsg);
}
