/*
 * Hosts a native NSH runtime, addressed by the long `handle` that `Native.create` returns, inside
 * an Android FrameLayout. The embedding app loads code through one of the load, run or connect
 * methods. Each of these sets the asset root (dev-server URL, on-disk directory or APK asset
 * prefix) that `readAsset` and `setMediaSource` resolve against, then hands the code to `Native`.
 * The native side calls back from other threads through `submit`, `hostMessage`, `openUrlMessage`,
 * `requestJsFrame` and similar methods, which post their work to the main looper. Insets,
 * keyboard, locale, font scale and lifecycle are gathered in `publishEnvironment` and sent as one
 * float array. `destroy` zeroes `handle`, and every method that checks it then returns early.
 */
package com.melritec.nsh;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ShaderEffects;
import unnamed.ViewsApi26;

/**
 * The platform view you mount a running NSH app into: it resizes to your layout,
 * handles touch, and reports its size to the app.
 */
public class NshView extends FrameLayout {
    /** Sets where and how much the app caches. */
    public void setCacheOptions(NshCacheOptions options) {
        // A null directory is passed to the native side as a null path; `handle` is not checked
        // here.
        Native.setCache(handle, options.location, options.directory == null ? null
                : options.directory.getPath(), options.images, options.imagesMaxMegabytes);
    }

    /**
     * Log tag for every message this view writes.
     */
    private static final String TAG = "nsh";
    /**
     * One process-wide instance, registered on the Application the first time an attached view
     * asks for it. It records each activity's state as 0 (resumed), 1 (started or paused) or 2
     * (stopped) and pushes every change to the views in `views`. The WeakHashMap lets finished
     * activities drop out without an explicit remove.
     */
    public static final class Lifecycles implements Application.ActivityLifecycleCallbacks {
        private static Lifecycles registered;
        private final WeakHashMap<Activity, Integer> states = new WeakHashMap<>();
        private final ArrayList<NshView> views = new ArrayList<>();
        private Lifecycles() { }
        public static Lifecycles of(Activity activity) {
            // Registration happens only once, so later activities of the same application reuse
            // this instance, and its callbacks already cover them.
            if (registered == null) {
                registered = new Lifecycles();
                activity.getApplication().registerActivityLifecycleCallbacks(registered);
            }
            return registered;
        }
        /**
         * Returns null until a start, resume, pause or stop has been seen for this activity,
         * because `onActivityCreated` records nothing.
         */
        public Integer state(Activity activity) { return states.get(activity); }
        @Override public void onActivityResumed(Activity activity) { state(activity, 0); }
        @Override public void onActivityStarted(Activity activity) { state(activity, 1); }
        /**
         * Paused shares code 1 with started, so the lifecycle value separates only foreground (0),
         * visible-but-not-resumed (1) and stopped (2).
         */
        @Override public void onActivityPaused(Activity activity) { state(activity, 1); }
        @Override public void onActivityStopped(Activity activity) { state(activity, 2); }
        /**
         * Destruction only forgets the activity; attached views are not notified, so their
         * `lifecycle` keeps its last value.
         */
        @Override public void onActivityDestroyed(Activity activity) { states.remove(activity); }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        private void state(Activity activity, int state) {
            states.put(activity, state);
            // Iterates a copy so that a view attaching or detaching during the callback cannot
            // modify the list mid-loop. Each view ignores states that belong to other activities.
            for (NshView view : new ArrayList<>(views)) view.activityState(activity, state);
        }

    }

    /**
     * Routes Back key events that no view consumed to `onBackKey`. The constructor installs it
     * only on API 28 and above, where `OnUnhandledKeyEventListener` exists.
     */
    public static final class BackKeys {
        private static final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
            private final NshView view;
            UnhandledKeyListener(NshView view) {
                this.view = view;
            }
            @Override
            public boolean onUnhandledKeyEvent(View target, KeyEvent event) {
                // The boolean from `onBackKey` tells the framework whether the unhandled event is
                // now consumed.
                return handleUnhandledKey(view, target, event);
            }
        }

        public static void install(NshView view) {
            // key events no view consumed reach onBackKey
            view.addOnUnhandledKeyEventListener(new UnhandledKeyListener(view));
        }

        private static boolean handleUnhandledKey(NshView view, View target, KeyEvent event) {
            return view.onBackKey(event);
        }

        private BackKeys() { }
    }

    /**
     * Runs on the main thread from `dispatchHostMessage`, with the request's JSON already parsed.
     * The handler is responsible for settling `reply`.
     */
    public interface HostHandler {
        void handle(Object parameters, NshHostReply reply);
    }

    /**
     * Called on the main thread, posted by `reportError`.
     */
    public interface ErrorListener {
        void onError(String message);
    }

    /** Loads the app from an asset `.nshc` bundle. */
    public boolean loadAssetBundle(String path) {
        // Without `trustUpdater`, `nsh-updater.json` is never read and the native side receives
        // null for it.
        return loadAssetBundle(path, false);
    }

    /** With {@code trustUpdater} the bundle's updater configuration is passed along too. */
    public boolean loadAssetBundle(String path, boolean trustUpdater) {
        try {
            // `bundle.nshc` is required: if it is missing the exception reaches the catch below,
            // which reports it and returns false. `capabilities.json` and `app.json` are optional
            // and become null when absent.
            byte[] bytecode = Net.readAll(getContext().getAssets().open(path + "/bundle.nshc"));
            String capabilities = readAssetText(path + "/capabilities.json");
            String packageJson = readAssetText(path + "/app.json");
            String updater = trustUpdater
                    ? readAssetText(path + "/assets/nsh-updater.json") : null;
            // All three asset roots are switched before `Native.load`, so assets requested while
            // the bundle loads already resolve against this APK prefix. For example, path
            // "apps/demo" gives "apps/demo/assets/".
            assetHttp = null;
            assetDir = null;
            assetApk = path + "/assets/";
            // The `true` flag accompanies bytecode here, whereas `loadBundleFile` passes `false`
            // with source text and a source map.
            Native.load(handle, bytecode, true, null, capabilities, packageJson, updater);
            return true;
        } catch (Exception e) {
            reportError("cannot read the app bundle: " + e);
            return false;
        }
    }

    /**
     * Only an IOException, such as a missing asset, maps to null; any other failure propagates to
     * the caller.
     */
    private String readAssetText(String path) {
        try {
            return new String(
                    Net.readAll(getContext().getAssets().open(path)),
                    StandardCharsets.UTF_8);
        } catch (IOException missing) {
            return null;
        }
    }

    public void setStorageDirectory(File directory) {
        // A null directory is passed on as a null path.
        Native.setStorage(handle, directory == null ? null : directory.getPath());
    }
    /**
     * Posts work from whatever thread the native side calls on to the UI thread, where every view
     * and Choreographer call below runs.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Native instance handle; 0 means no runtime, either after `destroy` or when creation returned
     * 0. It is zeroed under `hostLock` so that locked callers never pass a destroyed handle.
     */
    long handle;
    private final Mounter mounter;
    private final Box root;
    /**
     * When set, `dispatchDraw` lets it draw the whole view in place of the children, and size or
     * invalidation changes are forwarded to it.
     */
    Box screen;
    private final TouchTracker touches;
    /**
     * Shader frame receivers keyed by tag, consulted before mounted views in `shaderFrame` and
     * emptied by `endShaders`.
     */
    final SparseArray<ShaderFrames> navFrames = new SparseArray<>();
    /**
     * Volatile because `readAsset` and `setMediaSource` read these off the thread that sets them.
     * Readers take a local copy of each and check HTTP first, then directory, then APK.
     */
    private volatile String assetHttp, assetApk;
    /**
     * Safe-area insets in dp, ordered top, right, bottom, left, as last published; all zero until
     * the first publish.
     */
    private float[] safe = new float[4];
    private float density;
    /**
     * Last IME height in pixels; `mounter.keyboard` is called only when a new value differs from
     * it.
     */
    private float keyboard;
    /**
     * Sent as the sixth environment value; 250 until changed from elsewhere in the package.
     */
    long keyboardDuration = 250;
    /**
     * Host overrides: a null locale or a non-positive or infinite scale means the system value is
     * used.
     */
    private Locale hostLocale;
    private float hostFontScale;
    private String timeZone = TimeZone.getDefault().getID();
    /**
     * Mirrors the `Lifecycles` codes for this view's activity. It starts at 0, so a view whose
     * activity state is unknown counts as resumed.
     */
    private int lifecycle;

    private AccessibilityManager accessibility() {
        return (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity turns up. An application context or a
     * non-wrapper context yields null, and with it no lifecycle tracking or back exit.
     */
    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void activityState(Activity activity, int state) {
        // Ignores other activities and repeated states, so each transition is handled once.
        if (activity != activity(getContext()) || state == lifecycle) return;
        lifecycle = state;
        // Republishes because `lifecycle` is one of the environment values.
        publishEnvironment(getRootWindowInsets());
        // Leaving the resumed state drops the preload candidate; `videoForeground` also requires
        // attachment.
        if (!videoForeground()) clearVideoPreloadCandidate();
        // Stopping (code 2) releases idle players globally, not just this view's.
        if (state == 2) VideoMedia.releaseIdlePlayers();
    }

    /**
     * Registered on attach and unregistered on detach. A time-zone change updates `timeZone` from
     * the broadcast's `time-zone` extra, falling back to the default zone. Both actions republish
     * the environment.
     */
    private final BroadcastReceiver timeChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                String zone = intent.getStringExtra("time-zone");
                timeZone = zone == null ? TimeZone.getDefault().getID() : zone;
            }
            publishEnvironment(getRootWindowInsets());
        }
    };
    /**
     * Touch exploration is one of the environment values, so any change republishes.
     */
    private final AccessibilityManager.TouchExplorationStateChangeListener screenReader =
            enabled -> publishEnvironment(getRootWindowInsets());

    /**
     * Uses `files/nsh` and `cache/nsh` under the app's private directories.
     */
    public NshView(Context context) {
        this(context, false);
    }

    public NshView(Context context, boolean emulator) {
        this(context, emulator, new File(context.getFilesDir(), "nsh"),
                new File(context.getCacheDir(), "nsh"));
    }

    public NshView(Context context, boolean emulator, File storageDirectory, File cacheDirectory) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        // Static field, so the most recently constructed view sets it for all of them.
        TextLayouts.cacheDir = context.getCacheDir();
        mounter = new Mounter(this, new Images(new ViewAssetSource(this)));
        root = mounter.root;
        // The mounter's root fills this view, and the app's tree is mounted under it.
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touches = new TouchTracker(mounter, this);
        mounter.touchTrackers.add(touches);
        // Lets mounted children draw past their parents' bounds.
        setClipChildren(false);
        // Being focusable in touch mode, and taking focus before descendants, lets this view
        // receive key events even when no child holds focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ViewsApi26.apply(this);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        setScrollContainer(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Needs API 30, the level this check requires.
            KeyboardAnimation.install(this, mounter);
        }
        // Below API 28, `dispatchKeyEvent` routes unconsumed keys to `onBackKey` instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) BackKeys.install(this);
        // Created last, so the mounter, root and touch tracker already exist when the native side
        // receives this view.
        handle = Native.create(this, density, emulator, storageDirectory.getPath(),
                cacheDirectory.getPath());
    }

    /**
     * Runs a pure-Rust native app instead of a JavaScript bundle; its assets
     * resolve under {@code assetsDir + "/assets/"} in this APK's assets.
     */
    public void runRustApp(String assetsDir) {
        // Sets the same roots as `loadAssetBundle`; for example, "rust" makes assets resolve under
        // "rust/assets/".
        assetHttp = null;
        assetDir = null;
        assetApk = assetsDir + "/assets/";
        Native.runRust(handle);
    }

    public void runPackage(NshPackage nshPackage) {
        long taken = nshPackage.take();
        Native.runPackage(handle, taken);
    }

    /** Point asset reads at the on-disk directory a signed package was unpacked to. */
    public void usePackageAssets(String directory) {
        // Only the directory root stays set, so `readAsset` reads files under it.
        assetHttp = null;
        assetApk = null;
        assetDir = new File(directory);
    }

    /**
     * Written by `setOpenUrlHandler` and read on the main thread in `dispatchOpenUrl`.
     */
    private volatile OpenUrlHandler openUrlHandler;
    /** {@code preloadEpoch} guards the main-thread hop against a later clear. */
    private volatile int preloadEpoch;

    public interface OpenUrlHandler {
        boolean openUrl(String url);
    }

    public void setOpenUrlHandler(OpenUrlHandler nextHandler) {
        // Does nothing after destroy. The native side learns only whether a handler exists, not
        // which one.
        if (handle == 0) return;
        openUrlHandler = nextHandler;
        Native.setOpenUrlHandler(handle, nextHandler != null);
    }

    /** Forwards a notification intent to the app. */
    public void handleNotificationIntent(Intent intent) {
        // Handled by the static `Notifications`; this view's handle is not involved.
        Notifications.handleIntent(intent);
    }

    /** Forwards the URL of an ACTION_VIEW intent to the app. */
    public void handleUrlSchemeIntent(Intent intent) {
        // Non-VIEW intents and intents without data are ignored; the URL then goes through
        // `openUrl`.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) return;
        Uri uri = intent.getData();
        if (uri != null) openUrl(uri.toString());
    }

    public void submit(byte[] payload, Object[] strings, long styles) {
        // Posted to the main thread; a batch still queued when `destroy` zeroes `handle` is
        // dropped.
        main.post(() -> {
            if (handle != 0) mounter.apply(payload, strings, styles);
        });
    }

    public void openUrlMessage(String url, long requestId) {
        main.post(() -> dispatchOpenUrl(url, requestId));
    }

    private void dispatchOpenUrl(String url, long requestId) {
        boolean opened = false;
        OpenUrlHandler handler = openUrlHandler;
        if (handler != null) {
            // The finally block guarantees a reply for every request id, even when the handler
            // throws; the exception still propagates on the main thread.
            try {
                opened = handler.openUrl(url);
            } finally {
                Native.openUrlReply(requestId, opened);
            }
        } else {
            Native.openUrlReply(requestId, false);
        }
    }

    public void openUrl(String url) {
        if (url == null || handle == 0) return;
        // Delivered as a `URL_SCHEME` event carrying a single `url` field.
        mounter.eventMap(1, Native.URL_SCHEME, new String[] { "url" }, new Object[] { url });
    }

    public boolean send(String service, Object parameters) {
        if (service == null) return false;
        // Null parameters go over as a null JSON string.
        String json = parameters == null ? null : Json.stringify(parameters);
        // Holding `hostLock` keeps `destroy` from zeroing and freeing the handle between the check
        // and the native call. The method returns false after destroy or when the native side
        // refuses the event.
        synchronized (hostLock) {
            return handle != 0 && Native.sendHostEvent(handle, service, json);
        }
    }

    public boolean setParams(Object params) {
        if (handle == 0) return false;
        // Unlike `send`, this does not take `hostLock`.
        return Native.setHostParams(handle, params == null ? null : Json.stringify(params));
    }

    /**
     * Concurrent map, because `handle` writes and `dispatchHostMessage` reads on the main thread
     * need not share a thread.
     */
    private final Map<String, HostHandler> hostHandlers = new ConcurrentHashMap<>();

    private final Object hostLock = new Object();

    public void handle(String service, HostHandler handler) {
        if (handle == 0 || service == null) return;
        // A null handler unregisters the service; the native side is told whether one is now
        // registered.
        if (handler == null) this.hostHandlers.remove(service);
        else this.hostHandlers.put(service, handler);
        Native.setHostHandler(handle, service, handler != null);
    }

    private void dispatchHostMessage(String service, long requestId, String json) {
        HostHandler handler = hostHandlers.get(service);
        NshHostReply reply = new NshHostReply(requestId);
        // An unknown service is rejected at once, so the waiting request still settles.
        if (handler == null) {
            reply.reject("the embedding app handles no \"" + service + "\"");
            return;
        }
        handler.handle(Json.parse(json), reply);
    }

    public void hostMessage(String service, String json, long requestId) {
        // Note the argument order: `json` comes before `requestId` here but after it in
        // `dispatchHostMessage`.
        main.post(() -> dispatchHostMessage(service, requestId, json));
    }

    private volatile File assetDir;

    public interface ScrollWatcher {
        void onAttached(NshScrollHandle handle);
        void onDetached();
    }

    public void watchScroll(String xid, ScrollWatcher watcher) {
        mounter.watchScroll(xid, watcher);
    }

    private final Choreographer.FrameCallback jsFrame = frameTimeNanos -> {
        // Reads `handle` once, so the check and the native call use the same value even if
        // `destroy` runs meanwhile.
        long current = handle;
        if (current != 0) Native.frame(current);
    };

    /** Asks the app for one JS frame at the next vsync. */
    public void requestJsFrame() {
        // `Choreographer.getInstance` is per-thread and needs a looper, hence the hop to the main
        // thread before posting.
        main.post(() -> Choreographer.getInstance().postFrameCallback(jsFrame));
    }

    public void reportError(String message) {
        // Logged immediately on the calling thread. The listener is read only when the posted task
        // runs, so one set in the meantime still receives the message.
        Log.e(TAG, message);
        main.post(() -> {
            ErrorListener listener = errorListener;
            if (listener != null) listener.onError(message);
        });
    }

    public void appStopped() {
        // Image loads are invalidated right away on the calling thread. The returned generation is
        // carried into `stopApp` so that only components of that generation are destroyed.
        long generation = mounter.images.invalidateLoad();
        main.post(() -> stopApp(generation));
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public boolean setGrantedCapabilities(String grants) {
        // No handle check here, unlike most setters.
        return Native.setGranted(handle, grants);
    }

    public static void clearIdleVideoPlayers() {
        // Static and process-wide: every view's idle players are released.
        VideoMedia.releaseIdlePlayers();
    }

    public void setThemeOverrides(String json) {
        // The native side returns an error string, or null on success; a non-null error becomes an
        // IllegalArgumentException.
        String error = Native.setThemeOverrides(handle, json);
        if (error != null) throw new IllegalArgumentException(error);
    }

    public void registerFont(byte[] font) {
        String error = Native.registerFont(handle, font);
        if (error != null) throw new IllegalArgumentException(error);
    }

    public void setLimits(int maxNodes, int maxDepth, int maxConcurrentFetches,
                          int maxFetchBytes, int maxRedirects) {
        // The limits go to the native side unvalidated and without a handle check.
        Native.setLimits(handle, maxNodes, maxDepth, maxConcurrentFetches, maxFetchBytes, maxRedirects);
    }

    public void useStandaloneLimits() {
        Native.setStandaloneLimits(handle);
    }

    public interface ShaderFrames {
        void shaderFrame(ByteBuffer words, int offset, int count, boolean released, float scrollOffset);
    }

    /**
     * A tag registered in `navFrames` wins. Otherwise the mounted view with that tag receives the
     * frame if it implements `ShaderFrames`, and if neither exists the frame is dropped.
     */
    public void shaderFrame(int tag, ByteBuffer words, int offset, int count,
                     boolean released, float scrollOffset) {
        ShaderFrames owner = navFrames.get(tag);
        View target = owner == null ? mounter.view(tag) : null;
        if (owner == null && target instanceof ShaderFrames) {
            owner = (ShaderFrames) target;
        }
        if (owner != null) owner.shaderFrame(words, offset, count, released, scrollOffset);
    }

    private void endShaders() {
        // Only `NavTransition` entries are cancelled; every entry is then cleared, and the mounter
        // drops its own shaders.
        for (int index = navFrames.size() - 1; index >= 0; index--) {
            ShaderFrames frames = navFrames.valueAt(index);
            if (frames instanceof NavTransition) ((NavTransition) frames).cancel();
        }
        navFrames.clear();
        mounter.dropShaders();
    }

    public boolean loadBundleFile(File file) {
        // Compiled `.nshc` files are refused from disk; only `loadAssetBundle` or a signed package
        // loads bytecode.
        if (file.getName().endsWith(".nshc")) {
            reportError("bytecode only loads from the APK's assets or a signed package "
                    + "(.nshpkg); load bundle.js");
            return false;
        }
        try {
            byte[] sources = Net.readAll(new FileInputStream(file));
            // Sibling files are optional. For example, "/data/app/bundle.js" reads
            // "/data/app/bundle.js.map", "capabilities.json" and "app.json", and sets the asset
            // root to "/data/app/assets".
            File mapFile = new File(file.getParentFile(), "bundle.js.map");
            String sourceMap = mapFile.exists()
                    ? new String(Net.readAll(new FileInputStream(mapFile)),
                            StandardCharsets.UTF_8)
                    : null;
            String capabilities = readText(new File(file.getParentFile(), "capabilities.json"));
            String packageJson = readText(new File(file.getParentFile(), "app.json"));
            assetHttp = null;
            assetApk = null;
            assetDir = new File(file.getParentFile(), "assets");
            // Source text is passed with the flag `false`, and no updater configuration is passed.
            Native.load(handle, sources, false, sourceMap, capabilities, packageJson, null);
            return true;
        } catch (Exception e) {
            reportError("cannot read bundle " + file + ": " + e);
            return false;
        }
    }

    private static String readText(File file) throws IOException {
        // A missing file gives null, but a read failure on an existing file throws.
        return file.exists()
                ? new String(Net.readAll(new FileInputStream(file)),
                        StandardCharsets.UTF_8)
                : null;
    }

    /** Connects to a dev server ("ws://host:port"); assets then load over HTTP from that host. */
    public boolean connectDevServer(String url) {
        if (url.startsWith("ws://")) {
            String host = url.substring("ws://".length());
            int slash = host.indexOf('/');
            assetHttp = "http://" + (slash < 0 ? host : host.substring(0, slash)) + "/assets/";
        }
        assetDir = null;
        assetApk = null;
        return Native.connectDevServer(handle, url);
    }

    public String assetHttp() { return assetHttp; }
    public String assetApk() { return assetApk; }
    public File assetDir() { return assetDir; }

    public Mounter mounter() {
        return mounter;
    }

    /**
     * `ticking` ensures at most one frame callback is pending; requests before it fires are
     * merged.
     */
    private final Choreographer.FrameCallback frame = this::onFrame;
    private boolean ticking;
    /* With adjustPan the window itself moves for the keyboard. */
    private boolean systemPans() {
        Window window = windowOf(getContext());
        // Compares only the adjust bits of `softInputMode`, so other soft-input flags do not
        // affect the result.
        return window != null && (window.getAttributes().softInputMode
                & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /**
     * Same unwrapping as `activity`; null means no window to inspect, which counts as not panning.
     */
    private static Window windowOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return ((Activity) context).getWindow();
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void requestFrames() {
        if (!ticking) {
            ticking = true;
            Choreographer.getInstance().postFrameCallback(frame);
        }
    }

    private void onFrame(long timeNanos) {
        // The flag is cleared before ticking, so a `requestFrames` made while outputs are applied
        // schedules the next frame. Frames do not continue on their own.
        ticking = false;
        if (handle == 0) return;
        // Each tick's native outputs are applied by the mounter on this thread.
        mounter.outputs(Native.tick(handle, timeNanos));
    }

    private void runTasks() {
        // Skipped once destroyed, even if the post was queued earlier.
        if (handle != 0) Native.runMainThreadTasks(handle);
    }

    public void drawSurface(Canvas canvas) {
        // Draws the children through FrameLayout directly, skipping the `screen` check in the
        // override below.
        super.dispatchDraw(canvas);
    }

    public void runMainThreadTasks() {
        main.post(this::runTasks);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // When the screen reports it drew everything, the children are not drawn again.
        if (screen != null && screen.drawScreen(canvas)) return;
        super.dispatchDraw(canvas);
    }

    /** Sends insets, keyboard height, locale and display settings to the app. */
    private void publishEnvironment(WindowInsets insets) {
        if (handle == 0) return;
        // Stays all zeros when insets are null, for example before attachment.
        float top = 0f, right = 0f, bottom = 0f, left = 0f, ime = 0f;
        if (insets != null) {
            int barsTop, barsRight, barsBottom, barsLeft, imeBottom;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above, system bars and display cutout are combined, and the IME
                // has its own inset.
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                barsTop = bars.top;
                barsRight = bars.right;
                barsBottom = bars.bottom;
                barsLeft = bars.left;
                imeBottom = insets.getInsets(WindowInsets.Type.ime()).bottom;
            } else {
                barsTop = insets.getSystemWindowInsetTop();
                barsRight = insets.getSystemWindowInsetRight();
                barsBottom = insets.getSystemWindowInsetBottom();
                barsLeft = insets.getSystemWindowInsetLeft();
                // Before API 30, no IME height is taken from insets, so `ime` stays 0.
                imeBottom = 0;
            }
            View rootView = getRootView();
            int[] loc = new int[2];
            getLocationInWindow(loc);
            int leftGap = loc[0];
            int topGap = loc[1];
            // Window insets are relative to the root view, so the part of the root outside this
            // view is subtracted. For example, a 72px status bar with this view at window y=72
            // gives topGap 72 and top inset 0; clamping keeps the result non-negative.
            int rightGap = rootView.getWidth() - loc[0] - getWidth();
            int bottomGap = rootView.getHeight() - loc[1] - getHeight();
            top = Math.max(0, barsTop - topGap);
            right = Math.max(0, barsRight - rightGap);
            bottom = Math.max(0, barsBottom - bottomGap);
            left = Math.max(0, barsLeft - leftGap);
            // The keyboard height is capped at this view's height, so a view shorter than the IME
            // reports its full height.
            ime = Math.min(getHeight(), Math.max(0, imeBottom - bottomGap));
        }
        if (ime != keyboard) {
            keyboard = ime;
            int[] screenLoc = new int[2];
            getLocationOnScreen(screenLoc);
            // The keyboard top is in screen coordinates. For example, a view at screen y=0 that is
            // 2000px high with an 800px IME gives 1200. `Integer.MAX_VALUE` signals no keyboard to
            // avoid, both when it is hidden and when the window pans for it.
            int keyboardTop = ime > 0f && !systemPans()
                    ? screenLoc[1] + getHeight() - Math.round(ime)
                    : Integer.MAX_VALUE;
            mounter.keyboard(keyboardTop);
        }
        Configuration configuration = getResources().getConfiguration();
        boolean dark = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        safe = new float[] { top / density, right / density, bottom / density, left / density };
        Locale locale = hostLocale == null ? Locale.getDefault() : hostLocale;
        // The override is used only when positive and finite; NaN also fails the `> 0f` test, so
        // it falls back to the system value.
        float fontScale = hostFontScale > 0f && !Float.isInfinite(hostFontScale)
                ? hostFontScale : configuration.fontScale;
        // Device type codes: 3 for television, 1 for a smallest width of 600dp or more, otherwise
        // 0.
        float deviceType = (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION ? 3f
                : configuration.smallestScreenWidthDp >= 600 ? 1f : 0f;
        // The native side reads these by position: 0–3 safe insets in dp, 4 IME in dp, 5 keyboard
        // duration, 6 font scale, 7 right-to-left, 8 animations off (animator scale 0), 9 density,
        // 10 touch exploration, 11 SDK level, 12 device type, 13 lifecycle, 14 24-hour clock.
        float[] values = {
                top / density, right / density, bottom / density, left / density, ime / density,
                keyboardDuration, fontScale,
                TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL ? 1f : 0f,
                Settings.Global.getFloat(getContext().getContentResolver(),
                        Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f ? 1f : 0f,
                density,
                accessibility().isTouchExplorationEnabled() ? 1f : 0f,
                Build.VERSION.SDK_INT,
                deviceType,
                lifecycle,
                DateFormat.is24HourFormat(getContext()) ? 1f : 0f };
        // The host locale is put ahead of the system list, for example "fr-FR,en-US,de-DE".
        String locales = (hostLocale != null ? hostLocale.toLanguageTag() + "," : "")
                + configuration.getLocales().toLanguageTags();
        Native.environment(handle, values, dark, locale.toLanguageTag(), timeZone, locales,
                Locale.getDefault(Locale.Category.FORMAT).toLanguageTag());
    }

    public void setFontScale(float scale) {
        // Applies at once by republishing with the current insets.
        hostFontScale = scale;
        publishEnvironment(getRootWindowInsets());
    }

    public void setLocale(Locale locale) {
        hostLocale = locale;
        publishEnvironment(getRootWindowInsets());
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Published before the insets reach the children.
        publishEnvironment(insets);
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each registration here is paired with a removal in `onDetachedFromWindow`.
        accessibility().addTouchExplorationStateChangeListener(screenReader);
        Activity host = activity(getContext());
        if (host != null) {
            Lifecycles lifecycles = Lifecycles.of(host);
            lifecycles.views.add(this);
            // Catches up with the activity's last recorded state, in case it changed before this
            // view attached.
            Integer state = lifecycles.state(host);
            if (state != null) activityState(host, state);
        }
        // Refreshed because time-zone broadcasts are not received while detached.
        timeZone = TimeZone.getDefault().getID();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        getContext().registerReceiver(timeChanged, filter);
        // Back handling is refreshed now that a window and its dispatcher exist.
        if (handle != 0) mounter.updateBack();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        accessibility().removeTouchExplorationStateChangeListener(screenReader);
        // `registered` is null if no view ever attached inside an activity.
        if (Lifecycles.registered != null) Lifecycles.registered.views.remove(this);
        getContext().unregisterReceiver(timeChanged);
        // Cancels all of this view's preloading, not just the candidate.
        clearVideoPreload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        float newDensity = getResources().getDisplayMetrics().density;
        // A non-positive density is ignored, and the old one is kept.
        boolean densityChanged = newDensity > 0f && newDensity != density;
        if (densityChanged) {
            density = newDensity;
            mounter.setDensity(newDensity);
        }
        publishEnvironment(getRootWindowInsets());
        int width = getWidth();
        int height = getHeight();
        // Sizes are resent in dp when density changes even though pixels may not change, for
        // example 1080px at density 2.625 becomes 411.43dp. Without this, `onSizeChanged` alone
        // would miss it.
        if (densityChanged && handle != 0 && width > 0 && height > 0) {
            Native.resize(handle, width / density, height / density);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (screen != null) {
            screen.shaderSize();
            screen.picturesChanged();
        }
        // Sizes are sent in dp; zero-sized layouts are not reported.
        if (handle != 0 && width > 0 && height > 0) {
            Native.resize(handle, width / density, height / density);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A changed layout can move this view within the window, which changes the inset gaps
        // computed in `publishEnvironment`.
        if (changed) publishEnvironment(getRootWindowInsets());
    }

    public void setBackHandling(boolean enabled) {
        // Applies only on API 33 and above, and only once a dispatcher is found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        OnBackInvokedDispatcher dispatcher = findOnBackInvokedDispatcher();
        if (dispatcher == null) return;
        // Created once and kept as an Object; `ShaderEffects.asBackCallback` turns it into the
        // platform callback type.
        if (backCallback == null) {
            backCallback = BackCallbacks.create(this, mounter);
        }
        OnBackInvokedCallback callback = ShaderEffects.asBackCallback(backCallback);
        // `backRegistered` makes repeated calls idempotent: the callback is registered at most
        // once and unregistered only when registered.
        if (enabled && !backRegistered) {
            ShaderEffects.registerBackCallback(dispatcher, callback);
            backRegistered = true;
        } else if (!enabled && backRegistered) {
            dispatcher.unregisterOnBackInvokedCallback(callback);
            backRegistered = false;
        }
    }

    private Object backCallback;
    /**
     * `backKeyDown` remembers whether the matching key-down was taken, so the key-up follows the
     * same decision. `exiting` is true only while `exitApp` hands Back to the activity.
     */
    private boolean backKeyDown, exiting, backRegistered;

    /** True if the app consumed Back. */
    public boolean handleBack() {
        // Refuses while exiting, so Back forwarded to the activity is not caught by this app
        // again.
        if (exiting || handle == 0) return false;
        return mounter.handleBack();
    }

    /** Passes Back to the hosting activity, bypassing the app's own back handling. */
    public void exitApp() {
        Activity host = activity(getContext());
        if (host == null) return;
        // While `exiting` is set, `handleBack` and `onBackKey` decline, and on API 33 and above
        // the callback is unregistered. This lets `onBackPressed` reach the activity's default
        // handling. Afterwards the mounter re-evaluates back handling.
        exiting = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) setBackHandling(false);
        host.onBackPressed();
        exiting = false;
        if (handle != 0) mounter.updateBack();
    }

    private boolean onBackKey(KeyEvent event) {
        int source = event.getKeyCode();
        boolean back = source == KeyEvent.KEYCODE_BACK;
        if (!back) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The decision is made on the first down (repeat count 0) and repeated for
            // auto-repeats. Back is taken only if the view is live, shown, not exiting and the
            // mounter wants it.
            if (event.getRepeatCount() == 0) backKeyDown = !exiting && handle != 0
                    && isShown() && mounter.wantsBack();
            return backKeyDown;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && backKeyDown) {
            backKeyDown = false;
            // A cancelled key-up, as in an aborted gesture, is still consumed but does not trigger
            // Back.
            if (!event.isCanceled()) handleBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The tracker sees every event, including ones the children consume. The result is true if
        // either the children or the tracker handled it.
        boolean tracked = touches.onTouch(event);
        return super.dispatchTouchEvent(event) || tracked;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (handle != 0) {
            int action = event.getAction();
            // Key-downs are offered to the native key map first, and key-ups to `Native.keyUp`;
            // either can consume the event before the children see it.
            if (action == KeyEvent.ACTION_DOWN && keymapKey(event)) return true;
            if (action == KeyEvent.ACTION_UP && Native.keyUp(handle, event.getKeyCode())) return true;
        }
        boolean consumed = super.dispatchKeyEvent(event);
        // Below API 28 there is no unhandled-key listener, so unconsumed events go to `onBackKey`
        // here.
        return !consumed && Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? onBackKey(event) : consumed;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Shortcut key-downs, for example with Ctrl held, get the same native key map chance.
        if (handle != 0 && event.getAction() == KeyEvent.ACTION_DOWN && keymapKey(event)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    /** Tells the app whether a child view other than this one holds focus. */
    private boolean keymapKey(KeyEvent event) {
        View focused = findFocus();
        boolean childFocused = focused != null && focused != this;
        // `getUnicodeChar(0)` gives the unmodified character, with meta state sent separately. For
        // example, Shift+A sends 'a' plus the shift meta bit.
        return Native.keyDown(handle, event.getKeyCode(), event.getUnicodeChar(0),
                event.getMetaState(), event.getRepeatCount() > 0, childFocused);
    }

    @Override
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        // Any descendant invalidation tells the screen its surface is out of date.
        if (screen != null) screen.surfaceChanged();
    }

    private void stopApp(long generation) {
        // Runs on the main thread with the generation captured in `appStopped`.
        mounter.destroyComponents(generation);
        mounter.cancelAnimations();
        endShaders();
        clearVideoPreload();
    }

    public void setVideoPreloadSource(String normalizedUrl) {
        // An empty URL is treated like null, meaning clear.
        if (normalizedUrl != null && normalizedUrl.isEmpty()) normalizedUrl = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyVideoPreload(normalizedUrl);
            return;
        }
        // Off the main thread, the epoch is captured now. A clear that happens before the post
        // runs bumps the epoch, and the stale set is dropped; a clear (null) always goes through.
        int expectedEpoch = preloadEpoch;
        String url = normalizedUrl;
        main.post(() -> applyVideoPreloadSource(url, expectedEpoch));
    }

    private void applyVideoPreloadSource(String normalizedUrl, int expectedEpoch) {
        if (normalizedUrl != null && expectedEpoch != preloadEpoch) {
            return;
        }
        applyVideoPreload(normalizedUrl);
    }

    private void applyVideoPreload(String normalizedUrl) {
        // Does nothing after destroy. A null URL clears only the candidate, and a set while not in
        // the foreground is ignored.
        if (handle == 0) {
            return;
        }
        if (normalizedUrl == null) {
            clearVideoPreloadCandidate();
            return;
        }
        if (!videoForeground()) return;
        VideoMedia.setPreloadCandidate(this, normalizedUrl, true);
    }

    private void clearVideoPreload() {
        // Both clear paths bump the epoch, invalidating posted sets. This one cancels all of this
        // view's video work, while `clearVideoPreloadCandidate` drops only the candidate.
        ++preloadEpoch;
        VideoMedia.cancelHost(this);
    }

    private void clearVideoPreloadCandidate() {
        ++preloadEpoch;
        VideoMedia.setPreloadCandidate(this, null, false);
    }

    public boolean videoForeground() {
        // Foreground means the activity is resumed (0) and this view is attached.
        return lifecycle == 0 && isAttachedToWindow();
    }

    /** Sets the directories the app may read media from. */
    public void setMediaReadRoots(File[] roots) {
        // Paths are checked before the lock; the lock keeps `destroy` from freeing the handle
        // during the native call.
        String[] paths = MediaRoots.checked(roots);
        synchronized (hostLock) {
            if (handle == 0) {
                throw new IllegalStateException("the view was destroyed");
            }
            if (!Native.setMediaReadRoots(handle, paths)) {
                throw new IllegalArgumentException(
                        "media read roots refused: " + paths.length + " given");
            }
        }
    }

    /** Points the player at a URI, resolving {@code asset:/} paths against the current asset root. */
    public void setMediaSource(MediaPlayer player, String source) throws IOException {
        // Non-asset URIs go straight to the player. Asset paths resolve via the HTTP root, then
        // the directory, then the APK prefix. With no root set, the player is left without a data
        // source.
        if (!source.startsWith("asset:/")) {
            player.setDataSource(getContext(), Uri.parse(source));
            return;
        }
        String path = source.substring("asset:/".length());
        String http = assetHttp;
        File dir = assetDir;
        String apk = assetApk;
        if (http != null) {
            player.setDataSource(getContext(), Uri.parse(http + path));
            return;
        }
        if (dir != null) {
            player.setDataSource(new File(dir, path).getPath());
            return;
        }
        if (apk == null) return;
        // Works only for assets stored uncompressed in the APK; others throw FileNotFoundException
        // here.
        try (AssetFileDescriptor descriptor = getContext().getAssets().openFd(apk + path)) {
            player.setDataSource(descriptor);
        } catch (FileNotFoundException compressed) {
            // a compressed asset has no descriptor: copy it once into the cache and play the copy
            File file = new File(getContext().getCacheDir(), "nsh-media/" + path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                // The copy is written under a `.tmp` name and renamed afterwards, so a partly
                // written file never has the final name. For example, "video/intro.mp4" becomes
                // `cache/nsh-media/video/intro.mp4`, and later calls reuse it.
                File temp = new File(file.getPath() + ".tmp");
                try (InputStream in = getContext().getAssets().open(apk + path);
                     OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                }
                temp.renameTo(file);
            }
            player.setDataSource(file.getPath());
        }
    }

    public void registerComponent(String tag, NshComponent.Factory factory) {
        // Tags under `nsh/` are logged and skipped.
        if (tag.startsWith("nsh/")) {
            Log.w(TAG, "native component `" + tag + "` is not registered: names under `nsh/` are NSH's");
            return;
        }
        mounter.components.put(tag, factory);
    }

    /** Opens a media file through the running app; the stream owns the descriptor. */
    public InputStream openMedia(String uri) throws IOException {
        int fd;
        synchronized (hostLock) {
            // The lock keeps `destroy` from freeing the handle while the native side opens the
            // file; a missing runtime is reported as FileNotFoundException.
            if (handle == 0) throw new FileNotFoundException("no app is running: " + uri);
            fd = Native.openMediaFile(handle, uri);
        }
        if (fd < 0) throw new IOException("cannot open " + uri);
        ParcelFileDescriptor descriptor;
        try {
            // `adoptFd` takes ownership of the descriptor. If it fails, the raw fd is handed back
            // to the native side to close.
            descriptor = ParcelFileDescriptor.adoptFd(fd);
        } catch (RuntimeException adoptFailure) {
            Native.closeMediaFd(fd);
            throw adoptFailure;
        }
        try {
            // The returned stream closes the descriptor when it closes. If wrapping fails, the
            // descriptor is closed here, and any close error is attached as suppressed.
            return new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
        } catch (RuntimeException streamFailure) {
            try {
                descriptor.close();
            } catch (IOException | RuntimeException closeFailure) {
                streamFailure.addSuppressed(closeFailure);
            }
            throw streamFailure;
        }
    }

    /** Reads an asset from the dev server, the package directory or the APK, whichever is set. */
    public byte[] readAsset(String resource) {
        // Accepts paths with or without the `asset:/` prefix.
        String path = resource.startsWith("asset:/") ? resource.substring("asset:/".length()) : resource;
        try {
            String http = assetHttp;
            File dir = assetDir;
            String apk = assetApk;
            if (http != null) {
                String url = http + path;
                // Network I/O on the main thread throws under Android's default policy, which the
                // catch turns into a warning and null. Callers that need HTTP assets must call off
                // the main thread.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try { return Net.readAll(connection.getInputStream()); }
                finally { connection.disconnect(); }
            }
            if (dir != null) {
                File file = new File(dir, path);
                try (InputStream in = new FileInputStream(file)) {
                    return Net.readAll(in);
                }
            }
            // With no root set the result is null; any read failure is logged and also yields
            // null.
            if (apk == null) return null;
            return Net.readAll(getContext().getAssets().open(apk + path));
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + resource + ": " + e);
            return null;
        }
    }

    /**
     * Values are in dp from the last `publishEnvironment`; all are 0 until then.
     */
    public float safeTop() { return safe[0]; }
    public float safeRight() { return safe[1]; }
    public float safeBottom() { return safe[2]; }
    public float safeLeft() { return safe[3]; }

    public void destroy() {
        // Image loads are invalidated first, and the generation is passed to `destroyComponents`
        // below.
        long generation = mounter.images.invalidateLoad();
        if (Looper.myLooper() == Looper.getMainLooper()) {
        	// Preload clearing touches main-thread state, so it is posted when `destroy` is called
        	// from another thread.
        	clearVideoPreload();
        } else {
            main.post(this::clearVideoPreload);
        }
        long old;
        // Swapping under `hostLock` means locked callers see either the live handle or 0, never a
        // freed one. A second `destroy` finds 0 and skips `Native.destroy`.
        synchronized (hostLock) {
            old = handle;
            handle = 0;
        }
        if (old != 0) Native.destroy(old);
        mounter.destroyComponents(generation);
        mounter.cancelAnimations();
        endShaders();
    }

    /** Shows a dev error overlay; a null message removes it. */
    public void devError(String message, String codeFrame, boolean wrap) {
        // Posted so that any thread can show or clear the overlay.
        main.post(() -> showDevError(message, codeFrame, wrap));
    }

    /** Shows a dev status bar; a null message removes it. */
    public void devStatus(String message) {
        main.post(() -> showDevStatus(message));
    }

    private TextView status;

    private void showDevStatus(String message) {
        // A null message removes the bar; otherwise one bar is created once and its text updated.
        if (message == null) {
            if (status != null) removeView(status);
            status = null;
            return;
        }
        if (status == null) {
            status = new TextView(getContext());
            status.setTextColor(0xFFFFFFFF);
            status.setBackgroundColor(0xD91A1A1A);
            status.setGravity(Gravity.CENTER);
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, Math.round(32f * density));
            lp.gravity = Gravity.TOP;
            // Shifted down by `topInset` so the bar clears the status bar; the shift is fixed when
            // the bar is created.
            status.setTranslationY(topInset());
            addView(status, lp);
        }
        status.setText(message);
        // Brought to the front on each update so it stays above views added later, such as the
        // error overlay.
        status.bringToFront();
    }

    private View errorView;
    private ErrorListener errorListener;
    private int topInset() {
        WindowInsets insets = getRootWindowInsets();
        // Returns 0 before insets exist. Otherwise it subtracts this view's window y, for example
        // a 72px inset with the view at y=24 gives 48.
        if (insets == null) return 0;
        int[] loc = new int[2];
        getLocationInWindow(loc);
        return Math.max(0, insets.getSystemWindowInsetTop() - loc[1]);
    }

    private void dismissDevErrorOnTap(View ignored) {
        // Dismisses through `devError`, so the removal is posted like any other update.
        devError(null, null, false);
    }

    private void dismissDevErrorOnClick(View ignored) {
        devError(null, null, false);
    }

    private void showDevError(String message, String codeFrame, boolean wrap) {
        // Any previous overlay is replaced, so at most one is shown.
        if (errorView != null) removeView(errorView);
        errorView = null;
        if (message == null) return;
        TextView details = new TextView(getContext());
        details.setTextColor(0xFFFFFFFF);
        details.setTypeface(Typeface.MONOSPACE);
        details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        SpannableString text = new SpannableString(message + "\n\n" + codeFrame + "\n\n(tap to dismiss)");
        // Only the message itself is coloured; the code frame and hint keep the default colour.
        text.setSpan(new ForegroundColorSpan(0xFFFF6B6B), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        details.setText(text);
        final int pad = Math.round(16 * density);
        // The top padding keeps the text below the status bar; the insets listener below
        // recomputes it.
        details.setPadding(pad, pad + topInset(), pad, pad);
        // wrapped text scrolls only vertically; otherwise long lines scroll sideways
        ScrollView scroll = new ScrollView(getContext());
        if (wrap) {
            scroll.addView(details);
        } else {
            HorizontalScrollView horizontal = new HorizontalScrollView(getContext());
            horizontal.addView(details);
            scroll.addView(horizontal);
        }
        TextView copy = new TextView(getContext());
        copy.setText("Copy");
        copy.setTextColor(0xFFFFFFFF);
        copy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        copy.setTypeface(Typeface.DEFAULT_BOLD);
        copy.setGravity(Gravity.CENTER);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0x2EFFFFFF);
        shape.setCornerRadius(6 * density);
        copy.setBackground(shape);
        // The copied report leaves out the tap-to-dismiss hint.
        final String report = message + "\n\n" + codeFrame;
        copy.setOnClickListener(ignored -> {
            SystemUi.setClipboard(getContext(), report);
            copy.setText("Copied");
        });
        LayoutParams copyLp = new LayoutParams(Math.round(76 * density), Math.round(30 * density));
        copyLp.gravity = Gravity.END | Gravity.TOP;
        copyLp.topMargin = Math.round(12 * density) + topInset();
        copyLp.rightMargin = pad;
        FrameLayout overlay = new FrameLayout(getContext());
        overlay.setBackgroundColor(0xFA1E1F22);
        overlay.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay.addView(copy, copyLp);
        // Recomputes the top gap as in `topInset` and adds the bottom system inset. The insets are
        // returned unconsumed.
        overlay.setOnApplyWindowInsetsListener((v, insets) -> {
            // re-derive the top pad from the new insets and where this view sits
            int[] loc = new int[2];
            getLocationInWindow(loc);
            int top = Math.max(0, insets.getSystemWindowInsetTop() - loc[1]);
            details.setPadding(pad, pad + top, pad, pad + insets.getSystemWindowInsetBottom());
            copyLp.topMargin = Math.round(12 * density) + top;
            copy.setLayoutParams(copyLp);
            return insets;
        });
        // Tapping the text or the scroll area dismisses the overlay; the Copy button is a sibling,
        // so its taps do not.
        scroll.setOnClickListener(this::dismissDevErrorOnTap);
        details.setOnClickListener(this::dismissDevErrorOnClick);
        errorView = overlay;
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Triggers the insets listener once so the paddings reflect the current insets right away.
        overlay.requestApplyInsets();
    }
}
