/*
 * Hosts a single process-wide bridge to a native runtime: a lazily created singleton holds the
 * native handle, the application context, a host API object and a worker HandlerThread that is
 * started on demand. Initialization creates the native handle, clears an old cache directory,
 * prepares the asset runtime and security host, and can then install the required bundles and the
 * "style" bundle and request the "core" module. Loaded modules are cached by name in a
 * ModuleRegistry; loads run on the worker thread and report back to callbacks posted on the main
 * looper. The class also keeps per-instance state, named callbacks and surface bindings in
 * separately locked maps, and forwards events, HTTP responses, memory pressure and asset facts to
 * native code, mostly doing nothing while the handle is 0.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.tapsdk.tapad.MediaPreConversionHook;
import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.observability.ErrorReporter;
import com.tapsdk.tapad.internal.runtime.bundle.BundleInfo;
import com.tapsdk.tapad.internal.runtime.bundle.BundleInstaller;
import com.tapsdk.tapad.internal.runtime.image.ImageCache;
import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import unnamed.BundleInstallAdapter;
import unnamed.CommonUtils;
import unnamed.DispatchRunnable7;
import unnamed.FetchTask;
import unnamed.IntEventTask;
import unnamed.LoadErrorTask;
import unnamed.LoadFailureTask;
import unnamed.ModuleDeliveryTask;
import unnamed.SecurityLoadTask;
import unnamed.StringUtils;

// This class is used to manage the Dirichlet runtime.
public class DirichletRuntime {
    /**
     * Volatile so the unlocked first check in getInstance sees either null or a fully constructed
     * runtime.
     */
    public static volatile DirichletRuntime instance;
    /**
     * Bundles that must all install before bundlesReady becomes true; here only "core".
     */
    public static final List<String> REQUIRED_BUNDLES = Collections.singletonList("core");
    public Context context;
    public HandlerThread workerThread;
    public Handler workerHandler;
    public HostAPIImpl hostApi;
    public volatile MediaPreConversionHook preConversionHook;
    /**
     * 0 means no native runtime exists; most native calls below check this first and quietly skip
     * when it is 0.
     */
    public long nativeHandle = 0L;
    /**
     * Set only at the end of the first init pass that got a non-zero handle, so a failed
     * nativeInit leaves it false and a later init call tries again.
     */
    public volatile boolean initialized = false;
    /**
     * Written inside synchronized init paths; once true, later bundle-install calls only make sure
     * the core module is requested.
     */
    public boolean bundlesReady = false;
    /**
     * Each policy flag stays false until its native store init returns true, so initPolicyStores
     * keeps retrying on later calls.
     */
    public volatile boolean pricingPolicyReady = false;
    public volatile boolean schedulerPolicyReady = false;
    public volatile boolean assetRuntimeReady = false;
    public volatile boolean securityHostReady = false;
    /**
     * Set by ensureCoreModule before it asks for the core load, so repeated calls do not queue
     * duplicate loads.
     */
    public volatile boolean coreLoadRequested = false;
    public final ModuleRegistry moduleRegistry = new ModuleRegistry();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards workerThread and workerHandler, which postToWorker may replace when the thread has
     * died.
     */
    public final Object workerLock = new Object();
    /**
     * One BundleLoader per bundle name, created on first use by initializeRuntime or
     * installStyleBundle and reused afterwards.
     */
    public final HashMap<String, BundleLoader> bundleLoaders = new HashMap<>();
    /**
     * Synchronized insertion-ordered set, because it is read without the instance lock by
     * isCoreReady, readBundleAsset, loadCoreModule and others.
     */
    public final Set<String> installedBundles = Collections.synchronizedSet(new LinkedHashSet<>());
    public Set<String> deferredBundles;
    /**
     * Both bundle sets start as the same empty set through the chained assignment; the setters
     * replace them rather than mutate them.
     */
    public Set<String> forcedBundles = deferredBundles = Collections.emptySet();
    /**
     * Per-instance receivers keyed by instance id; every access locks on the SparseArray itself.
     */
    public final SparseArray<CoreCallbackReceiver> instanceStates;
    /**
     * Named receivers; every access locks on this map.
     */
    public final HashMap<String, CoreCallbackReceiver> callbacks;
    public final SurfaceRegistry surfaceRegistry;
    /**
     * Only read and removed in this class; hasInstance reports whether an id is present.
     */
    public final SparseArray<Object> activeInstances;

    static {
        // Loads the native library when the class is initialized, before any native method here
        // can run.
        NativeLibraryLoader.load();
    }

    /**
     * Private so getInstance is the only way to create the runtime.
     */
    private DirichletRuntime() {
        Map map = Collections.EMPTY_MAP;
        instanceStates = new SparseArray<>();
        callbacks = new HashMap<>();
        surfaceRegistry = new SurfaceRegistry();
        activeInstances = new SparseArray<>();
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads from both constructing it.
     */
    public static DirichletRuntime getInstance() {
        if (instance == null) {
            synchronized (DirichletRuntime.class) {
                if (instance == null) {
                    instance = new DirichletRuntime();
                }
            }
        }
        return instance;
    }

    public static String getPublisherSettingsSnapshot() {
        return nativePublisherSettingsSnapshot();
    }

    /**
     * Returns false when no hook is set or before init has stored a context; otherwise the hook
     * decides, given a map with the intermediate-page flag, the source and a link only when the
     * URL is non-empty.
     */
    public final boolean processEvent(String src, String webpageUrl) {
        MediaPreConversionHook preConversionHook = this.preConversionHook;
        Context context = this.context;
        if (preConversionHook != null && context != null) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("intermediate_page_required", 1);
            info.put("src", src);
            if (webpageUrl != null && !webpageUrl.isEmpty()) {
                info.put("link", webpageUrl);
            }
            return preConversionHook.handleNavigationIfEligible(context, info);
        }
        return false;
    }

    /**
     * Does nothing without a native handle or context; each store lives in its own folder under
     * the no-backup files directory and is attempted again on each call until it succeeds.
     */
    public final void initPolicyStores() {
        if (nativeHandle != 0L && context != null) {
            if (!pricingPolicyReady) {
                File file = new File(context.getNoBackupFilesDir(), "dirichlet/pricing-policy");
                pricingPolicyReady = nativeInitPricingPolicyStore(nativeHandle, file.getAbsolutePath());
            }
            if (!schedulerPolicyReady) {
                File file = new File(context.getNoBackupFilesDir(), "dirichlet/scheduler-policy");
                schedulerPolicyReady = nativeInitSchedulerPolicyStore(nativeHandle, file.getAbsolutePath());
            }
        }
    }

    /**
     * Compares the caller's looper with the worker's under workerLock; false before the worker
     * thread has ever been started.
     */
    public final boolean isOnWorkerThread() {
        boolean onWorker;
        synchronized (workerLock) {
            onWorker = workerThread != null && Looper.myLooper() == workerThread.getLooper();
        }
        return onWorker;
    }

    /**
     * True once init succeeded and the core bundle is installed; it does not require the core
     * module itself to be loaded.
     */
    public final boolean isCoreReady() {
        return initialized && nativeHandle != 0L && installedBundles.contains("core");
    }

    /**
     * If the core module is already cached only the policy stores are (re)tried; otherwise a
     * single load is requested, and only once the core bundle is installed.
     */
    public final void ensureCoreModule() {
        ModuleRegistry moduleRegistry = this.moduleRegistry;
        WasmModule module;
        synchronized (moduleRegistry) {
            module = (WasmModule) moduleRegistry.modules.get("core");
        }
        if (module != null) {
            initPolicyStores();
            return;
        }
        if (!coreLoadRequested && installedBundles.contains("core")) {
            coreLoadRequested = true;
            loadCoreModule(new CoreModuleCallback(this));
        }
    }

    /**
     * Static delivery helpers like this one just hand the module to the callback, on whatever
     * thread runs them.
     */
    public static void deliverResolvedModule(LoadCallback loadCallback, WasmModule wasmModule) {
        loadCallback.onLoaded(wasmModule);
    }

    /**
     * Always reads from the "core" bundle; returns null when there is no handle, the path is null
     * or core is not installed.
     */
    public final byte[] readBundleAsset(String assetPath) {
        if (nativeHandle != 0L && assetPath != null) {
            if (!installedBundles.contains("core")) {
                return null;
            }
            return nativeBundleReadAsset(nativeHandle, "core", assetPath);
        }
        return null;
    }

    public static void deliverCachedModule(LoadCallback loadCallback, WasmModule wasmModule) {
        loadCallback.onLoaded(wasmModule);
    }

    /**
     * The image cache is trimmed on every call, the native asset runtime only when it initialized,
     * and event 14 carrying the level is dispatched last, dropped if the handle is 0.
     */
    public final void onMemoryPressure(int level) {
        ImageCache.trimMemory(level);
        if (nativeHandle != 0L && assetRuntimeReady) {
            nativeAssetMemoryPressure(nativeHandle);
        }
        dispatchArrayEvent(14, new int[]{level}, null);
    }

    public static boolean putPublisherSetting(String key, String value) {
        return nativePutPublisherSetting(key, value);
    }

    /**
     * Needs the context set by init. Reads the whole asset in 16 KiB chunks, so a 40000-byte asset
     * is read as 16384, 16384 and 7232 bytes. On any failure the stream is closed, a close error
     * is added as suppressed, and the first error is rethrown.
     */
    public final byte[] readAssetBytes(String path) throws IOException {
        InputStream inputStream = context.getAssets().open(path);
        byte[] byteArray;
        try {
            byte[] buffer = new byte[16384];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                    continue;
                }
                byteArray = outputStream.toByteArray();
                break;
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
            }
            throw th;
        }
        inputStream.close();
        return byteArray;
    }

    /**
     * Synchronized on the runtime so concurrent init calls run one after another; no bundles are
     * installed.
     */
    public final synchronized void init(Context context) {
        initializeRuntime(context, false, null);
    }

    public static void deliverModule(LoadCallback loadCallback, WasmModule wasmModule) {
        loadCallback.onLoaded(wasmModule);
    }

    /**
     * Same as init, plus installing required bundles and requesting the core module.
     */
    public final synchronized void initAndInstallBundles(Context context) {
        initializeRuntime(context, true, null);
    }

    /**
     * Null or empty clears the set; otherwise an unmodifiable copy is stored. It only matters on
     * the next bundle-install pass.
     */
    public final synchronized void setForcedBundles(Set<String> bundles) {
        if (bundles != null && !bundles.isEmpty()) {
            forcedBundles = Collections.unmodifiableSet(new LinkedHashSet<>(bundles));
            return;
        }
        forcedBundles = Collections.emptySet();
    }

    /**
     * When already initialized, a non-empty package re-inits the security host and an empty one
     * keeps the previous result; a null package throws in that branch. Otherwise a full init runs,
     * falling back to the bundled asset when the package is null or empty.
     */
    public final synchronized boolean initializeWithSecurityPackage(Context context, byte[] securityPackage) {
        if (initialized) {
            if (securityPackage.length > 0) {
                securityHostReady = nativeInitSecurityHost(nativeHandle, this.context, securityPackage);
            }
            return securityHostReady;
        }
        initializeRuntime(context, false, securityPackage);
        return initialized && securityHostReady;
    }

    /**
     * Returns false for a null runnable or before init. A missing or dead worker thread is
     * replaced under the lock, the runnable is wrapped in a FetchTask, and the result is
     * Handler.post's own.
     */
    public final boolean postToWorker(Runnable runnable) {
        if (runnable != null && initialized) {
            Handler handler;
            synchronized (workerLock) {
                Thread thread = this.workerThread;
                if (thread == null || !thread.isAlive()) {
                    (this.workerThread = new HandlerThread("dirichlet-wasm-runtime")).start();
                    this.workerHandler = new Handler(this.workerThread.getLooper());
                }
                handler = this.workerHandler;
            }
            return handler.post(new FetchTask(4, this, runnable));
        }
        return false;
    }

    /**
     * Each call makes a new adapter bound to this runtime and the given bundle name.
     */
    public final BundleInstaller createInstaller(String bundleName) {
        return new BundleInstallAdapter(14, this, bundleName);
    }

    public static void deliverReadyModule(LoadCallback loadCallback, WasmModule wasmModule) {
        loadCallback.onLoaded(wasmModule);
    }

    /**
     * Each map is cleared under its own lock, then the host API tears down surfaces for the id if
     * it exists.
     */
    public final void releaseInstance(int instanceId) {
        synchronized (activeInstances) {
            activeInstances.remove(instanceId);
        }
        synchronized (instanceStates) {
            instanceStates.remove(instanceId);
        }
        HostAPIImpl hostAPIImpl = this.hostApi;
        if (hostAPIImpl != null) {
            hostAPIImpl.destroySurfacesForInstance(instanceId);
            this.hostApi.unregisterAdSurface(instanceId);
        }
    }

    /**
     * Two phases: a one-time native setup that runs only while not initialized, then an optional
     * bundle install that can run on every call.
     */
    public final void initializeRuntime(Context context, boolean installBundles, byte[] securityPackage) {
        if (!initialized) {
            Context appContext = this.context = context.getApplicationContext();
            this.hostApi = new HostAPIImpl(appContext, surfaceRegistry);
            // A zero handle aborts the whole call, bundle install included; context and hostApi
            // are already replaced, so a later call starts over.
            if ((nativeHandle = nativeInit(65536)) == 0L) {
                return;
            }
            Context runtimeContext = this.context;
            // Remove the old lottie cache directory
            File lottieDir = new File(runtimeContext.getCacheDir(), "tapad_resources/lottie");
            // listFiles returns null when the directory is missing; only plain files are deleted,
            // and File.delete removes the directory and its parent only if they are then empty.
            File[] files = lottieDir.listFiles();
            if (files != null) {
                for (File cached : files) {
                    if (cached.isFile()) {
                        cached.delete();
                    }
                }
            }
            lottieDir.delete();
            File parentFile = lottieDir.getParentFile();
            if (parentFile != null) {
                parentFile.delete();
            }
            // Cache folder handed to the native asset runtime; failure only leaves
            // assetRuntimeReady false.
            File assetsDir = new File(this.context.getCacheDir(), "dirichlet/assets-v1");
            assetRuntimeReady = nativeInitAssetRuntime(nativeHandle, assetsDir.getAbsolutePath());
            // Registers the host API with native code after the asset runtime is set up.
            nativeSetHostAPI(nativeHandle, this.hostApi);
            // Without a supplied package the bundled asset is used; a read failure leaves the
            // package null and the security host not ready, but init still completes.
            if (securityPackage == null || securityPackage.length == 0) {
                try {
                    securityPackage = readAssetBytes("dirichlet/security/ionia_dex_v1.dat");
                } catch (IOException ignored) {
                }
            }
            securityHostReady = securityPackage != null && securityPackage.length > 0
                    && nativeInitSecurityHost(nativeHandle, this.context, securityPackage);
            // Set even if the asset runtime or security host failed; those have their own flags.
            initialized = true;
        }
        if (installBundles) {
            // After a full install only the core module request is repeated.
            if (bundlesReady) {
                if (installedBundles.contains("core")) {
                    ensureCoreModule();
                }
            } else {
                // A zero handle counts as not installed; already installed bundles are skipped,
                // others go through their cached or newly created loader with the current deferred
                // and forced flags.
                boolean allInstalled = true;
                for (String bundleName : REQUIRED_BUNDLES) {
                    boolean installed;
                    if (nativeHandle == 0L) {
                        installed = false;
                    } else if (installedBundles.contains(bundleName)) {
                        installed = true;
                    } else {
                        BundleLoader loader = bundleLoaders.get(bundleName);
                        if (loader == null) {
                            loader = new BundleLoader(this.context, bundleName);
                            bundleLoaders.put(bundleName, loader);
                        }
                        boolean deferred = this.deferredBundles.contains(bundleName);
                        boolean forced = forcedBundles.contains(bundleName);
                        installed = loader.install(createInstaller(bundleName), deferred, forced);
                        if (installed) {
                            installedBundles.add(bundleName);
                        }
                    }
                    allInstalled &= installed;
                }
                // True only if every required bundle installed, so a later initAndInstallBundles
                // retries only the missing ones.
                bundlesReady = allInstalled;
                Objects.toString(installedBundles);
                if (installedBundles.contains("core")) {
                    ensureCoreModule();
                }
                // The style bundle follows core unless "style" is deferred; its result code is
                // ignored here.
                if (installedBundles.contains("core") && !this.deferredBundles.contains("style")) {
                    installStyleBundle();
                }
            }
        }
    }

    /**
     * Looks up the id under the activeInstances lock.
     */
    public final boolean hasInstance(int instanceId) {
        synchronized (activeInstances) {
            return activeInstances.get(instanceId) != null;
        }
    }

    public static void deliverLoadedModule(LoadCallback loadCallback, WasmModule wasmModule) {
        loadCallback.onLoaded(wasmModule);
    }

    /**
     * Checks run in order: initialized, then non-empty bytes and name; each failure calls the
     * callback at once on the caller's thread. A cached module is delivered on the main thread;
     * otherwise the load is queued on the worker with "memory" as the default source label.
     */
    public final void loadSecurityModule(String moduleName, LoadCallback loadCallback, byte[] moduleBytes, String source) {
        if (!initialized) {
            loadCallback.onFailure(new IllegalStateException("Runtime not initialized"));
            return;
        }
        if (moduleBytes != null && moduleBytes.length != 0 && moduleName != null && moduleName.length() != 0) {
            ModuleRegistry moduleRegistry = this.moduleRegistry;
            WasmModule module;
            synchronized (moduleRegistry) {
                module = (WasmModule) moduleRegistry.modules.get(moduleName);
            }
            if (module != null) {
                mainHandler.post(new ModuleDeliveryTask(loadCallback, module, 2));
                return;
            }
            String sourceLabel = source == null ? "memory" : source;
            if (!postToWorker(new SecurityLoadTask(this, moduleName, loadCallback, moduleBytes, sourceLabel))) {
                loadCallback.onFailure(new IllegalStateException("Runtime queue unavailable"));
            }
            return;
        }
        loadCallback.onFailure(new IllegalArgumentException("bytes/moduleName is empty"));
    }

    /**
     * Returns null when no module of that name is cached.
     */
    public final WasmModule getCachedModule(String moduleName) {
        ModuleRegistry moduleRegistry = this.moduleRegistry;
        WasmModule wasmModule;
        synchronized (moduleRegistry) {
            wasmModule = (WasmModule) moduleRegistry.modules.get(moduleName);
        }
        return wasmModule;
    }

    /**
     * The renderer is cleared only if it is the very host passed in, so a host attached later is
     * left bound. Overlays and videos for this host are released even when no binding exists.
     */
    public final void detachSurfaceHost(int surfaceId, SurfaceRenderer host) {
        SurfaceBinding state = surfaceRegistry.get(surfaceId);
        if (state != null) {
            Object lock;
            lock = state.lock;
            synchronized (lock) {
                if (state.renderer == host) {
                    state.renderer = null;
                }
            }
        }
        HostAPIImpl hostAPIImpl = this.hostApi;
        if (hostAPIImpl != null) {
            hostAPIImpl.releaseOverlaysForSurface(surfaceId, host);
            this.hostApi.releaseVideosForSurface(surfaceId, host);
        }
    }

    /**
     * Returns null when no state was stored for the id.
     */
    public final CoreCallbackReceiver getInstanceState(int instanceId) {
        synchronized (instanceStates) {
            return instanceStates.get(instanceId);
        }
    }

    /**
     * Event 19 carries two ints; the three-int variant below uses event 23.
     */
    public final void dispatchIntEvent(int first, int second, String payload) {
        dispatchArrayEvent(19, new int[]{first, second}, payload);
    }

    public final void dispatchIntTripleEvent(int first, int second, int third, String payload) {
        dispatchArrayEvent(23, new int[]{first, second, third}, payload);
    }

    /**
     * Silently ignored without a handle, a ready asset runtime or a fact.
     */
    public final void submitAssetFact(byte[] fact) {
        long nativeHandle = this.nativeHandle;
        if (nativeHandle != 0L && assetRuntimeReady && fact != null) {
            nativeSubmitAssetFact(nativeHandle, fact);
        }
    }

    /**
     * Requires a finished init, handle and context; a null or empty package falls back to the
     * bundled asset, and if that read fails it returns false and leaves securityHostReady as it
     * was.
     */
    public final synchronized boolean initializeSecurityHost(byte[] securityPackage) {
        if (initialized && nativeHandle != 0L && context != null) {
            if (securityPackage == null || securityPackage.length == 0) {
                try {
                    securityPackage = readAssetBytes("dirichlet/security/ionia_dex_v1.dat");
                } catch (IOException e) {
                    return false;
                }
            }
            securityHostReady = nativeInitSecurityHost(nativeHandle, context, securityPackage);
            return securityHostReady;
        }
        return false;
    }

    /**
     * Only updates named "style" trigger an install; anything else, null included, returns 3, the
     * same code as a failed style install.
     */
    public final int onBundleUpdated(BundleInfo bundleInfo) {
        if (bundleInfo != null && "style".equals(bundleInfo.name)) {
            return installStyleBundle();
        }
        return 3;
    }

    /**
     * Codes: 2 when the runtime is not ready or no slot file exists, 3 when installing fails, 1
     * when it installs now. For an installed bundle, 1 means no candidate file is waiting and 2
     * means one is, e.g. installed with candidate.drch present leaves result at 2.
     */
    public final int installStyleBundle() {
        int result;
        synchronized (this) {
            boolean ready = initialized;
            result = 2;
            if (!ready || nativeHandle == 0L) {
                return 2;
            }
            BundleLoader loader = bundleLoaders.get("style");
            if (loader == null) {
                loader = new BundleLoader(this.context, "style");
                bundleLoaders.put("style", loader);
            }
            if (!installedBundles.contains("style")) {
                boolean installed;
                // A candidate slot is preferred over the current slot when both exist.
                if (loader.storage.resolveSlotFile("candidate.drch").isFile()) {
                    installed = loader.installCandidate(createInstaller("style"));
                } else {
                    if (!loader.storage.resolveSlotFile("current.drch").isFile()) {
                        return 2;
                    }
                    installed = loader.installCurrent(createInstaller("style"));
                }
                if (!installed) {
                    return 3;
                }
                installedBundles.add("style");
                return 1;
            }
            if (!loader.storage.resolveSlotFile("candidate.drch").isFile()) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Unlike most native calls, no handle check; fixed mode and format values are passed through.
     */
    public final boolean loadBundle(String bundleName, byte[] bundleBytes, long version, int flags) {
        return nativeLoadBundle(nativeHandle, bundleName, bundleBytes, version, flags, 1, 2);
    }

    /**
     * Null or empty clears the set; otherwise an unmodifiable copy replaces it.
     */
    public final synchronized void setDeferredBundles(Set<String> bundles) {
        if (bundles != null && !bundles.isEmpty()) {
            deferredBundles = Collections.unmodifiableSet(new LinkedHashSet<>(bundles));
            return;
        }
        deferredBundles = Collections.emptySet();
    }

    /**
     * Any throwable from the task is reported with queue tags, and a failure while reporting is
     * swallowed too, so nothing escapes to the caller.
     */
    public final void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            try {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("error_source", "wasm_runtime_queue");
                hashMap.put("error_type", "java_throwable");
                ErrorReporter.report("wasm_runtime_queue_task_failed", t, hashMap);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Not initialized or core not installed fails the callback at once. A cached module first
     * retries the policy stores, then is delivered on the main thread; otherwise a load is queued,
     * failing at once if the worker cannot take it.
     */
    public final void loadCoreModule(LoadCallback loadCallback) {
        if (!initialized) {
            loadCallback.onFailure(new IllegalStateException("Runtime not initialized"));
            return;
        }
        if (!installedBundles.contains("core")) {
            loadCallback.onFailure(new IllegalStateException("Bundle not installed: core"));
            return;
        }
        ModuleRegistry moduleRegistry = this.moduleRegistry;
        WasmModule module;
        synchronized (moduleRegistry) {
            module = (WasmModule) moduleRegistry.modules.get("core");
        }
        if (module != null) {
            initPolicyStores();
            mainHandler.post(new ModuleDeliveryTask(loadCallback, module, 3));
            return;
        }
        if (!postToWorker(new FetchTask(6, this, loadCallback))) {
            loadCallback.onFailure(new IllegalStateException("Runtime queue unavailable"));
        }
    }

    /**
     * Runs on the caller's thread; every outcome reaches a non-null callback through the main
     * handler. Core loads with flags 3, other modules with 0. A loaded module is registered before
     * delivery, and a core load also retries the policy stores. Exceptions become LoadErrorTask
     * posts.
     */
    public final void loadModuleFromBundle(String moduleName, LoadCallback loadCallback, String bundleName, String entryPath) {
        Throwable error;
        try {
            ModuleRegistry moduleRegistry = this.moduleRegistry;
            WasmModule module;
            synchronized (moduleRegistry) {
                module = (WasmModule) moduleRegistry.modules.get(moduleName);
            }
            if (module != null) {
                if (loadCallback == null) {
                    return;
                }
                mainHandler.post(new ModuleDeliveryTask(loadCallback, module, 4));
                return;
            }
            int flags = "core".equals(moduleName) ? 3 : 0;
            long moduleHandle = nativeLoadModuleFromBundle(nativeHandle, bundleName, entryPath, moduleName, flags, 2);
            if (moduleHandle == 0L) {
                if (loadCallback != null) {
                    mainHandler.post(new LoadFailureTask(loadCallback, bundleName, entryPath, 16));
                }
                return;
            }
            WasmModule loaded = new WasmModule(moduleHandle);
            this.moduleRegistry.put(moduleName, loaded);
            if ("core".equals(moduleName)) {
                initPolicyStores();
            }
            if (loadCallback != null) {
                mainHandler.post(new ModuleDeliveryTask(loadCallback, loaded, 5));
            }
            return;
        } catch (Throwable t) {
            error = t;
        }
        if (loadCallback != null) {
            mainHandler.post(new LoadErrorTask(loadCallback, bundleName, entryPath, error, 4));
        }
    }

    /**
     * Message shape "nativeLoadModuleFromBundle failed: bundle:entry", with no cause attached.
     */
    public static void failModuleLoad(LoadCallback loadCallback, String bundleName, String entryPath) {
        loadCallback.onFailure(new RuntimeException(CommonUtils.concatFour("nativeLoadModuleFromBundle failed: ", bundleName, ":", entryPath)));
    }

    public static void deliverDeliveredModule(LoadCallback loadCallback, WasmModule wasmModule) {
        loadCallback.onLoaded(wasmModule);
    }

    public static void failModuleLoadWithCause(LoadCallback loadCallback, String bundleName, String entryPath, Throwable th) {
        loadCallback.onFailure(new RuntimeException(CommonUtils.concatFour("nativeLoadModuleFromBundle failed: ", bundleName, ":", entryPath), th));
    }

    /**
     * Worker-side step for loadSecurityModule: the cache is checked again, then the module is
     * loaded natively, registered and delivered; a 0 handle or any throwable is reported to a
     * non-null callback through the main handler.
     */
    public final void doLoadSecurityModule(String moduleName, LoadCallback loadCallback, byte[] moduleBytes, String source) {
        try {
            ModuleRegistry moduleRegistry = this.moduleRegistry;
            WasmModule module;
            synchronized (moduleRegistry) {
                module = (WasmModule) moduleRegistry.modules.get(moduleName);
            }
            if (module != null) {
                if (loadCallback != null) {
                    mainHandler.post(new ModuleDeliveryTask(loadCallback, module, 0));
                }
            } else {
                long moduleHandle = nativeLoadSecurityModule(nativeHandle, moduleBytes, moduleName);
                if (moduleHandle == 0L) {
                    if (loadCallback != null) {
                        mainHandler.post(new FetchTask(5, loadCallback, source));
                    }
                } else {
                    WasmModule loaded = new WasmModule(moduleHandle);
                    this.moduleRegistry.put(moduleName, loaded);
                    if (loadCallback != null) {
                        mainHandler.post(new ModuleDeliveryTask(loadCallback, loaded, 1));
                    }
                }
            }
        } catch (Throwable e) {
            if (loadCallback != null) {
                mainHandler.post(new LoadFailureTask(loadCallback, source, e, 15));
            }
        }
    }

    /**
     * Both security failure helpers put the source label in the message; the second also keeps the
     * cause.
     */
    public static void failSecurityLoad(LoadCallback loadCallback, String source) {
        loadCallback.onFailure(new RuntimeException(StringUtils.concat("nativeLoadSecurityModule failed: ", source)));
    }

    public static void failSecurityLoadWithCause(LoadCallback loadCallback, String source, Throwable th) {
        loadCallback.onFailure(new RuntimeException(StringUtils.concat("nativeLoadSecurityModule failed: ", source), th));
    }

    /**
     * packageBytes must be non-null; empty input, failed extraction, a bad header, mismatched
     * lengths or any throwable all give null. Example: lengths 100 and 50 need exactly 170 bytes;
     * the first section is copied from offset 20, the second from offset 120.
     */
    public static SecurityPackage extractSecurityPackage(long key, byte[] packageBytes) {
        if (packageBytes.length == 0) {
            return null;
        }
        try {
            byte[] extracted = nativeExtractIoniaSecurityPackage(packageBytes, key);
            // Layout: "ISB1" magic, 8-byte id, two 4-byte section lengths, then both sections
            if (extracted != null && extracted.length >= 20 && extracted[0] == 73 && extracted[1] == 83
                    && extracted[2] == 66 && extracted[3] == 49) {
                // The id is two little-endian words, low at offset 4 and high at 8; a high word
                // with its top bit set makes the id negative, which the check below rejects.
                long packageId = readUnsignedInt32(4, extracted) | readUnsignedInt32(8, extracted) << 32;
                long firstLength = readUnsignedInt32(12, extracted);
                long secondLength = readUnsignedInt32(16, extracted);
                if (packageId > 0L && firstLength > 0L && secondLength > 0L
                        && 20L + firstLength + secondLength == extracted.length
                        && firstLength <= 2147483647L && secondLength <= 2147483647L) {
                    int firstSize = (int) firstLength;
                    byte[] first = new byte[firstSize];
                    int secondSize = (int) secondLength;
                    byte[] second = new byte[secondSize];
                    System.arraycopy(extracted, 20, first, 0, firstSize);
                    System.arraycopy(extracted, firstSize + 20, second, 0, secondSize);
                    return new SecurityPackage(packageId, first, second);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Little-endian; masking each byte with 0xffL stops sign extension, so bytes 01 00 00 80 give
     * 0x80000001, which is 2147483649, not a negative value.
     */
    public static long readUnsignedInt32(int offset, byte[] bytes) {
        long low = bytes[offset] & 0xffL | (bytes[offset + 1] & 0xffL) << 8 | (bytes[offset + 2] & 0xffL) << 16;
        return (bytes[offset + 3] & 0xffL) << 24 | low;
    }

    /**
     * False without a binding or with a null host; a released binding keeps no renderer yet still
     * returns true.
     */
    public final boolean attachSurfaceHost(int surfaceId, SurfaceRenderer host) {
        SurfaceBinding state = surfaceRegistry.get(surfaceId);
        if (state != null && host != null) {
            synchronized (state.lock) {
                if (!state.released) {
                    state.renderer = host;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The renderer is read before the binding is removed so the host API can release the overlays
     * and videos tied to it; release happens only if removal returned a binding.
     */
    public final void releaseSurface(int surfaceId) {
        SurfaceBinding state = surfaceRegistry.get(surfaceId);
        SurfaceRenderer host;
        if (state != null) {
            host = state.getRenderer();
        } else {
            host = null;
        }
        if (surfaceRegistry.remove(surfaceId, false) != null) {
            HostAPIImpl hostAPIImpl = this.hostApi;
            if (hostAPIImpl != null) {
                hostAPIImpl.releaseOverlaysForSurface(surfaceId, host);
                this.hostApi.releaseVideosForSurface(surfaceId, host);
            }
        }
    }

    /**
     * Ignored before init creates the host API; the last argument is always null.
     */
    public final void registerAdSurface(int surfaceId, WasmModule wasmModule, PluginHandle pluginHandle, PluginHandle pluginHandle2) {
        HostAPIImpl hostAPIImpl = this.hostApi;
        if (hostAPIImpl != null) {
            hostAPIImpl.registerAdSurface(surfaceId, wasmModule, pluginHandle, pluginHandle2, null);
        }
    }

    public final void putInstanceState(int instanceId, CoreCallbackReceiver state) {
        synchronized (instanceStates) {
            instanceStates.put(instanceId, state);
        }
    }

    /**
     * Empty names and null states are ignored, a null name throws, and a repeated name replaces
     * the earlier state.
     */
    public final void registerCallback(String name, CoreCallbackReceiver state) {
        if (!name.isEmpty() && state != null) {
            synchronized (callbacks) {
                callbacks.put(name, state);
            }
        }
    }

    /**
     * Only the "onAdnPlatformEffects" entry is removed, and only if it maps to this exact state.
     */
    public final void unregisterCallback(CoreCallbackReceiver state) {
        synchronized (callbacks) {
            if (callbacks.get("onAdnPlatformEffects") == state) {
                callbacks.remove("onAdnPlatformEffects");
            }
        }
    }

    public final CoreCallbackReceiver getCallback(String name) {
        synchronized (callbacks) {
            return callbacks.get(name);
        }
    }

    /**
     * The handle is read once into a local so the check and the call use the same value.
     */
    public final void dispatchArrayEvent(int eventType, int[] args, String payload) {
        long nativeHandle = this.nativeHandle;
        if (nativeHandle != 0L) {
            nativeDispatchEvent(nativeHandle, eventType, args, payload);
        }
    }

    /**
     * Rejects a missing handle, negative ints or an empty payload. On the worker thread the
     * dispatch runs at once; otherwise it is queued, and a false queue result is returned.
     */
    public final boolean postIntEvent(int first, int second, String payload) {
        if (nativeHandle != 0L && first >= 0 && second >= 0 && payload != null && payload.length() != 0) {
            DispatchRunnable7 dispatchRunnable7 = new DispatchRunnable7(this, first, second, payload);
            if (isOnWorkerThread()) {
                dispatchRunnable7.run();
                return true;
            }
            return postToWorker(dispatchRunnable7);
        }
        return false;
    }

    /**
     * Unlike postIntEvent, the third value must be strictly positive; a queue failure is not
     * reported.
     */
    public final void postIntTripleEvent(int first, int second, int third, String payload) {
        if (nativeHandle != 0L && first >= 0 && second >= 0 && third > 0 && payload != null && payload.length() != 0) {
            IntEventTask intEventTask = new IntEventTask(this, first, second, third, payload);
            if (isOnWorkerThread()) {
                intEventTask.run();
                return;
            }
            postToWorker(intEventTask);
        }
    }

    /**
     * Dropped while the handle is 0.
     */
    public final void dispatchHttpResponse(int requestId, int statusCode, int errorCode, String headers, byte[] body) {
        long nativeHandle = this.nativeHandle;
        if (nativeHandle != 0L) {
            nativeDispatchHttpResponse(nativeHandle, requestId, statusCode, errorCode, headers, body);
        }
    }

    /**
     * Instance natives below take the handle from nativeInit as their first argument; the static
     * ones need none.
     */
    private native boolean nativeAssetMemoryPressure(long handle);

    private native byte[] nativeBundleReadAsset(long handle, String bundleName, String assetPath);

    private native void nativeDispatchEvent(long handle, int eventType, int[] args, String payload);

    private native boolean nativeDispatchHttpResponse(long handle, int requestId, int statusCode, int errorCode, String headers, byte[] body);

    private static native byte[] nativeExtractIoniaSecurityPackage(byte[] packageBytes, long key);

    private native long nativeInit(int capacity);

    private native boolean nativeInitAssetRuntime(long handle, String cacheDir);

    private native boolean nativeInitPricingPolicyStore(long handle, String storeDir);

    private native boolean nativeInitSchedulerPolicyStore(long handle, String storeDir);

    private native boolean nativeInitSecurityHost(long handle, Context context, byte[] securityPackage);

    private native boolean nativeLoadBundle(long handle, String bundleName, byte[] bundleBytes, long version, int flags, int mode, int format);

    private native long nativeLoadModuleFromBundle(long handle, String bundleName, String entryPath, String moduleName, int flags, int mode);

    private native long nativeLoadSecurityModule(long handle, byte[] moduleBytes, String moduleName);

    private static native String nativePublisherSettingsSnapshot();

    private static native boolean nativePutPublisherSetting(String key, String value);

    private native void nativeSetHostAPI(long handle, HostAPIImpl hostApi);

    private native boolean nativeSubmitAssetFact(long handle, byte[] fact);
}
