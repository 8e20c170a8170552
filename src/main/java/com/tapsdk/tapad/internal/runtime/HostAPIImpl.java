/*
 * Connects calls from the runtime core to Android host services: views on rendered surfaces, video
 * players, overlays and popups, shake detection and vibration, navigation and shortcut pinning,
 * HTTP, files, storage, install and downloads. Most public entry points check their ids, take a
 * RendererSnapshot of the surface's current renderer and post work to the main thread, where the
 * work runs only if that same renderer is still registered. Results go back to the core through
 * DirichletRuntime.dispatchArrayEvent as small int arrays whose first slot is usually a callback
 * or result code. Video handles are tracked in an owner map under its own lock, so controls and
 * events for a handle stop once its surface or renderer changes. runOnMainSync blocks a worker
 * thread when an answer is needed from the main thread, and release() must be called to unregister
 * listeners and receivers, stop sensors and vibration, and cancel pending shortcut work.
 */
package com.tapsdk.tapad.internal.runtime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tapsdk.tapad.internal.install.InstallSupport;
import com.tapsdk.tapad.internal.observability.TelemetryReporter;
import com.tapsdk.tapad.internal.platform.EnvironmentHost;
import com.tapsdk.tapad.internal.runtime.download.DownloadHost;
import com.tapsdk.tapad.internal.runtime.download.DownloadNotice;
import com.tapsdk.tapad.internal.runtime.download.DownloadObserver;
import com.tapsdk.tapad.internal.runtime.download.DownloadPaths;
import com.tapsdk.tapad.internal.runtime.download.DownloadRequestBuilder;
import com.tapsdk.tapad.internal.runtime.file.RuntimeFiles;
import com.tapsdk.tapad.internal.runtime.image.ImageLoader;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptions;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptionsBuilder;
import com.tapsdk.tapad.internal.runtime.image.ImageSource;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadTask;
import com.tapsdk.tapad.internal.runtime.install.InstallHost;
import com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer;
import com.tapsdk.tapad.internal.runtime.plugin.FocusTracker;
import com.tapsdk.tapad.internal.runtime.plugin.OverlayEntry;
import com.tapsdk.tapad.internal.runtime.plugin.OverlayStyle;
import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;
import com.tapsdk.tapad.internal.runtime.plugin.PopupEntry;
import com.tapsdk.tapad.internal.runtime.plugin.ViewBinding;
import com.tapsdk.tapad.internal.runtime.plugin.ImageRequest;
import com.tapsdk.tapad.internal.runtime.plugin.ViewState;
import com.tapsdk.tapad.internal.runtime.plugin.stub.AdSurfaceLauncher;
import com.tapsdk.tapad.internal.runtime.shake.ShakeManager;
import com.tapsdk.tapad.internal.runtime.storage.StorageHandler;
import com.tapsdk.tapad.internal.runtime.view.ContainerView;
import com.tapsdk.tapad.internal.selfrender.SelfRenderView;
import com.tapsdk.tapad.internal.shortcut.BitmapIcon;
import com.tapsdk.tapad.internal.shortcut.PinSource;
import com.tapsdk.tapad.internal.shortcut.ResourceIcon;
import com.tapsdk.tapad.internal.shortcut.ShortcutData;
import com.tapsdk.tapad.internal.shortcut.ShortcutIcon;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinToken;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinner;
import com.tapsdk.tapad.internal.shortcut.ShortcutResult;
import com.tapsdk.tapad.internal.shortcut.ShortcutSpec;
import com.tapsdk.tapad.internal.shortcut.ShortcutStatus;
import com.tapsdk.tapad.internal.shortcut.ShortcutTimeout;
import com.tapsdk.tapad.internal.shortcut.ShortcutTimeoutBuilder;
import com.tapsdk.tapad.internal.utils.DeviceIdStore;
import com.tapsdk.tapad.internal.utils.MiniProgramLauncher;
import com.tapsdk.tapad.internal.video.MediaPlayerPool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;

/**
 * Each instance keeps its own surfaces, video owners and shortcut sessions, but the
 * HttpClientManager and VideoCallbackRegistry it uses are process-wide singletons shared with any
 * other instance.
 */
public class HostAPIImpl {
    private static final String TAG = "HostAPI";

    /**
     * Callback name that callbackNative handles before any instance or surface routing, whatever
     * ids come with it, by storing the device id it carries.
     */
    private static final String CALLBACK_ADN_DEVICE_UPDATED = "onAdnDidUpdated";


    /**
     * Action codes for haptic(): this one together with HAPTIC_VIBRATE and HAPTIC_VIBRATE_CANCEL
     * below take the values 0, 1 and 2; any other code returns -1.
     */
    private static final int HAPTIC_FEEDBACK = 0;

    /**
     * Action codes for shake(), 0 through 4; shake() returns -1 for any other code.
     */
    private static final int SHAKE_CONFIG = 0;
    private static final int SHAKE_START = 1;
    private static final int SHAKE_STOP = 2;
    private static final int SHAKE_RESET = 3;
    private static final int SHAKE_IS_ACTIVE = 4;
    /**
     * Returned by downloadStartAdvanced when the execution plan names a version other than
     * DOWNLOAD_EXECUTION_PLAN_VERSION, so the core can tell a refused plan from a malformed
     * configuration, which gives -1.
     */
    static final int DOWNLOAD_POLICY_REJECTED = -2;
    /**
     * Upper bound on the length of an advanced download configuration: 512 * 1024 = 524288
     * characters; a longer string is refused with -1 before any JSON parsing.
     */
    private static final int MAX_ADVANCED_DOWNLOAD_CONFIG_CHARS = 512 * 1024;
    /**
     * Action ids for navigate(); an id with no case in its switch, including 3 and
     * NAV_OPEN_AD_INTERACTION, takes the default branch and reports -1.
     */
    private static final int NAV_OPEN_URL = 0;
    private static final int NAV_OPEN_APP_STORE = 1;
    private static final int NAV_OPEN_DEEP_LINK = 2;
    private static final int NAV_OPEN_APP = 4;
    private static final int NAV_IS_INSTALLED = 5;
    private static final int NAV_OPEN_AD_INTERACTION = 6;
    private static final int NAV_SHOW_TOAST = 7;
    private static final int NAV_GET_FEATURE_FLAG_I32 = 8;
    private static final int NAV_OPEN_MINI_PROGRAM = 9;
    private static final int NAV_PIN_SHORTCUT = 10;
    /**
     * Optional object in an advanced download configuration; when present it must carry this exact
     * integer version and a positive completion token.
     */
    private static final String DOWNLOAD_EXECUTION_PLAN_FIELD = "downloadExecutionPlan";
    private static final int DOWNLOAD_EXECUTION_PLAN_VERSION = 1;
    private static final int HAPTIC_VIBRATE = 1;
    private static final int HAPTIC_VIBRATE_CANCEL = 2;

    /**
     * Caps applied only when a download URL carries an expiry: a configured timeout is lowered to
     * at most 30 s to connect and 60 s to read, and a missing or non-positive one becomes the cap.
     */
    private static final int NEGOTIATED_DOWNLOAD_CONNECT_TIMEOUT_MS = 30_000;
    private static final int NEGOTIATED_DOWNLOAD_READ_TIMEOUT_MS = 60_000;
    /**
     * Put in both the position and duration slots of a progress event when a prepare timeout
     * fires, in place of the millisecond values a normal progress event carries.
     */
    private static final int VIDEO_RETRY_PROGRESS_SENTINEL = -1;
    private static final String SHORTCUT_ERROR_PIN_NOT_COMPLETED = "Shortcut pinning was not completed.";
    private static final String SHORTCUT_ERROR_CANNOT_CREATE = "Shortcut cannot be created.";
    /**
     * viewQuery answers repeat queries from its cache for less than 16 ms of uptime, as long as
     * surface id, view id and renderer object all match.
     */
    private static final long VIEW_QUERY_CACHE_TTL_MS = 16L;
    /**
     * Delay between checks of whether a pending shortcut pin has landed; the check is re-armed
     * with the same delay while the surface window lacks focus.
     */
    private static final long SHORTCUT_FOCUS_FALLBACK_DELAY_MS = 1_500L;
    /**
     * Every shortcut telemetry fact reports attempt 1, and the request fact also reports that it
     * is not a retry.
     */
    private static final int SHORTCUT_PIN_ATTEMPT = 1;
    /**
     * Boundary used by normalizeApkExpiry: expiry values below it are read as seconds relative to
     * now, values at or above it as absolute Unix seconds.
     */
    private static final long APK_RELATIVE_EXPIRY_CUTOFF_SECONDS = 946_656_000L;

    private final Context mContext;
    /**
     * Handler on the main looper; view changes, video players, shake, vibration, toasts and
     * shortcut fallbacks all run through it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps an ad slot id to the module, config, plugin and optional activity registered for it;
     * every access synchronizes on the map itself because both worker and main-thread code read
     * it.
     */
    private final Map<Integer, AdSurfaceBinding> mAdSurfaceBindings =
            new HashMap<>();
    private final VideoPlayerManager mVideoPlayer;
    private final DownloadHost mDownloadHost;
    private final InstallHost mInstallHost;
    private final EnvironmentHost mEnvironmentHost;
    private final AssetLoader mAssetTransferExecutor;
    private final HttpClientManager mHttpClient;
    /**
     * The vibrator currently running and the runnable scheduled to stop it; both are only touched
     * on the main thread, through startVibrationOnMain and cancelHapticVibrationNow.
     */
    private Vibrator mHapticVibrator;
    private Runnable mHapticCancelRunnable;
    private final SurfaceRegistry mSurfaceSessions;

    /**
     * mVideoOwnersByHandle maps each video handle to the surface id and renderer that created it;
     * a missing entry or a renderer that is no longer current turns controls and player events for
     * that handle into no-ops.
     */
    private final Object mVideoOwnerLock = new Object();
    private final SparseArray<VideoOwner> mVideoOwnersByHandle = new SparseArray<>();
    private ShakeManager mShakeManager;
    private final VideoCallbackRegistry mCallbackRegistry;
    /**
     * Icon loads and pin requests still in flight, each list behind its own lock, kept only so
     * release() can cancel them.
     */
    private final Object mShortcutIconTargetLock = new Object();
    private final List<ImageLoadTask> mShortcutIconTargets = new ArrayList<>();
    private final Object mShortcutPinSessionLock = new Object();
    private final List<PendingRequest> mShortcutPinSessions = new ArrayList<>();
    private InteractionReporter mDownloadInteractionReporter;
    /**
     * When non-empty, httpRequest lets through only https URLs whose lowercased host is in this
     * set; the initial empty set lets every URL through. It is read once per request.
     */
    private volatile Set<String> mPreviewHttpAllowedHosts = Collections.emptySet();
    // Stops shake detection on the main thread once privacy settings no longer allow sensors.
    private final Runnable mPrivacyChanged = () -> mMainHandler.post(() -> {
        if (!RuntimeState.allowSensors()) {
            ShakeManager shakeManager = mShakeManager;
            if (shakeManager != null) {
                shakeManager.stop();
            }
        }
    });
    /**
     * Next id handed out by allocateOverlayId; it starts at 1 and wraps back to 1 before reaching
     * Integer.MAX_VALUE, so overlay ids stay positive.
     */
    private int mNextOverlayId = 1;
    /**
     * Last touch position in tenths of a dp, or -1 when none is recorded; touch listeners set it
     * and click callbacks read it and reset it. A touch at x = 300 px with density 2.0 is stored
     * as 300 / 2 * 10 = 1500.
     */
    private int mLastTouchXDp10 = -1;
    private int mLastTouchYDp10 = -1;
    /**
     * Single-entry cache for viewQuery, keyed by surface id, view id and renderer object plus the
     * uptime of the fetch; the payload holds all seven properties returned by one queryView call.
     */
    private int mViewQueryCacheSurfaceId = -1;
    private int mViewQueryCacheHandle = -1;
    private SurfaceRenderer mViewQueryCacheRenderer;
    private long mViewQueryCacheTimeMs;
    private final float[] mViewQueryCachePayload = new float[7];

    /**
     * Builds an instance without a download interaction reporter.
     */
    public HostAPIImpl(Context context, SurfaceRegistry surfaceSessions) {
        this(context, surfaceSessions, null);
    }

    public HostAPIImpl(
            Context context,
            SurfaceRegistry surfaceSessions,
            InteractionReporter downloadInteractionReporter) {
        // Double-checked creation of the shared HttpClientManager: the unlocked test skips the
        // lock once it exists, and the test repeated under the class lock keeps two threads from
        // each creating a client.
        if (HttpClientManager.instance == null) {
            synchronized (HttpClientManager.class) {
                if (HttpClientManager.instance == null) {
                    HttpClientManager.instance = new HttpClientManager();
                }
            }
        }
        mHttpClient = HttpClientManager.instance;
        mCallbackRegistry = VideoCallbackRegistry.getInstance();
        this.mContext = context;
        this.mSurfaceSessions = surfaceSessions;
        this.mVideoPlayer = new VideoPlayerManager(context);
        this.mDownloadHost = DownloadHost.getInstance(context);
        this.mInstallHost = new InstallHost(context, mMainHandler);
        this.mEnvironmentHost = new EnvironmentHost(context);
        // addIfAbsent keeps a second registration of the same listener out of the shared list;
        // release() removes it again.
        RuntimeState.listeners.addIfAbsent(mPrivacyChanged);
        // The asset loader hands each finished result to the static submitAssetFact, which
        // forwards it to the runtime singleton, so results need no reference to this instance.
        this.mAssetTransferExecutor = new AssetLoader(context, HostAPIImpl::submitAssetFact);
        // The player listeners and the HTTP response sink are installed here, before any video can
        // be created or request enqueued through this instance.
        initVideoPlayer();
        initHttpClient();
    }

    /**
     * Each listener first checks that the handle's owner entry is still current, then looks up the
     * callback id that videoOnEvent registered for that event; without a registration nothing is
     * dispatched.
     */
    private void initVideoPlayer() {
        mVideoPlayer.progressListener = (videoHandle, position, duration) -> {
            if (isVideoOwnerAlive(videoHandle)) {
                Integer callbackId = mCallbackRegistry.lookup(videoHandle, VideoEvent.VIDEO_PROGRESS);
                if (callbackId != null) {
                    // Progress payload: callback id, then position and duration multiplied by 1000
                    // and truncated, so a position of 2.5 is sent as 2500.
                    int[] payload = new int[3];
                    DirichletRuntime runtime = DirichletRuntime.getInstance();
                    payload[0] = callbackId;
                    payload[1] = (int) (position * 1000.0F);
                    payload[2] = (int) (duration * 1000.0F);
                    runtime.dispatchArrayEvent(1, payload, null);
                }
            }
        };

        mVideoPlayer.completionListener = videoHandle -> {
            if (!isVideoOwnerAlive(videoHandle)) return;
            // Completion, error, ready and first-frame events go through
            // triggerRegisteredCallback, which sends the callback id followed by two -1 values.
            triggerRegisteredCallback(videoHandle, VideoEvent.VIDEO_COMPLETE, videoCallbackPayload(videoHandle, null));
        };

        mVideoPlayer.errorListener = (videoHandle, errorCode, errorMessage) -> {
            if (!isVideoOwnerAlive(videoHandle)) return;
            triggerRegisteredCallback(videoHandle, VideoEvent.VIDEO_ERROR, videoCallbackPayload(videoHandle, errorCode));
        };

        mVideoPlayer.prepareTimeoutListener = (videoHandle, errorCode, errorMessage) -> {
            if (isVideoOwnerAlive(videoHandle)) {
                // A prepare timeout is reported on the progress callback, not on a callback of its
                // own, with the sentinel in both value slots.
                Integer callbackId = mCallbackRegistry.lookup(videoHandle, VideoEvent.VIDEO_PROGRESS);
                if (callbackId != null) {
                    DirichletRuntime.getInstance().dispatchArrayEvent(1, new int[]{callbackId.intValue(),
                            VIDEO_RETRY_PROGRESS_SENTINEL, VIDEO_RETRY_PROGRESS_SENTINEL}, null);
                }
            }
        };

        mVideoPlayer.preparedListener = videoHandle -> {
            if (!isVideoOwnerAlive(videoHandle)) return;
            triggerRegisteredCallback(videoHandle, VideoEvent.VIDEO_READY, videoCallbackPayload(videoHandle, null));
        };

        mVideoPlayer.videoSizeListener = (videoHandle, width, height) -> {
            if (isVideoOwnerAlive(videoHandle)) {
                Integer callbackId = mCallbackRegistry.lookup(videoHandle, VideoEvent.VIDEO_SIZE_CHANGED);
                if (callbackId != null) {
                    // Size events carry the width and height the player reported, with the
                    // callback id first.
                    DirichletRuntime.getInstance().dispatchArrayEvent(1, new int[]{callbackId.intValue(), width, height}, null);
                }
            }
        };

        mVideoPlayer.firstFrameListener = videoHandle -> {
            if (!isVideoOwnerAlive(videoHandle)) return;
            triggerRegisteredCallback(videoHandle, VideoEvent.VIDEO_FIRST_FRAME, videoCallbackPayload(videoHandle, null));
        };
    }

    /**
     * The shared client has one sink field, so assigning it here routes every response through
     * this instance's ResponseDispatcher, replacing the sink of any earlier instance.
     */
    private void initHttpClient() {
        mHttpClient.responseSink = new ResponseDispatcher(this);
    }

    /**
     * Tears down everything this instance started; players are released before their owner entries
     * are cleared, and the shared HTTP client is shut down as well.
     */
    public void release() {
        RuntimeState.listeners.remove(mPrivacyChanged);
        assetRuntimeShutdown();
        mVideoPlayer.releaseAll();
        synchronized (mVideoOwnerLock) {
            mVideoOwnersByHandle.clear();
        }
        clearViewQueryCache();
        mHttpClient.shutdown();
        InstallHost installHost = this.mInstallHost;
        // Receivers are unregistered one by one and any throw is swallowed, so one receiver that
        // fails to unregister does not leave the rest registered.
        for (int i = installHost.receivers.size() - 1; i >= 0; i--) {
            BroadcastReceiver receiver = installHost.receivers.valueAt(i);
            if (receiver != null) {
                try {
                    installHost.context.unregisterReceiver(receiver);
                } catch (Throwable ignored) {
                }
            }
        }
        installHost.receivers.clear();
        EnvironmentHost environmentHost = this.mEnvironmentHost;
        // The environment host is flagged as released before its privacy listener is removed and
        // its own release runs.
        environmentHost.released = true;
        RuntimeState.listeners.remove(environmentHost.privacyListener);
        environmentHost.release();
        cancelHapticVibration();
        clearPendingShortcutIconLoads();
        cancelShortcutPinSessions();
        // The field is cleared first so later shake() calls see no manager; release then waits
        // until stop() has run on the main thread.
        if (mShakeManager != null) {
            ShakeManager shakeManager = mShakeManager;
            mShakeManager = null;
            runOnMainSync(() -> {
                shakeManager.stop();
                return Boolean.TRUE;
            });
        }
        synchronized (mAdSurfaceBindings) {
            mAdSurfaceBindings.clear();
        }
        // Overlay ids start again from 1 once the instance is released.
        mNextOverlayId = 1;
    }

    private static void submitAssetFact(byte[] fact) {
        DirichletRuntime.getInstance().submitAssetFact(fact);
    }

    /**
     * Hands the raw intent bytes to the asset loader; results arrive later through
     * submitAssetFact.
     */
    public void assetExecute(byte[] intent) {
        mAssetTransferExecutor.submit(intent);
    }

    /**
     * Runs its body only once under the loader's lock: the first call sets stopped, cancels every
     * pending transfer and interrupts the executor, and later calls find stopped set and do
     * nothing.
     */
    public void assetRuntimeShutdown() {
        AssetLoader loader = this.mAssetTransferExecutor;
        synchronized (loader) {
            if (!loader.stopped) {
                loader.stopped = true;
                for (TaskState transfer : loader.pending.values()) {
                    transfer.cancel();
                }
                loader.pending.clear();
                loader.executor.shutdownNow();
            }
        }
    }

    // ---- lifecycle ----
    public void callbackNative(int instanceId, int surfaceId, String cbName, String cbData) {
        // instanceId -1 with a negative surfaceId marks a global core callback; a payload that
        // does not parse still triggers an update, with null in place of the JSON.
        if (instanceId == -1 && surfaceId < 0 && "onCoreAdnPrivacyCollection".equals(cbName)) {
            try {
                RuntimeState.updatePrivacy(new JSONObject(cbData), false);
            } catch (Throwable fallback) {
                RuntimeState.updatePrivacy(null, false);
            }
            return;
        }
        // Privacy is updated from mediation effects only when schema version 1, owner and kind all
        // match and privacy_collection is present; there is no return, so the same callback
        // continues down the chain.
        if (instanceId == -1
                && surfaceId < 0
                && "onCoreMediationPlatformEffects".equals(cbName)) {
            try {
                JSONObject root = new JSONObject(cbData);
                if (root.optInt("schema_version", 0) == 1
                        && "shared_rust".equals(root.optString("owner"))
                        && "mediation_platform_effects".equals(root.optString("kind"))
                        && root.has("privacy_collection")) {
                    RuntimeState.updatePrivacy(root.optJSONObject("privacy_collection"), true);
                }
            } catch (Throwable ignored) {
            }
        }
        // The device id callback is handled whatever instance or surface id comes with it.
        if (CALLBACK_ADN_DEVICE_UPDATED.equals(cbName)) {
            persistAdnDid(cbData);
            return;
        }
        // Any non-negative surface id goes to the surface registry synchronously on the calling
        // thread, ahead of the instance receivers.
        if (surfaceId >= 0) {
            DirichletRuntime.getInstance().surfaceRegistry.dispatch(surfaceId, cbName, cbData);
            return;
        }
        // Telemetry is parsed on the worker; null data counts as an empty array, and an entry that
        // is not an object is passed on as null by optJSONObject.
        if ("onCoreAdnTelemetryEvents".equals(cbName)) {
            DirichletRuntime.getInstance().postToWorker(() -> {
                try {
                    JSONArray events = new JSONArray(cbData == null ? "[]" : cbData);
                    for (int i = 0; i < events.length(); i++) {
                        TelemetryReporter.trackRawEvent(events.optJSONObject(i));
                    }
                } catch (Throwable ignored) {
                }
            });
            return;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        if (instanceId == -1) {
            // Global receivers are delivered on the worker; the task checks that the same receiver
            // is still registered when it runs, so one replaced in the meantime gets nothing.
            CoreCallbackReceiver runtimeState = runtime.getCallback(cbName);
            if (runtimeState != null) {
                runtime.postToWorker(() -> {
                    if (runtime.getCallback(cbName) == runtimeState) {
                        runtimeState.deliver(cbName, cbData);
                    }
                });
                return;
            }
        }
        // An instanceId of -1 reaches this point only when no global receiver matched. The
        // identity check runs on the worker and again on the main thread, because the instance
        // state can change between the two hops.
        if (instanceId >= -1) {
            CoreCallbackReceiver bySandbox = runtime.getInstanceState(instanceId);
            if (bySandbox != null) {
                runtime.postToWorker(() -> {
                    if (runtime.getInstanceState(instanceId) != bySandbox) return;
                    if (isRuntimeAffineInstanceCallback(cbName)) {
                        bySandbox.deliver(cbName, cbData);
                        return;
                    }
                    mMainHandler.post(() -> {
                        if (runtime.getInstanceState(instanceId) == bySandbox) {
                            bySandbox.deliver(cbName, cbData);
                        }
                    });
                });
            }
        }
    }

    /**
     * Callback names for which this returns true are delivered to the instance on the worker
     * thread instead of being posted to the main thread.
     */
    private static boolean isRuntimeAffineInstanceCallback(String cbName) {
        return "onAdnPlatformEffects".equals(cbName);
    }

    // ---- capability ----
    public int capability(int capId, String name) {
        switch (capId) {
            case 1:
                return hostFeatureBitset();
            case 2:
                return 0;
            case 10:
            case 13:
            case 14:
            case 16:
            case 18:
            case 20:
                return 1;
            case 11:
                return hasPermission("android.permission.VIBRATE") ? 1 : 0;
            case 12:
                // Before API 33 notifications need no runtime permission, so the answer is 1; from
                // API 33 on it depends on POST_NOTIFICATIONS being granted.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || hasPermission("android.permission.POST_NOTIFICATIONS") ? 1 : 0;
            case 15:
                return mContext.getPackageManager().hasSystemFeature("android.hardware.sensor.accelerometer") ? 1 : 0;
            case 17:
            {
                int installStatus = InstallSupport.status(mInstallHost.context);
                // Install statuses 1 and 2 both count as supported; any other status gives 0.
                return (installStatus == 1 || installStatus == 2) ? 1 : 0;
            }
            case 19:
                // This id returns the device's SDK level, not a 0/1 flag.
                return Build.VERSION.SDK_INT;
            default:
                return -1;
        }
    }

    /**
     * Fixed bitset returned for capability id 1.
     */
    private int hostFeatureBitset() {
        return 122879;
    }

    /**
     * Any exception from the permission check counts as not granted.
     */
    private boolean hasPermission(String permission) {
        try {
            if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    // ---- Surface ----

    public void registerAdSurface(int slotId, WasmModule module, Object config, PluginHandle plugin) {
        // Registers the slot without an activity, so surfaceAttach will launch with the
        // application context.
        registerAdSurface(slotId, module, config, plugin, null);
    }

    public void registerAdSurface(int slotId, WasmModule module, Object config, PluginHandle plugin,
                                  Activity activity) {
        // A negative slot or a null module is ignored without error; registering a slot again
        // replaces its previous binding.
        if (slotId < 0 || module == null) return;
        synchronized (mAdSurfaceBindings) {
            mAdSurfaceBindings.put(slotId, new AdSurfaceBinding(module, config, plugin, activity));
        }
    }

    public void unregisterAdSurface(int slotId) {
        synchronized (mAdSurfaceBindings) {
            mAdSurfaceBindings.remove(Integer.valueOf(slotId));
        }
    }

    /**
     * Status codes: -2 for a negative slot, -3 when no binding is registered for the slot, -4 when
     * the launcher throws, otherwise the launcher's own result. The binding is read under the map
     * lock and the launcher is called outside it.
     */
    public int surfaceCreate(int slotId, String configJson) {
        if (slotId < 0) return -2;
        AdSurfaceBinding binding;
        synchronized (mAdSurfaceBindings) {
            binding = mAdSurfaceBindings.get(slotId);
        }
        if (binding == null) return -3;
        try {
            return AdSurfaceLauncher.createSurface(
                    mContext, slotId, binding.module, binding.config, binding.plugin, configJson);
        } catch (Throwable t) {
            return -4;
        }
    }

    /**
     * Launching happens on the main thread while the caller waits. The surface's instanceId is
     * used as the key into the slot bindings, and a null from runOnMainSync (interrupt or
     * exception) becomes -4.
     */
    public int surfaceAttach(int surfaceId, int parentSurfaceId, String configJson) {
        if (surfaceId < 0) return -2;
        Integer result = runOnMainSync(() -> {
            try {
                SurfaceBinding binding = mSurfaceSessions.get(surfaceId);
                if (binding == null) return -3;
                AdSurfaceBinding adBinding;
                synchronized (mAdSurfaceBindings) {
                    adBinding = mAdSurfaceBindings.get(binding.instanceId);
                }
                if (adBinding == null) return -3;
                Context ctx = mContext;
                // With an activity binding, the weakly held activity is used as context and must
                // still be alive; if it has been collected or is finishing, the attach fails with
                // -3.
                if (adBinding.hasActivity) {
                    Activity activity = adBinding.activityRef.get();
                    ctx = activity;
                    if (!AdSurfaceLauncher.isActivityAlive(activity)) return -3;
                }
                return AdSurfaceLauncher.launch(ctx, surfaceId, parentSurfaceId)
                        ? 0 : -3;
            } catch (Throwable t) {
                return -4;
            }
        });
        int status = result != null ? result : -4;
        // Only after a successful attach is the display spec retained, asynchronously, for the
        // binding as it stands now.
        if (status == 0) {
            SurfaceBinding binding = mSurfaceSessions.get(surfaceId);
            if (binding != null) retainFallbackDisplaySpecAsync(binding);
        }
        return status;
    }

    /**
     * The retain runs on the worker and is skipped if the surface has detached before the task
     * runs; if the post is refused, no spec is retained.
     */
    private void retainFallbackDisplaySpecAsync(SurfaceBinding binding) {
        if (!DirichletRuntime.getInstance().postToWorker(() -> {
            if (binding.isAttached()) {
                binding.retainDisplaySpec();
            }
        })) {
            int surfaceId = binding.surfaceId;
        }
    }

    /**
     * The renderer is captured before removal because the registry no longer returns it
     * afterwards, and the overlays and videos of that renderer still have to be released. Returns
     * -2 for a negative id and -3 when nothing was registered.
     */
    public int surfaceDestroy(int surfaceId) {
        if (surfaceId < 0) return -2;
        SurfaceBinding session = mSurfaceSessions.get(surfaceId);
        SurfaceRenderer renderer = session != null ? session.getRenderer() : null;
        SurfaceBinding unregistered = mSurfaceSessions.remove(surfaceId, true);
        if (unregistered == null) return -3;
        releaseOverlaysForSurface(surfaceId, renderer);
        releaseVideosForSurface(surfaceId, renderer);
        return 0;
    }

    public int surfaceUpdate(int surfaceId, String configJson) {
        // Only checks that the surface exists; the configuration passed in is not read.
        return mSurfaceSessions.get(surfaceId) != null ? 0 : -2;
    }

    /**
     * First releases overlays and videos of every surface of the instance, while each renderer is
     * still reachable, then removes the surfaces from the registry.
     */
    public void destroySurfacesForInstance(int instanceId) {
        ArrayList sessions = this.mSurfaceSessions.surfacesForInstance(instanceId);
        for (Object value : sessions) {
            SurfaceBinding session = (SurfaceBinding) value;
            if (session != null) {
                releaseOverlaysForSurface(session.surfaceId, session.getRenderer());
                releaseVideosForSurface(session.surfaceId, session.getRenderer());
            }
        }
        SurfaceRegistry registry = this.mSurfaceSessions;
        List<SurfaceBinding> removed = new ArrayList<>();
        List<Object> surfaceIds;
        // The id list is copied under the registry lock, so the removals below, made outside the
        // lock, do not change a list being iterated.
        synchronized (registry.lock) {
            List ids = (List) registry.surfacesByInstance.get(instanceId);
            if (ids == null || ids.isEmpty()) {
                return;
            }
            surfaceIds = new ArrayList<Object>(ids);
        }
        for (Object value : surfaceIds) {
            Integer surfaceId = (Integer) value;
            if (surfaceId == null) {
                continue;
            }
            SurfaceBinding session = registry.remove(surfaceId.intValue(), true);
            if (session != null) {
                removed.add(session);
            }
        }
    }

    /**
     * With a null renderer the surface's current renderer is used; release runs inline when
     * already on the main thread and is posted otherwise.
     */
    public void releaseOverlaysForSurface(int surfaceId, SurfaceRenderer renderer) {
        if (renderer == null) {
            SurfaceBinding session = mSurfaceSessions.get(surfaceId);
            renderer = session != null ? session.getRenderer() : null;
        }
        if (renderer == null) {
            return;
        }
        SurfaceRenderer target = renderer;
        Runnable release = () -> ((CoreViewRenderer) target).releaseOverlays();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            release.run();
            return;
        }
        mMainHandler.post(release);
    }

    /**
     * Clears any matching view query cache, then removes this surface's owner entries under the
     * lock; a null renderer matches every renderer of the surface. The loop runs backwards so
     * removeAt does not shift entries not yet visited.
     */
    public void releaseVideosForSurface(int surfaceId, SurfaceRenderer renderer) {
        clearViewQueryCacheForSurface(surfaceId, renderer);
        List<Integer> handles = new ArrayList<>();
        synchronized (mVideoOwnerLock) {
            for (int i = mVideoOwnersByHandle.size() - 1; i >= 0; i--) {
                VideoOwner owner = mVideoOwnersByHandle.valueAt(i);
                if (owner != null && owner.surfaceId == surfaceId && (renderer == null || owner.renderer == renderer)) {
                    handles.add(Integer.valueOf(mVideoOwnersByHandle.keyAt(i)));
                    mVideoOwnersByHandle.removeAt(i);
                }
            }
        }
        // Player teardown and view detach happen outside the owner lock, inline on the main thread
        // or posted to it.
        for (Integer handle : handles) {
            if (handle == null) {
                continue;
            }
            SurfaceRenderer target;
            if (renderer == null) {
                SurfaceBinding session = mSurfaceSessions.get(surfaceId);
                target = session != null ? session.getRenderer() : null;
            } else {
                target = renderer;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                destroyVideoHandleAndDetachView(handle, target);
                continue;
            }
            mMainHandler.post(() -> destroyVideoHandleAndDetachView(handle, target));
        }
    }

    // ---- Renderer helpers ----

    private RendererSnapshot rendererSnapshot(int surfaceId) {
        if (surfaceId < 0) return null;
        SurfaceBinding session = mSurfaceSessions.get(surfaceId);
        if (session == null) return null;
        SurfaceRenderer renderer = session.getRenderer();
        if (renderer == null) return null;
        return new RendererSnapshot(surfaceId, renderer);
    }

    /**
     * True only when the registry still returns the exact renderer object captured; a surface
     * whose renderer was recreated counts as dead for old snapshots.
     */
    private boolean isRendererAlive(RendererSnapshot target) {
        if (target != null) {
            SurfaceBinding session = mSurfaceSessions.get(target.surfaceId);
            if ((session != null ? session.getRenderer() : null) == target.renderer) {
                return true;
            }
        }
        return false;
    }

    /**
     * The task is dropped if the renderer is no longer current when the main thread gets to it.
     */
    private void postToRenderer(RendererSnapshot target, RendererTask task) {
        mMainHandler.post(() -> {
            if (isRendererAlive(target)) {
                task.apply(target.renderer);
            }
        });
    }

    // Teardown runs even when the renderer has already been replaced.
    private void postAcceptedTeardownToRenderer(RendererSnapshot target, RendererTask task) {
        // viewDestroy uses this so that a view created on a renderer is still destroyed on that
        // renderer after the surface has moved to a new one.
        mMainHandler.post(() -> task.apply(target.renderer));
    }

    private void clearViewQueryCache() {
        mViewQueryCacheSurfaceId = -1;
        mViewQueryCacheHandle = -1;
        mViewQueryCacheRenderer = null;
        mViewQueryCacheTimeMs = 0L;
    }

    /**
     * Clears the cache only for the same surface; when a renderer is given, the cached renderer
     * must also be that object, while a null renderer clears for any renderer of the surface.
     */
    private void clearViewQueryCacheForSurface(int surfaceId, SurfaceRenderer renderer) {
        if (mViewQueryCacheSurfaceId != surfaceId || renderer != null && mViewQueryCacheRenderer != renderer) {
            return;
        }
        clearViewQueryCache();
    }

    // ---- View ----

    public int viewCreate(int surfaceId, int viewType, String configJson) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return -1;
        int viewId = ((CoreViewRenderer) target.renderer).nextViewId.getAndIncrement();
        postToRenderer(target, renderer -> ((CoreViewRenderer) renderer).createView(viewId, viewType, configJson));
        return viewId;
    }

    public void viewSetText(int surfaceId, int viewId, String text) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, renderer -> ((CoreViewRenderer) renderer).setText(viewId, text));
    }

    public void viewSetStyle(int surfaceId, int viewId, String propName, String value) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, renderer -> ((CoreViewRenderer) renderer).setStyle(viewId, propName, value));
    }

    public void viewSetImage(int surfaceId, int viewId, String assetUrl) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, renderer -> ((CoreViewRenderer) renderer).setImage(viewId, assetUrl));
    }

    /**
     * Values are in dp and converted with the renderer's dpToPx; a width or height of 0 or less
     * becomes -1, MATCH_PARENT, so w = 0 fills the parent. x and y become left and top margins in
     * FrameLayout params.
     */
    public void viewSetLayout(int surfaceId, int viewId, float x, float y, float w, float h) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, renderer -> {
            CoreViewRenderer reporter = (CoreViewRenderer) renderer;
            // The view is materialized first so layout can be set on a view that was declared but
            // not yet built.
            reporter.materializeView(viewId);
            View view = reporter.views.get(viewId);
            if (view != null) {
                int width = w <= 0.0F ? -1 : reporter.dpToPx(w);
                int height = h <= 0.0F ? -1 : reporter.dpToPx(h);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.leftMargin = reporter.dpToPx(x);
                params.topMargin = reporter.dpToPx(y);
                view.setLayoutParams(params);
            }
        });
    }

    /**
     * A negative callback id clears the touch callback. The 11-int payload holds the callback id,
     * event type, x, y, rawX and rawY in tenths of a dp, pointer id, pointer count, flags and the
     * timestamp split in two. Density is read once, when the callback is set.
     */
    public void viewOnTouch(int surfaceId, int viewId, int callbackId, int options) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, renderer -> {
            if (callbackId < 0) {
                ((CoreViewRenderer) renderer).setTouchCallback(viewId, null, options);
                return;
            }
            CoreViewRenderer reporter = (CoreViewRenderer) renderer;
            View view = reporter.views.get(viewId);
            if (view == null) return;
            float density = view.getResources().getDisplayMetrics().density;
            reporter.setTouchCallback(viewId,
                    (eventType, x, y, rawX, rawY, pointerId, pointerCount, flags, timestamp) -> {
                        int[] payload = new int[11];
                        payload[0] = callbackId;
                        payload[1] = eventType;
                        // The same touch also updates the last touch position used by click
                        // callbacks.
                        payload[2] = mLastTouchXDp10 = (int) (x / density * 10.0F);
                        payload[3] = mLastTouchYDp10 = (int) (y / density * 10.0F);
                        payload[4] = (int) (rawX / density * 10.0F);
                        payload[5] = (int) (rawY / density * 10.0F);
                        payload[6] = pointerId;
                        payload[7] = pointerCount;
                        payload[8] = flags;
                        DirichletRuntime runtime = DirichletRuntime.getInstance();
                        // The 64-bit timestamp is split into low and high 32-bit words.
                        payload[9] = (int) (timestamp & 0xffffffffL);
                        // For a timestamp of 0x100000005 the low word is 5 and the high word is 1.
                        payload[10] = (int) (0xffffffffL & timestamp >> 32);
                        runtime.dispatchArrayEvent(15, payload, null);
                    }, options);
        });
    }

    /**
     * Uses the teardown post so the destroy reaches the captured renderer even if the surface got
     * a new renderer in the meantime.
     */
    public void viewDestroy(int surfaceId, int viewId) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postAcceptedTeardownToRenderer(target,
                renderer -> ((CoreViewRenderer) renderer).destroyView(viewId));
    }

    @SuppressLint("ClickableViewAccessibility")
    public void viewOnClick(int surfaceId, int viewId, int callbackId) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, renderer -> {
            if (callbackId < 0) {
                ((CoreViewRenderer) renderer).setClickCallback(viewId, null);
                return;
            }
            CoreViewRenderer reporter = (CoreViewRenderer) renderer;
            View view = reporter.views.get(viewId);
            if (view == null) return;
            float density = view.getResources().getDisplayMetrics().density;
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mLastTouchXDp10 = (int) (event.getX() / density * 10.0F);
                    mLastTouchYDp10 = (int) (event.getY() / density * 10.0F);
                }
                return false;
            });
            reporter.setClickCallback(viewId, () -> {
                // Sends callback id and last touch position, then resets the position to -1, so a
                // later click without a recorded down reports -1, -1.
                int[] payload = {callbackId, mLastTouchXDp10, mLastTouchYDp10};
                mLastTouchXDp10 = -1;
                mLastTouchYDp10 = -1;
                DirichletRuntime.getInstance().dispatchArrayEvent(1, payload, null);
            });
        });
    }

    /**
     * Both views are materialized and the child is removed from any current parent first, since
     * Android throws when adding a view that already has a parent.
     */
    public void viewAddChild(int surfaceId, int parentViewId, int childViewId) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, renderer -> {
            CoreViewRenderer reporter = (CoreViewRenderer) renderer;
            reporter.materializeView(parentViewId);
            reporter.materializeView(childViewId);
            View parent = reporter.views.get(parentViewId);
            View child = reporter.views.get(childViewId);
            // A ContainerView parent receives the child in the content container of its
            // SelfRenderView; any other ViewGroup takes it directly and is refreshed; parent id 0
            // with no such view means the root container.
            if (parent instanceof ContainerView && child != null) {
                SelfRenderView container = (SelfRenderView) (ContainerView) parent;
                if (child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                container.contentContainer.addView(child);
            } else if (parent instanceof ViewGroup && child != null) {
                if (child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                ViewGroup group = (ViewGroup) parent;
                group.addView(child);
                reporter.viewRefresher.refresh(group);
            } else if (parentViewId == 0 && child != null) {
                if (child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                reporter.rootContainer.addView(child);
            }
            if (child != null) {
                // Once the child is attached, image requests for any registered view that
                // isDescendant relates to the child are loaded, so images inside a newly attached
                // subtree start loading.
                for (int i = 0; i < reporter.imageRequests.size(); i++) {
                    int attachedViewId = reporter.imageRequests.keyAt(i);
                    View attachedView = reporter.views.get(attachedViewId);
                    if (attachedView != null && CoreViewRenderer.isDescendant(attachedView, child)) {
                        ImageRequest request = reporter.imageRequests.get(attachedViewId);
                        if (request != null) request.load();
                    }
                }
            }
            if (reporter.layoutObserver != null) reporter.layoutObserver.onLayoutChanged();
        });
    }

    /**
     * Makes the view visible, invalidates focus tracking when a tracked view is related to it,
     * brings it to the front if its state asks for that, notifies the layout observer and loads
     * images inside it.
     */
    public void viewShow(int surfaceId, int viewId) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, renderer -> {
            CoreViewRenderer reporter = (CoreViewRenderer) renderer;
            reporter.materializeView(viewId);
            View view = reporter.views.get(viewId);
            if (view == null) return;
            view.setVisibility(View.VISIBLE);

            FocusTracker controller = reporter.focusTracker;
            for (View focusableView : controller.trackedViews) {
                if (FocusTracker.isAncestor(focusableView, view)) {
                    controller.invalidate();
                    break;
                }
            }

            ViewState viewState = reporter.viewStates.get(viewId);
            if (viewState != null && viewState.bringToFront) {
                if (CoreViewRenderer.isDescendant(view, reporter.rootContainer)) {
                    View current = view;
                    ViewParent parent = current.getParent();
                    // Climbs from the view to the root container, bringing the current node to the
                    // front at each level, so the view ends on top inside every ancestor below the
                    // root. The walk stops at the root or at a parent that is not a ViewGroup.
                    while (parent instanceof ViewGroup && parent != reporter.rootContainer) {
                        ViewGroup group = (ViewGroup) parent;
                        group.bringChildToFront(current);
                        group.requestLayout();
                        group.invalidate();
                        current = group;
                        parent = group.getParent();
                    }
                }
            }

            if (reporter.layoutObserver != null) reporter.layoutObserver.onLayoutChanged();

            for (int i = 0; i < reporter.imageRequests.size(); i++) {
                int attachedViewId = reporter.imageRequests.keyAt(i);
                View attachedView = reporter.views.get(attachedViewId);
                if (attachedView != null && CoreViewRenderer.isDescendant(attachedView, view)) {
                    ImageRequest request = reporter.imageRequests.get(attachedViewId);
                    if (request != null) request.load();
                }
            }
        });
    }

    /**
     * GONE also removes the view from layout; the layout observer is told before focus is
     * invalidated and before the renderer's own hidden handling runs.
     */
    public void viewHide(int surfaceId, int viewId) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, renderer -> {
            CoreViewRenderer reporter = (CoreViewRenderer) renderer;
            reporter.materializeView(viewId);
            View view = reporter.views.get(viewId);
            if (view == null) return;
            view.setVisibility(View.GONE);
            if (reporter.layoutObserver != null) reporter.layoutObserver.onLayoutChanged();
            FocusTracker controller = reporter.focusTracker;
            for (View focusableView : controller.trackedViews) {
                if (FocusTracker.isAncestor(focusableView, view)) {
                    controller.invalidate();
                    break;
                }
            }
            reporter.onViewHidden(view);
        });
    }

    /**
     * propId must be 0 to 6, otherwise 0. A cache hit skips the main-thread hop; a miss blocks
     * until queryView fills all seven values. Example: queries at uptime 100 and 110 share one
     * fetch; one at 116 fetches again, since 116 - 100 = 16 is not below the TTL.
     */
    public float viewQuery(int surfaceId, int viewId, int propId) {
        if (propId < 0 || propId >= 7) return 0.0F;
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return 0.0F;
        long nowMs = SystemClock.uptimeMillis();
        if (mViewQueryCacheSurfaceId == surfaceId
                && mViewQueryCacheHandle == viewId
                && mViewQueryCacheRenderer == target.renderer
                && nowMs - mViewQueryCacheTimeMs < VIEW_QUERY_CACHE_TTL_MS) {
            return mViewQueryCachePayload[propId];
        }
        float[] out = new float[7];
        Boolean ready = runOnMainSync(() -> {
            if (!isRendererAlive(target)) return Boolean.FALSE;
            ((CoreViewRenderer) target.renderer).queryView(viewId, out);
            return Boolean.TRUE;
        });
        // The cache is filled only when the renderer was still alive; on failure 0 is returned and
        // the previous cache entry stays as it was.
        if (ready != null && ready) {
            mViewQueryCacheSurfaceId = surfaceId;
            mViewQueryCacheHandle = viewId;
            mViewQueryCacheRenderer = target.renderer;
            mViewQueryCacheTimeMs = nowMs;
            System.arraycopy(out, 0, mViewQueryCachePayload, 0, 7);
            return out[propId];
        }
        return 0.0F;
    }

    /**
     * Measures on the calling thread, without posting to the main thread; a surface without a
     * renderer gives {0, 0}.
     */
    public float[] measureText(int surfaceId, String configJson, float x, float y, boolean width) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target != null) {
            return ((CoreViewRenderer) target.renderer).measureText(configJson, x, y, width);
        }
        return new float[]{0f, 0f};
    }

    // ---- Video ----

    public void videoAttachToView(int surfaceId, int videoHandle, int viewId) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        mMainHandler.post(() -> attachVideo(videoHandle, viewId, target));
    }

    /**
     * Places the video view at index 0 of the anchor view [viewId], filling it. A clickable anchor
     * keeps receiving clicks through the video view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void attachVideo(int videoHandle, int viewId, RendererSnapshot target) {
        if (!isRendererAlive(target)) return;
        SurfaceRenderer rendererRef = target.renderer;
        // The handle must still be owned by this exact surface and renderer; a destroyed or
        // reassigned handle is ignored.
        if (!isVideoOwnedBySnapshot(videoHandle, target)) return;
        CoreViewRenderer renderer = (CoreViewRenderer) rendererRef;
        View parent = renderer.views.get(viewId);
        VideoContainerLayout videoView;
        // The player view is read under the players lock; a missing or released player gives null.
        synchronized (mVideoPlayer.players) {
            MediaSurface info = (MediaSurface) mVideoPlayer.players.get(videoHandle);
            videoView = (info == null || info.released) ? null : info.view;
        }
        // When the anchor is not a ViewGroup or no player view exists, the video is destroyed
        // instead of being left without a host.
        if (!(parent instanceof ViewGroup) || videoView == null) {
            destroyVideoForRenderer(videoHandle, rendererRef);
            return;
        }

        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View.OnClickListener passThroughAnchorClick = null;
        View.OnTouchListener orphanVideoDrop = null;
        boolean originallyClickable = false;

        // For a clickable anchor, the video view records ACTION_DOWN offset by its own left and
        // top into anchor coordinates and forwards clicks to the anchor. Example: x = 10 at left =
        // 20 with density 2 gives (10 + 20) / 2 * 10 = 150.
        if (parent.isClickable()) {
            originallyClickable = true;
            final float density = parent.getResources().getDisplayMetrics().density;
            orphanVideoDrop = (v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mLastTouchXDp10 = (int) ((event.getX() + v.getLeft()) / density * 10.0F);
                    mLastTouchYDp10 = (int) ((event.getY() + v.getTop()) / density * 10.0F);
                }
                return false;
            };
            final ViewGroup anchorGroup = (ViewGroup) parent;
            passThroughAnchorClick = v -> anchorGroup.performClick();
        }

        // Stored as the binding's detach action; running it destroys this handle, but only while
        // the owner entry still names this renderer.
        Runnable widthMutator = () -> destroyVideoForRenderer(videoHandle, rendererRef);
        final View anchor = renderer.views.get(viewId);
        if (anchor instanceof ViewGroup) {
            // Finds the view currently bound to this handle, or -1 when it is bound nowhere.
            int oldViewId = -1;
            for (int i = 0; i < renderer.videoBindings.size(); i++) {
                ViewBinding vb = renderer.videoBindings.valueAt(i);
                if (vb != null && vb.videoHandle == videoHandle) { oldViewId = renderer.videoBindings.keyAt(i); break; }
            }
            // Same anchor as before: listeners and params are refreshed, and the view is re-added
            // at index 0 only if it had moved to another parent.
            if (oldViewId == viewId) {
                ViewBinding vb = renderer.videoBindings.get(viewId);
                videoView.setOnTouchListener(orphanVideoDrop);
                videoView.setOnClickListener(passThroughAnchorClick);
                videoView.setClickable(originallyClickable);
                if (videoView.getParent() != anchor) {
                    if (videoView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }
                    ((ViewGroup) anchor).addView(videoView, 0, parentParams);
                } else {
                    videoView.setLayoutParams(parentParams);
                }
                if (vb != null) {
                    vb.videoView = videoView;
                    vb.detachAction = widthMutator;
                    vb.videoClickable = originallyClickable;

                    // A clickable video takes the anchor's clicks, so the anchor is made
                    // non-clickable; otherwise the anchor gets back the clickability recorded when
                    // the binding was made.
                    if (originallyClickable) anchor.setClickable(false);
                    else anchor.setClickable(vb.anchorClickable);
                }
            } else {
                // New anchor: the old host is unmarked and the new one marked, and the binding
                // records the anchor's clickability before it may be cleared, so it can be
                // restored on a later re-attach.
                if (oldViewId >= 0) renderer.setVideoHost(oldViewId, false);
                renderer.setVideoHost(viewId, true);
                if (videoView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                }
                videoView.setOnTouchListener(orphanVideoDrop);
                videoView.setOnClickListener(passThroughAnchorClick);
                videoView.setClickable(originallyClickable);
                ((ViewGroup) anchor).addView(videoView, 0, parentParams);
                ViewBinding vb = new ViewBinding();
                vb.videoHandle = videoHandle;
                vb.videoView = videoView;
                vb.detachAction = widthMutator;
                vb.videoClickable = originallyClickable;
                vb.anchorClickable = anchor.isClickable();

                renderer.videoBindings.put(viewId, vb);

                if (originallyClickable) anchor.setClickable(false);
            }
        } else { destroyVideoForRenderer(videoHandle, rendererRef); }
    }

    /**
     * The handle is allocated and its owner recorded synchronously, so the caller can control it
     * at once; the player is built later on the main thread. Mode 1 selects a TextureView, any
     * other mode the default view.
     */
    public int videoCreate(int surfaceId, String configJson, int mode) {
        if (mVideoPlayer == null) return -1;
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return -1;

        int handle = mVideoPlayer.nextId.getAndIncrement();
        boolean textureView = (mode == 1);
        setVideoOwner(handle, target);

        mMainHandler.post(() -> {
            // If the renderer died before this task ran, the owner entry and any registered
            // callbacks are removed and no player is created.
            if (!isRendererAlive(target)) {
                removeVideoOwnerIfMatches(handle, target);
                mCallbackRegistry.clear(handle);
                return;
            }
            VideoPlayerManager videoPlayer = this.mVideoPlayer;
            MediaSurface playback = new MediaSurface();
            playback.dataSource = configJson;
            playback.useTexture = textureView;
            VideoContainerLayout container = playback.view = new VideoContainerLayout(videoPlayer.context, textureView);
            if (textureView) {
                container.enableTextureView();
            }
            // A pooled MediaPlayer is reused when available, else a new one is made; listeners are
            // bound before the player is published in the map under its lock.
            if ((playback.player = MediaPlayerPool.getInstance().acquire()) == null) {
                playback.player = new MediaPlayer();
            }
            playback.player.setVolume(1.0F, 1.0F);
            videoPlayer.bindListeners(playback, handle);
            playback.view.setSurfaceListener(new PlayerSurfaceListener(handle, playback, videoPlayer));
            synchronized (videoPlayer.players) {
                videoPlayer.players.put(handle, playback);
            }
        });
        return handle;
    }

    /**
     * Ownership is checked on the caller and again on the main thread, since the surface may
     * change between the two.
     */
    public void videoControl(int surfaceId, int videoHandle, int action, float param) {
        VideoOwner owner = videoOwnerForSurface(surfaceId, videoHandle);
        if (owner == null) return;
        mMainHandler.post(() -> videoControlOnMain(owner, videoHandle, action, param));
    }

    /**
     * Actions: 0 play, 1 pause, 2 stop, 3 seek to param, 4 volume param, 5 mute when param > 0.5
     * (volume 0, else 1), 6 looping when param > 0.5; other actions are ignored.
     */
    private void videoControlOnMain(VideoOwner owner, int videoHandle, int action, float param) {
        if (!isVideoOwnerAlive(owner, videoHandle)) return;
        switch (action) {
            case 0:
                mVideoPlayer.play(videoHandle);
                return;
            case 1:
                mVideoPlayer.pause(videoHandle);
                return;
            case 2:
                mVideoPlayer.stop(videoHandle);
                return;
            case 3:
                mVideoPlayer.seek(param, videoHandle);
                return;
            case 4:
                mVideoPlayer.setVolume(param, videoHandle);
                return;
            case 5:
                mVideoPlayer.setVolume(param > 0.5F ? 0.0F : 1.0F, videoHandle);
                return;
            case 6: {
                boolean looping = param > 0.5F;
                synchronized (mVideoPlayer.players) {
                    MediaSurface playback = (MediaSurface) mVideoPlayer.players.get(videoHandle);
                    if (playback != null && !playback.released) {
                        playback.looping = looping;
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Blocks until the main thread answers; an unowned handle, a dead renderer or a failed wait
     * gives 0.
     */
    public float videoQuery(int surfaceId, int videoHandle, int queryType) {
        VideoOwner owner = videoOwnerForSurface(surfaceId, videoHandle);
        if (owner != null) {
            Float result = runOnMainSync(() -> queryVideoOnRenderer(owner, videoHandle, queryType));
            if (result != null) return result;
        }
        return 0f;
    }

    /**
     * Query types: 0 duration, 1 current position, 2 video width, 3 video height; any other type
     * gives 0.
     */
    private Float queryVideoOnRenderer(VideoOwner owner, int videoHandle, int queryType) {
        float position = 0.0F;
        Float none = 0.0F;
        if (!isVideoOwnerAlive(owner, videoHandle)) {
            return none;
        }
        switch (queryType) {
            case 0:
                return mVideoPlayer.getDuration(videoHandle);
            case 1:
                synchronized (mVideoPlayer.players) {
                    MediaSurface playback = (MediaSurface) mVideoPlayer.players.get(videoHandle);
                    // The position is read only from a prepared, error-free, unreleased player and
                    // converted from milliseconds, so 1500 becomes 1.5; a throw leaves 0.
                    if (playback != null && playback.ready && !playback.errored && !playback.released) {
                        try {
                            int currentPosition = playback.player.getCurrentPosition();
                            position = currentPosition / 1000.0F;
                        } catch (Exception ignored) {
                        }
                    }
                }
                return position;
            case 2:
                return mVideoPlayer.getVideoWidth(videoHandle);
            case 3:
                return mVideoPlayer.getVideoHeight(videoHandle);
            default:
                return none;
        }
    }

    /**
     * Event codes 0 to 5 map to progress, complete, error, ready, first frame and size change;
     * other codes are ignored. Registering an event again replaces its previous callback id, and
     * the handle's slot is created on first use under the registry lock.
     */
    public void videoOnEvent(int surfaceId, int videoHandle, int eventType, int callbackId) {
        if (videoOwnerForSurface(surfaceId, videoHandle) == null) return;
        VideoEvent event;
        switch (eventType) {
            case 0:
                event = VideoEvent.VIDEO_PROGRESS; break;
            case 1:
                event = VideoEvent.VIDEO_COMPLETE; break;
            case 2:
                event = VideoEvent.VIDEO_ERROR; break;
            case 3:
                event = VideoEvent.VIDEO_READY; break;
            case 4:
                event = VideoEvent.VIDEO_FIRST_FRAME; break;
            case 5:
                event = VideoEvent.VIDEO_SIZE_CHANGED; break;
            default:
                return;
        }
        VideoCallbackRegistry registry = this.mCallbackRegistry;
        synchronized (registry.lock) {
            CallbackSlot slot = registry.slots.get(videoHandle);
            if (slot == null) {
                slot = new CallbackSlot();
                registry.slots.put(videoHandle, slot);
            }
            slot.callbacks.put(event, Integer.valueOf(callbackId));
            Objects.toString(event);
        }

        // A size known before registration is delivered right away.
        if (event == VideoEvent.VIDEO_SIZE_CHANGED) {
            int currWidth = (int) mVideoPlayer.getVideoWidth(videoHandle);
            int currHeight = (int) mVideoPlayer.getVideoHeight(videoHandle);
            // Both dimensions must be positive, so a player that has not reported a size yet sends
            // nothing now.
            if (currWidth > 0 && currHeight > 0) {
                DirichletRuntime.getInstance().dispatchArrayEvent(1,
                        new int[]{callbackId, currWidth, currHeight}, null);
            }
        }
    }

    /**
     * The owner entry is removed synchronously, so player events stop passing the ownership check
     * right away; teardown follows on the main thread. If the surface does not own the handle,
     * nothing is torn down.
     */
    public void videoDestroy(int surfaceId, int videoHandle) {
        VideoOwner owner = removeVideoOwnerForSurface(surfaceId, videoHandle);
        mMainHandler.post(() -> {
            if (owner != null) destroyVideoHandleAndDetachView(videoHandle, owner.renderer);
        });
    }

    public void pauseAllVideos() {
        mMainHandler.post(() -> mVideoPlayer.pauseAllPlayers(false));
    }

    public void resumeAllVideos() {
        mMainHandler.post(mVideoPlayer::resumePendingPlayers);
    }

    /**
     * Sends only the registered callback id followed by two -1 values; nothing is sent without a
     * registration.
     */
    private void triggerRegisteredCallback(int videoHandle, VideoEvent event, String payload) {
        Integer callbackId = mCallbackRegistry.lookup(videoHandle, event);
        if (callbackId != null) {
            DirichletRuntime.getInstance().dispatchArrayEvent(1, new int[]{callbackId.intValue(), -1, -1}, null);
        }
    }

    /**
     * Builds {"handle": n} plus "code" when one is given; if a put throws, "{}" is returned.
     */
    private static String videoCallbackPayload(int videoHandle, Integer code) {
        JSONObject object = new JSONObject();
        try {
            object.put("handle", videoHandle);
            if (code != null) {
                object.put("code", code);
            }
        } catch (JSONException e) {
            return "{}";
        }
        return object.toString();
    }

    /**
     * Negative handles and null snapshots are ignored; an existing entry for the handle is
     * overwritten.
     */
    private void setVideoOwner(int videoHandle, RendererSnapshot target) {
        if (videoHandle >= 0 && target != null) {
            synchronized (mVideoOwnerLock) {
                mVideoOwnersByHandle.put(videoHandle, new VideoOwner(target.surfaceId, target.renderer));
            }
        }
    }

    /**
     * Requires a non-negative surface id equal to the owner's; the renderer is not compared here.
     */
    private VideoOwner videoOwnerForSurface(int surfaceId, int videoHandle) {
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(videoHandle);
            if (matchesSurface(owner, surfaceId)) {
                return owner;
            }
        }
        return null;
    }

    /**
     * Removes and returns the owner only when the surface id matches, so one surface cannot
     * destroy another surface's video.
     */
    private VideoOwner removeVideoOwnerForSurface(int surfaceId, int videoHandle) {
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(videoHandle);
            if (matchesSurface(owner, surfaceId)) {
                mVideoOwnersByHandle.remove(videoHandle);
                return owner;
            }
        }
        return null;
    }

    private boolean matchesSurface(VideoOwner owner, int surfaceId) {
        return owner != null && surfaceId >= 0 && owner.surfaceId == surfaceId;
    }

    private boolean removeVideoOwnerIfMatches(int videoHandle, RendererSnapshot target) {
        if (target == null) {
            return false;
        }
        return removeVideoOwnerIfMatches(videoHandle, target.surfaceId, target.renderer);
    }

    /**
     * Removes only when both surface id and renderer object match, so a late task for an old
     * renderer cannot drop the entry of a newer owner.
     */
    private boolean removeVideoOwnerIfMatches(int videoHandle, int surfaceId, SurfaceRenderer renderer) {
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(videoHandle);
            if (owner == null || owner.surfaceId != surfaceId || owner.renderer != renderer) {
                return false;
            }
            mVideoOwnersByHandle.remove(videoHandle);
        }
        return true;
    }

    /**
     * Matches on renderer alone, for teardown paths that know the renderer but not a current
     * surface id.
     */
    private boolean removeVideoOwnerIfMatchesRenderer(int videoHandle, SurfaceRenderer renderer) {
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(videoHandle);
            if (owner == null || owner.renderer != renderer) {
                return false;
            }
            mVideoOwnersByHandle.remove(videoHandle);
        }
        return true;
    }

    private boolean isVideoOwnedBySnapshot(int videoHandle, RendererSnapshot target) {
        boolean owned = false;
        if (target == null) {
            return false;
        }
        synchronized (mVideoOwnerLock) {
            VideoOwner owner = mVideoOwnersByHandle.get(videoHandle);
            if (owner != null && owner.surfaceId == target.surfaceId && owner.renderer == target.renderer) {
                owned = true;
            }
        }
        return owned;
    }

    /**
     * Reads the entry under the lock, then defers to the two-argument check.
     */
    private boolean isVideoOwnerAlive(int videoHandle) {
        VideoOwner owner;
        synchronized (mVideoOwnerLock) {
            owner = mVideoOwnersByHandle.get(videoHandle);
        }
        return isVideoOwnerAlive(owner, videoHandle);
    }

    /**
     * Alive means the very same owner object is still mapped to the handle and the surface's
     * current renderer is the owner's renderer; comparing identity keeps a replaced owner from
     * passing.
     */
    private boolean isVideoOwnerAlive(VideoOwner owner, int videoHandle) {
        if (owner == null) {
            return false;
        }
        synchronized (mVideoOwnerLock) {
            if (mVideoOwnersByHandle.get(videoHandle) != owner) {
                return false;
            }
        }
        SurfaceBinding session = mSurfaceSessions.get(owner.surfaceId);
        return (session != null ? session.getRenderer() : null) == owner.renderer;
    }

    // ---- Overlay ----

    public int overlay(int surfaceId, int action, int overlayId, int contentViewId,
                       int callbackId, String configJson, int templateHandle) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return -2;

        switch (action) {
            case 0: {
                // The id is allocated on the caller thread so it can be returned at once; an
                // existing overlay with the same id, possible after wrap-around, is removed before
                // the new entry is stored.
                int id = allocateOverlayId();
                postToRenderer(target, renderer -> {
                    CoreViewRenderer reporter = (CoreViewRenderer) renderer;
                    if (id <= 0) {
                        return;
                    }
                    if (reporter.overlays.get(id) != null) {
                        reporter.removeOverlay(id);
                    }
                    reporter.overlays.put(id, new OverlayEntry(id, OverlayStyle.parse(configJson), templateHandle));
                });
                return id;
            }
            case 1:
                postToRenderer(target, t -> ((CoreViewRenderer) t).updateOverlay(overlayId, contentViewId, callbackId));
                return 0;
            case 2:
                postToRenderer(target, t -> {
                    CoreViewRenderer reporter = (CoreViewRenderer) t;
                    OverlayEntry entry = reporter.overlays.get(overlayId);
                    if (entry != null) {
                        entry.style = OverlayStyle.parse(configJson);
                        Dialog dialog = entry.dialog;
                        if (dialog != null && dialog.getWindow() != null) {
                            reporter.applyOverlayWindow(entry.dialog.getWindow(), entry.style, -1, -2, -2);
                        }
                    }
                });
                return 0;
            case 3: {
                // The reason is parsed on the caller thread; an empty or non-numeric string gives
                // 0.
                int reason = parseOverlayDismissReason(configJson);
                postToRenderer(target, t -> {
                    CoreViewRenderer reporter = (CoreViewRenderer) t;
                    OverlayEntry entry = reporter.overlays.get(overlayId);
                    if (entry == null) {
                        return;
                    }
                    // The entry is marked dismissed and the core is told (event 17 with callback
                    // id, overlay id and reason, only when a callback is set) before the dialog is
                    // dismissed and the entry removed.
                    entry.dismissed = true;
                    entry.dismissReason = reason;
                    if (entry.callbackId >= 0) {
                        DirichletRuntime.getInstance().dispatchArrayEvent(17, new int[]{entry.callbackId, overlayId, reason}, null);
                    }
                    Dialog dialog = entry.dialog;
                    if (dialog != null && dialog.isShowing()) {
                        entry.dialog.dismiss();
                    }
                    reporter.overlays.remove(overlayId);
                });
                return 0;
            }
            case 4:
                postToRenderer(target, t -> ((CoreViewRenderer) t).removeOverlay(overlayId));
                return 0;
            default:
                return -1;
        }
    }

    /**
     * The wrap happens before Integer.MAX_VALUE is handed out, so ids run 1 to Integer.MAX_VALUE -
     * 1 and then start again at 1.
     */
    private int allocateOverlayId() {
        if (mNextOverlayId == Integer.MAX_VALUE) {
            mNextOverlayId = 1;
        }
        return mNextOverlayId++;
    }

    private int parseOverlayDismissReason(String reason) {
        if (TextUtils.isEmpty(reason)) {
            return 0;
        }
        try {
            return Integer.parseInt(reason);
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * popupId selects the action here: 0 shows a popup built from the other arguments, 1 dismisses
     * the popup stored under the style value; any other value does nothing.
     */
    public void popup(int surfaceId, int popupId, int style, int zIndex, int priority, int duration,
                      int interactive) {
        RendererSnapshot target = rendererSnapshot(surfaceId);
        if (target == null) return;
        postToRenderer(target, t -> {
            switch (popupId) {
                case 0: {
                    CoreViewRenderer overlayController = (CoreViewRenderer) t;
                    overlayController.showPopup(style, zIndex, priority, duration, interactive);
                    return;
                }
                case 1: {
                    PopupEntry entry = ((CoreViewRenderer) t).popups.get(style);
                    if (entry != null && entry.popup.isShowing()) {
                        // The flag is set before dismiss() so it is already true when any dismiss
                        // handling runs.
                        entry.dismissedByHost = true;
                        entry.popup.dismiss();
                    }
                    break;
                }
            }
        });
    }

    // ---- Shake ----

    public int shake(int shakeId, String configJson, int sensitivity) {
        switch (shakeId) {
            case SHAKE_CONFIG:
                shakeConfigImpl(configJson, sensitivity);
                return 0;
            case SHAKE_START:
                return shakeStartSync() ? 1 : 0;
            case SHAKE_STOP: {
                ShakeManager shakeManager = mShakeManager;
                if (shakeManager != null) {
                    mMainHandler.post(shakeManager::stop);
                }
                return 0;
            }
            case SHAKE_RESET: {
                ShakeManager shakeManager = mShakeManager;
                if (shakeManager != null) {
                    mMainHandler.post(shakeManager::restart);
                }
                return 0;
            }
            case SHAKE_IS_ACTIVE: {
                ShakeManager shakeManager = mShakeManager;
                return shakeManager != null && shakeManager.active ? 1 : 0;
            }
            default:
                return -1;
        }
    }

    /**
     * On the main thread: if privacy forbids sensors, any manager is stopped and none is created.
     * Enable flags count only when exactly 1; a JSON parse failure leaves every default (speed
     * 250, degree 45, all axes off).
     */
    private void shakeConfigImpl(String configJson, int sensitivity) {
        mMainHandler.post(() -> {
            if (!RuntimeState.allowSensors()) {
                ShakeManager shakeManager = mShakeManager;
                if (shakeManager != null) {
                    shakeManager.stop();
                }
                return;
            }
            if (mShakeManager == null) {
                mShakeManager = new ShakeManager(mContext);
            }
            ShakeManager mgr = mShakeManager;
            boolean xSpeedEnable = false, ySpeedEnable = false, zSpeedEnable = false;
            boolean xDegreeEnable = false, yDegreeEnable = false, zDegreeEnable = false;
            float xSpeed = 250f, ySpeed = 250f, zSpeed = 250f;
            int xDegree = 45, yDegree = 45, zDegree = 45;
            try {
                JSONObject o = new JSONObject(configJson);
                xSpeedEnable = o.optInt("x_speed_enable", 0) == 1;
                ySpeedEnable = o.optInt("y_speed_enable", 0) == 1;
                zSpeedEnable = o.optInt("z_speed_enable", 0) == 1;
                xSpeed = (float) o.optDouble("x_speed", 250);
                ySpeed = (float) o.optDouble("y_speed", 250);
                zSpeed = (float) o.optDouble("z_speed", 250);
                xDegreeEnable = o.optInt("x_degree_enable", 0) == 1;
                yDegreeEnable = o.optInt("y_degree_enable", 0) == 1;
                zDegreeEnable = o.optInt("z_degree_enable", 0) == 1;
                xDegree = o.optInt("x_degree", 45);
                yDegree = o.optInt("y_degree", 45);
                zDegree = o.optInt("z_degree", 45);
            } catch (Exception e) {
            }
            mgr.speedEnabled = xSpeedEnable || ySpeedEnable || zSpeedEnable;
            mgr.degreeEnabled = xDegreeEnable || yDegreeEnable || zDegreeEnable;
            mgr.xSpeedEnabled = xSpeedEnable;
            mgr.ySpeedEnabled = ySpeedEnable;
            mgr.zSpeedEnabled = zSpeedEnable;
            // Speeds are clamped to 5 to 1000 and degrees to 5 to 360, so x_speed 2000 becomes
            // 1000 and x_degree 0 becomes 5; restart applies the new settings.
            mgr.xSpeed = Math.max(5f, Math.min(1000f, xSpeed));
            mgr.ySpeed = Math.max(5f, Math.min(1000f, ySpeed));
            mgr.zSpeed = Math.max(5f, Math.min(1000f, zSpeed));
            mgr.xDegreeEnabled = xDegreeEnable;
            mgr.yDegreeEnabled = yDegreeEnable;
            mgr.zDegreeEnabled = zDegreeEnable;
            mgr.xDegree = Math.max(5, Math.min(360, xDegree));
            mgr.yDegree = Math.max(5, Math.min(360, yDegree));
            mgr.zDegree = Math.max(5, Math.min(360, zDegree));
            mgr.sensitivity = sensitivity;
            mgr.restart();
        });
    }

    /**
     * False when sensors are not allowed, no manager has been configured yet, or start() fails.
     */
    private Boolean shakeStartOnMain() {
        ShakeManager shakeManager;
        return RuntimeState.allowSensors() && (shakeManager = mShakeManager) != null && shakeManager.start();
    }

    /**
     * A CONFIG followed by START from a worker runs in that order, since both go through the same
     * main handler; called on the main thread, START runs inline before the posted CONFIG.
     */
    private boolean shakeStartSync() {
        Boolean result = runOnMainSync(this::shakeStartOnMain);
        return result != null && result;
    }

    // ---- Haptic ----

    public int haptic(int hapticId, String configJson, int value) {
        switch (hapticId) {
            case HAPTIC_FEEDBACK:
                return performHapticFeedback(configJson) ? 1 : 0;
            case HAPTIC_VIBRATE:
                return startOptionalVibration(configJson) ? 1 : 0;
            case HAPTIC_VIBRATE_CANCEL:
                cancelHapticVibration();
                return 0;
            default:
                return -1;
        }
    }

    // ---- Track ----

    public void track(int reportId, String eventName, String configJson) {
        if (eventName == null || eventName.isEmpty()) return;
        if (reportId != 0) return;
        try {
            TelemetryReporter.trackEvent(eventName, parseTrackPayload(configJson));
        } catch (Throwable ignore) { }
    }

    // ---- Env ----

    public int env(int action, String optionsJson, byte[] out, int outCap) {
        try {
            JSONObject params = new JSONObject(optionsJson == null ? "{}" : optionsJson);
            if (action == 1) {
                return copyEnvResult(buildHostEnvSnapshot(params), out);
            }

            if (action == 0) {
                return prefetchHostEnv(params) ? 1 : -1;
            }
        } catch (Throwable ignore) {
        }
        return -1;
    }

    private JSONObject buildHostEnvSnapshot(JSONObject params) throws JSONException {
        return mEnvironmentHost.buildSnapshot(params);
    }

    private boolean prefetchHostEnv(JSONObject params) {
        return mEnvironmentHost.prefetch(params);
    }

    // Returns the full byte length; bytes are only copied when the buffer is large enough.
    private int copyEnvResult(JSONObject result, byte[] out) {
        String json = result.toString();
        byte[] resultBytes = json.getBytes(StandardCharsets.UTF_8);
        if (out == null || out.length == 0) return resultBytes.length;
        // Example: a 40-byte JSON with a 32-byte buffer returns 40 and copies nothing, so the
        // caller can retry with at least 40 bytes.
        if (out.length < resultBytes.length) return resultBytes.length;
        System.arraycopy(resultBytes, 0, out, 0, resultBytes.length);
        return resultBytes.length;
    }

    // ---- Shortcut pinning ----

    private int pinShortcut(String json, String interaction) {
        InteractionOwner owner = extractInteractionOwner(interaction);
        JSONObject recordJson = null;
        try {
            JSONObject record = new JSONObject(json);
            recordJson = record;
            String id = record.optString("id", "");
            String shortLabel = record.optString("shortLabel", "");
            String targetUrl = record.optString("targetUrl", "");
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(shortLabel) || TextUtils.isEmpty(targetUrl)) {
                trackShortcutPinFallbackResult(recordJson, "invalid_payload", SHORTCUT_ERROR_CANNOT_CREATE, null);
                // Failure codes sent with action 1: -2 for a missing required field, -3 for a
                // target no activity can handle, -1 for an exception.
                dispatchInteraction(owner, 1, -2);
                return 1;
            }
            String source = record.optString("source", "reward_floating_layer");
            if (TextUtils.isEmpty(source)) source = "reward_floating_layer";
            String trackId = record.optString("trackId", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("tapad_shortcut_source", source);
            intent.putExtra(
                    "tapad_shortcut_request_id",
                    record.optString("requestId", ""));
            intent.putExtra("tapad_shortcut_track_id", trackId);
            intent.putExtra("tapad_track_id", trackId);
            intent.putExtra(
                    "tapad_shortcut_interaction_type",
                    record.optInt("interactionType", 0));
            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                trackShortcutPinFallbackResult(recordJson, "target_unresolvable", SHORTCUT_ERROR_CANNOT_CREATE, null);
                dispatchInteraction(owner, 1, -3);
                return 1;
            }
            ShortcutIcon fallbackIcon = resolveShortcutFallbackIcon();
            String iconUrl = record.optString("iconUrl", "");
            if (TextUtils.isEmpty(iconUrl)) {
                startShortcutPinRequest(record, owner, intent, fallbackIcon);
            } else {
                loadShortcutIconAndRequest(record, owner, intent, fallbackIcon, iconUrl);
            }
            return 1;
        } catch (Throwable t) {
            if (recordJson != null) {
                trackShortcutPinFallbackResult(recordJson, "exception", shortcutErrorMessage(t), null);
            }
            dispatchInteraction(owner, 1, -1);
            return 1;
        }
    }

    /**
     * Uses the app's icon, else its logo, else the platform default app icon.
     */
    private ShortcutIcon resolveShortcutFallbackIcon() {
        ApplicationInfo info = mContext.getApplicationInfo();
        int iconRes = info.icon != 0 ? info.icon : info.logo;
        if (iconRes != 0) return new ResourceIcon(null, iconRes);
        return new ResourceIcon("android", android.R.drawable.sym_def_app_icon);
    }

    /**
     * The icon is requested at 256 x 256 px; the task is retained so release() can cancel it, and
     * if starting the load throws, pinning goes ahead with the fallback icon.
     */
    private void loadShortcutIconAndRequest(JSONObject record,
                                            InteractionOwner owner,
                                            Intent launchIntent,
                                            ShortcutIcon fallbackIcon,
                                            String iconUrl) {
        try {
            ImageLoadOptionsBuilder optionsBuilder = new ImageLoadOptionsBuilder();
            optionsBuilder.widthPx = 256;
            optionsBuilder.heightPx = 256;
            ImageLoadOptions options = new ImageLoadOptions(optionsBuilder);
            ImageLoadTask target =
                    ImageLoader.load(
                            mContext,
                            ImageSource.fromUrl(iconUrl),
                            options,
                            (result, bitmap, error) -> finishShortcutIconLoad(
                                    record,
                                    owner,
                                    launchIntent,
                                    fallbackIcon,
                                    result,
                                    bitmap,
                                    error));
            retainShortcutIconTarget(target);
        } catch (Throwable t) {
            startShortcutPinRequest(record, owner, launchIntent, fallbackIcon);
        }
    }

    /**
     * The load task is released first; a null bitmap means the fallback icon is used, and the
     * error is not looked at further.
     */
    private void finishShortcutIconLoad(JSONObject record,
                                        InteractionOwner owner,
                                        Intent launchIntent,
                                        ShortcutIcon fallbackIcon,
                                        ImageLoadTask target,
                                        Bitmap bitmap,
                                        Exception error) {
        releaseShortcutIconTarget(target);
        startShortcutPinRequest(
                record,
                owner,
                launchIntent,
                bitmap != null ? new BitmapIcon(bitmap) : fallbackIcon);
    }

    /**
     * A task already finished is not added: its callback has run and released it, so adding it now
     * would leave it in the list for good.
     */
    private void retainShortcutIconTarget(ImageLoadTask target) {
        synchronized (mShortcutIconTargetLock) {
            if (target.finished.get()) return;
            mShortcutIconTargets.add(target);
        }
    }

    private void releaseShortcutIconTarget(ImageLoadTask target) {
        synchronized (mShortcutIconTargetLock) {
            mShortcutIconTargets.remove(target);
        }
    }

    /**
     * The list is copied and emptied under the lock and the tasks are cancelled outside it.
     */
    private void clearPendingShortcutIconLoads() {
        List<ImageLoadTask> targets;
        synchronized (mShortcutIconTargetLock) {
            if (mShortcutIconTargets.isEmpty()) return;
            targets = new ArrayList<>(mShortcutIconTargets);
            mShortcutIconTargets.clear();
        }
        for (ImageLoadTask target : targets) target.cancel();
    }

    /**
     * The pending request is retained before requestPin because the callback may complete it
     * synchronously. The token is stored only if the request is still open; otherwise it is
     * released at once. Timeout defaults to 45000 ms, and a negative value becomes 0.
     */
    private void startShortcutPinRequest(JSONObject record,
                                         InteractionOwner owner,
                                         Intent launchIntent,
                                         ShortcutIcon icon) {
        PendingRequest pendingRequest = null;
        try {
            ShortcutData request = buildShortcutPinRequest(record, launchIntent, icon);
            pendingRequest = new PendingRequest(
                    record,
                    owner,
                    request.shortcutId,
                    System.currentTimeMillis());
            retainShortcutPinSession(pendingRequest);
            trackShortcutPinRequest(record, request);
            long timeoutMs = record.optLong("timeoutMs", 45_000L);
            ShortcutTimeoutBuilder timeoutBuilder = new ShortcutTimeoutBuilder();
            timeoutBuilder.timeoutMs = Math.max(0L, timeoutMs);
            ShortcutTimeout timeout = new ShortcutTimeout(timeoutBuilder);
            ShortcutPinToken session = ShortcutPinner.requestPin(
                    mContext,
                    request,
                    new ShortcutPinCallback(this, pendingRequest),
                    timeout);
            boolean completed = false;
            synchronized (pendingRequest) {
                if (pendingRequest.completed) {
                    completed = true;
                } else {
                    pendingRequest.session = session;
                }
            }
            if (completed) {
                session.release(); // reap the already-completed async start.
                return;
            }
            scheduleShortcutFocusFallback(pendingRequest);
        } catch (Throwable t) {
            // Once a pending request exists, errors go through completeShortcutPinFailure with
            // class 5, so tracking and cleanup happen once; before that, the failure is reported
            // directly.
            if (pendingRequest != null) {
                completeShortcutPinFailure(
                        pendingRequest,
                        "exception",
                        shortcutErrorMessage(t),
                        5);
            } else {
                trackShortcutPinFallbackResult(record, "exception", shortcutErrorMessage(t), null);
                dispatchInteraction(owner, 1, -1);
            }
        }
    }

    /**
     * longLabel and disabledMessage are set only when non-empty.
     */
    private ShortcutData buildShortcutPinRequest(JSONObject record,
                                                 Intent launchIntent,
                                                 ShortcutIcon icon) {
        ShortcutSpec spec = new ShortcutSpec(
                record.optString("id", ""),
                record.optString("shortLabel", ""),
                launchIntent,
                icon);
        String longLabel = record.optString("longLabel", "");
        if (!TextUtils.isEmpty(longLabel)) spec.longLabel = longLabel;
        String disabledMessage = record.optString("disabledMessage", "");
        if (!TextUtils.isEmpty(disabledMessage)) spec.disabledMessage = disabledMessage;
        return new ShortcutData(spec);
    }

    /**
     * Falls back to the exception's simple class name when it has no message.
     */
    private String shortcutErrorMessage(Throwable error) {
        String message = error.getMessage();
        return TextUtils.isEmpty(message) ? error.getClass().getSimpleName() : message;
    }

    /**
     * Called when the delayed fallback fires. It clears its own reference, re-arms itself every
     * 1.5 s while the surface window lacks focus, then checks pinned shortcuts: found gives
     * success, not found gives failure class 4.
     */
    final void runShortcutFocusFallback(PendingRequest pendingRequest) {
        synchronized (pendingRequest) {
            if (pendingRequest.completed) return;
            pendingRequest.focusFallback = null;
        }
        if (!hasShortcutSurfaceWindowFocus(pendingRequest.owner)) {
            // Check again once the surface window has focus.
            scheduleShortcutFocusFallback(pendingRequest);
            return;
        }
        if (ShortcutPinner.isPinned(mContext, pendingRequest.shortcutId)) {
            ShortcutResult fallbackResult =
                    new ShortcutResult(
                            pendingRequest.shortcutId,
                            ShortcutStatus.SUCCESS,
                            PinSource.PINNED_SHORTCUTS_QUERY,
                            true,
                            "Shortcut was found in pinned shortcuts after focus fallback.");
            completeShortcutPinSession(pendingRequest, fallbackResult);
        } else {
            completeShortcutPinFailure(
                    pendingRequest,
                    "unconfirmed_after_focus",
                    SHORTCUT_ERROR_PIN_NOT_COMPLETED,
                    4);
        }
    }

    /**
     * Arms the fallback only for an open request, storing it first so a completion can remove it
     * from the handler.
     */
    private void scheduleShortcutFocusFallback(PendingRequest pendingRequest) {
        ShortcutFocusFallback fallback = new ShortcutFocusFallback(this, pendingRequest);
        synchronized (pendingRequest) {
            if (pendingRequest.completed) return;
            pendingRequest.focusFallback = fallback;
        }
        mMainHandler.postDelayed(fallback, SHORTCUT_FOCUS_FALLBACK_DELAY_MS);
    }

    /**
     * With no owner, a non-positive surface id, an unknown surface or any exception this counts as
     * focused, so the fallback does not wait forever; a surface without a renderer counts as
     * unfocused.
     */
    private boolean hasShortcutSurfaceWindowFocus(InteractionOwner owner) {
        if (owner == null || owner.surfaceId <= 0) return true;
        try {
            SurfaceBinding session = mSurfaceSessions.get(owner.surfaceId);
            if (session == null) return true;
            SurfaceRenderer renderer = session.getRenderer();
            if (renderer == null) return false;
            if (renderer instanceof CoreViewRenderer) {
                return ((CoreViewRenderer) renderer).isWindowFocused();
            }
            CoreViewRenderer reporter = (CoreViewRenderer) renderer;
            View rootView = reporter.namedViews.get("root");
            int rootViewId = -1;
            if (rootView != null) {
                for (int i = 0; i < reporter.views.size(); i++) {
                    if (reporter.views.valueAt(i) == rootView) {
                        rootViewId = reporter.views.keyAt(i);
                        break;
                    }
                }
            }
            View sourceView = rootViewId >= 0 ? ((CoreViewRenderer) renderer).views.get(rootViewId) : null;
            if (sourceView == null) return false;
            if (sourceView.hasWindowFocus()) return true;
            View root = sourceView.getRootView();
            return root != null && root != sourceView && root.hasWindowFocus();
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * The first completion wins under the request lock and later calls return. It then cancels the
     * fallback, releases the token, tracks the result and dispatches action 4 for success or
     * already pinned, else 1, with the status ordinal.
     */
    public final void completeShortcutPinSession(
            PendingRequest pendingRequest,
            ShortcutResult result) {
        ShortcutPinToken sessionToReap = null;
        ShortcutFocusFallback fallbackToCancel = null;
        synchronized (pendingRequest) {
            if (pendingRequest.completed) return;
            pendingRequest.completed = true;
            sessionToReap = pendingRequest.session;
            pendingRequest.session = null;
            fallbackToCancel = pendingRequest.focusFallback;
            pendingRequest.focusFallback = null;
        }
        if (fallbackToCancel != null) {
            mMainHandler.removeCallbacks(fallbackToCancel);
        }
        if (sessionToReap != null) sessionToReap.release();
        releaseShortcutPinSession(pendingRequest);
        trackShortcutPinResult(
                pendingRequest.record,
                result,
                System.currentTimeMillis() - pendingRequest.startedAtMs);
        dispatchInteraction(pendingRequest.owner,
                result.status == ShortcutStatus.SUCCESS
                        || result.status == ShortcutStatus.ALREADY_PINNED
                                ? 4
                                : 1,
                result.status.ordinal());
    }

    /**
     * Same single-completion rule as the success path; the failure class is sent as the payload
     * with action 1.
     */
    private void completeShortcutPinFailure(
            PendingRequest pendingRequest,
            String status,
            String message,
            int klass) {
        ShortcutPinToken session = null;
        ShortcutFocusFallback fallback = null;
        synchronized (pendingRequest) {
            if (pendingRequest.completed) return;
            pendingRequest.completed = true;
            session = pendingRequest.session;
            pendingRequest.session = null;
            fallback = pendingRequest.focusFallback;
            pendingRequest.focusFallback = null;
        }
        if (fallback != null) {
            mMainHandler.removeCallbacks(fallback);
        }
        if (session != null) session.release();
        releaseShortcutPinSession(pendingRequest);
        trackShortcutPinFallbackResult(
                pendingRequest.record,
                status,
                message,
                System.currentTimeMillis() - pendingRequest.startedAtMs);
        dispatchInteraction(pendingRequest.owner, 1, klass);
    }

    private void retainShortcutPinSession(PendingRequest pendingRequest) {
        synchronized (mShortcutPinSessionLock) {
            mShortcutPinSessions.add(pendingRequest);
        }
    }

    private void releaseShortcutPinSession(PendingRequest pendingRequest) {
        synchronized (mShortcutPinSessionLock) {
            mShortcutPinSessions.remove(pendingRequest);
        }
    }

    /**
     * Marks every pending request completed and releases its token and fallback, without tracking
     * or dispatching a result.
     */
    private void cancelShortcutPinSessions() {
        List<PendingRequest> pendingRequests;
        synchronized (mShortcutPinSessionLock) {
            if (mShortcutPinSessions.isEmpty()) return;
            pendingRequests = new ArrayList<>(mShortcutPinSessions);
            mShortcutPinSessions.clear();
        }
        for (Object value : pendingRequests) {
            PendingRequest pendingRequest = (PendingRequest) value;
            ShortcutPinToken session = null;
            ShortcutFocusFallback fallback = null;
            synchronized (pendingRequest) {
                pendingRequest.completed = true;
                session = pendingRequest.session;
                pendingRequest.session = null;
                fallback = pendingRequest.focusFallback;
                pendingRequest.focusFallback = null;
            }
            if (fallback != null) mMainHandler.removeCallbacks(fallback);
            if (session != null) session.release();
        }
    }

    /**
     * Request fact 7 adds shortcut id, attempt, retry flag and whether the device supports pinning
     * to the base parameters.
     */
    private void trackShortcutPinRequest(JSONObject record, ShortcutData request) {
        Map<String, Object> params = shortcutTrackingBaseParams(record);
        params.put("shortcut_id", request.shortcutId);
        params.put("shortcut_attempt", SHORTCUT_PIN_ATTEMPT);
        params.put("shortcut_is_retry", Boolean.FALSE);
        params.put(
                "supports_pin_shortcut",
                ShortcutPinner.isSupported(mContext));
        TelemetryReporter.trackFact(7, params);
    }

    /**
     * Result fact 8 counts SUCCESS and ALREADY_PINNED as success, with status and source in
     * lowercase; elapsed time is clamped to at least 0.
     */
    private void trackShortcutPinResult(
            JSONObject record,
            ShortcutResult result,
            long elapsedMs) {
        Map<String, Object> params = shortcutTrackingBaseParams(record);
        params.put("shortcut_id", result.shortcutId);
        params.put("shortcut_attempt", SHORTCUT_PIN_ATTEMPT);
        params.put("shortcut_elapsed_ms", Math.max(0L, elapsedMs));
        params.put(
                "shortcut_result",
                result.status == ShortcutStatus.SUCCESS
                        || result.status == ShortcutStatus.ALREADY_PINNED
                                ? "success"
                                : "failed");
        params.put("shortcut_status", result.status.name().toLowerCase());
        params.put("shortcut_source", result.source.name().toLowerCase());
        params.put("shortcut_verified_pinned", result.confirmed);
        if (!TextUtils.isEmpty(result.message)) {
            params.put("error_message", result.message);
        }
        TelemetryReporter.trackFact(8, params);
    }

    /**
     * Same fact id as a normal result, always marked failed, with status, message and elapsed time
     * added only when present.
     */
    private void trackShortcutPinFallbackResult(JSONObject record,
                                                String status,
                                                String message,
                                                Long elapsedMs) {
        Map<String, Object> params = shortcutTrackingBaseParams(record);
        params.put("shortcut_attempt", SHORTCUT_PIN_ATTEMPT);
        params.put("shortcut_result", "failed");
        if (!TextUtils.isEmpty(status)) {
            params.put("shortcut_status", status);
        }
        if (!TextUtils.isEmpty(message)) {
            params.put("error_message", message);
        }
        if (elapsedMs != null) {
            params.put("shortcut_elapsed_ms", Math.max(0L, elapsedMs));
        }
        TelemetryReporter.trackFact(8, params);
    }

    /**
     * templateId is always sent, defaulting to 0; string fields only when non-empty; timeout uses
     * the same 45000 ms default and non-negative clamp as the pin request.
     */
    private Map<String, Object> shortcutTrackingBaseParams(JSONObject record) {
        Map<String, Object> params = new HashMap<>();
        params.put("template_id", record.optInt("templateId", 0));
        putIfPresent(params, "request_id", record.optString("requestId", ""));
        putIfPresent(params, "track_id", record.optString("trackId", ""));
        putIfPresent(params, "shortcut_id", record.optString("id", ""));
        putIfPresent(params, "shortcut_target_url", record.optString("targetUrl", ""));
        putIfPresent(params, "shortcut_label", record.optString("shortLabel", ""));
        putIfPresent(params, "shortcut_icon_url", record.optString("iconUrl", ""));
        params.put("timeout_ms", Math.max(0L, record.optLong("timeoutMs", 45_000L)));
        return params;
    }

    private void putIfPresent(Map<String, Object> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) params.put(key, value);
    }

    // ---- Navigate ----

    public int navigate(int actionId, String url, String inputData) {
        int opened;
        switch (actionId) {
            case NAV_OPEN_URL:
                opened = openUrl(url) ? 1 : 0;
                break;
            case NAV_OPEN_APP_STORE:
                opened = openAppStore(url) ? 1 : 0;
                break;
            case NAV_OPEN_DEEP_LINK:
                opened = openDeepLink(url, inputData) ? 1 : 0;
                break;
            case NAV_OPEN_APP:
                opened = openApp(url) ? 1 : 0;
                break;
            case NAV_IS_INSTALLED:
                return isPackageInstalled(url) ? 1 : 0;
            case NAV_SHOW_TOAST:
                return showToast(url) ? 1 : 0;
            case NAV_GET_FEATURE_FLAG_I32:
                try {
                    // The feature flag value is inputData parsed as an int; null or non-numeric
                    // input gives 0.
                    return Integer.parseInt(inputData);
                } catch (Throwable ignore) {
                    return 0;
                }
            case NAV_OPEN_MINI_PROGRAM:
                opened = openMiniProgram(url) ? 1 : 0;
                break;
            case NAV_PIN_SHORTCUT:
                return pinShortcut(url, inputData);
            default:
                opened = -1;
                break;
        }
        dispatchInteractionOpenResult(inputData, opened);
        return opened;
    }

    private boolean openUrl(String url) {
        return startSchemeIntent(url);
    }

    /**
     * The runtime first gets the link through processEvent("dp", url); if it handles it, no intent
     * is started. Otherwise an optional targetPackageName limits the intent to that package.
     */
    private boolean openDeepLink(String url, String inputData) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            if (DirichletRuntime.getInstance().processEvent("dp", url)) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        String targetPackage = extractDeepLinkTargetPackage(inputData);
        return startSchemeIntent(url, targetPackage);
    }

    private String extractDeepLinkTargetPackage(String inputData) {
        if (TextUtils.isEmpty(inputData)) return null;
        try {
            String targetPackageName = new JSONObject(inputData).optString("targetPackageName", "");
            return TextUtils.isEmpty(targetPackageName) ? null : targetPackageName;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private boolean startSchemeIntent(String url) {
        return startSchemeIntent(url, null);
    }

    /**
     * intent: URIs are parsed and restricted; anything else becomes a VIEW intent. NEW_TASK is
     * added because the context may not be an Activity, and any exception, including no matching
     * activity, gives false.
     */
    private boolean startSchemeIntent(String url, String targetPackage) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            Intent sourceIntent;
            if (url.startsWith("intent:") || url.startsWith("intent://")) {
                sourceIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                restrictParsedIntent(sourceIntent);
            } else {
                sourceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (!TextUtils.isEmpty(targetPackage)) sourceIntent.setPackage(targetPackage);
            sourceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(sourceIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Limits a parsed intent: URI to browsable targets resolved by the system, without URI grants.
    private static void restrictParsedIntent(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        Intent selector = intent.getSelector();
        if (selector != null) {
            selector.addCategory(Intent.CATEGORY_BROWSABLE);
            selector.setComponent(null);
        }
        intent.setFlags(intent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    /**
     * A null launch intent means the package has no launchable activity or is not installed,
     * giving false.
     */
    private boolean openApp(String packageName) {
        try {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Tries the market: URI first; when no app handles it, opens the web store page through
     * openUrl.
     */
    private boolean openAppStore(String packageName) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(marketIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return openUrl("https://play.google.com/store/apps/details?id=" + packageName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Needs wxAppId and wxMiniProgramId and a packageName equal to this app's own package; the
     * path may be empty. Any parse or launch error gives false.
     */
    private boolean openMiniProgram(String json) {
        try {
            JSONObject params = new JSONObject(json == null ? "{}" : json);
            String appId = params.optString("wxAppId", "");
            String originalId = params.optString("wxMiniProgramId", "");
            String path = params.optString("wxMiniProgramPath", "");
            String packageName = params.optString("packageName", "");
            Context context = mContext.getApplicationContext();
            return !TextUtils.isEmpty(appId)
                    && !TextUtils.isEmpty(originalId)
                    && TextUtils.equals(context.getPackageName(), packageName)
                    && MiniProgramLauncher.launch(mContext, appId, originalId, path);
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Checked through the launch intent, so an installed package with no launcher activity reports
     * not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            return mContext.getPackageManager().getLaunchIntentForPackage(packageName) != null;
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Event 16 sends result 0 when opened else 1, the session id and the status with any positive
     * value turned into 1, plus instance and surface when both are positive. Example: opened 1,
     * session 7, instance 2, surface 3 gives {0, 7, 1, 2, 3}; no session id sends nothing.
     */
    private void dispatchInteractionOpenResult(String inputData, int status) {
        InteractionOwner owner = extractInteractionOwner(inputData);
        int sessionId = owner.sessionId;
        if (sessionId <= 0) return;
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        int result = status > 0 ? 0 : 1;
        if (owner.instanceId > 0 && owner.surfaceId > 0) {
            runtime.dispatchArrayEvent(16,
                    new int[]{result, sessionId, status > 0 ? 1 : status,
                            owner.instanceId, owner.surfaceId}, null);
            return;
        }
        runtime.dispatchArrayEvent(16,
                new int[]{result, sessionId, status > 0 ? 1 : status}, null);
    }

    /**
     * Same layout as the open result, but the caller supplies the action type and the raw result
     * payload.
     */
    private void dispatchInteraction(InteractionOwner owner, int actionType,
                                     int resultPayload) {
        if (owner == null || owner.sessionId <= 0) return;
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        if (owner.instanceId > 0 && owner.surfaceId > 0) {
            runtime.dispatchArrayEvent(16,
                    new int[]{actionType, owner.sessionId, resultPayload, owner.instanceId,
                            owner.surfaceId}, null);
            return;
        }
        runtime.dispatchArrayEvent(16,
                new int[]{actionType, owner.sessionId, resultPayload}, null);
    }

    /**
     * Missing fields default to -1, and empty or invalid JSON gives all -1, which suppresses
     * dispatching.
     */
    private InteractionOwner extractInteractionOwner(String inputData) {
        if (TextUtils.isEmpty(inputData)) return new InteractionOwner(-1, -1, -1);
        try {
            JSONObject object = new JSONObject(inputData);
            return new InteractionOwner(
                    object.optInt("sessionId", -1),
                    object.optInt("instanceId", -1),
                    object.optInt("surfaceId", -1));
        } catch (Throwable ignored) {
            return new InteractionOwner(-1, -1, -1);
        }
    }

    /**
     * Returns true once the toast is posted; a failure to show it on the main thread is not
     * reported back.
     */
    private boolean showToast(String message) {
        if (TextUtils.isEmpty(message)) return false;
        mMainHandler.post(() -> {
            try {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            } catch (Throwable ignored) {
            }
        });
        return true;
    }

    // ---- Haptic helpers ----

    private boolean performHapticFeedback(String json) {
        try {
            JSONObject params = new JSONObject(json == null ? "{}" : json);
            int surfaceId = params.optInt("surface_id", -1);
            int viewId = params.optInt("handle", -1);
            int delayMs = Math.max(0, params.optInt("delay_ms", 0));
            int feedback = params.optInt("feedback", 3);
            RendererSnapshot target = rendererSnapshot(surfaceId);
            if (target == null || viewId < 0) return false;
            mMainHandler.postDelayed(() -> {
                if (isRendererAlive(target)) {
                    View view = ((CoreViewRenderer) target.renderer).views.get(viewId);
                    if (view != null) {
                        try {
                            view.performHapticFeedback(feedback);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }, delayMs);
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private boolean startOptionalVibration(String json) {
        if (!hasVibratePermission()) return false;
        try {
            JSONObject params = new JSONObject(json == null ? "{}" : json);
            int durationMs = params.optInt("duration_ms", 0);
            int delayMs = Math.max(0, params.optInt("delay_ms", 0));
            if (durationMs <= 0) return false;
            mMainHandler.postDelayed(() -> startVibrationOnMain(durationMs), delayMs);
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private void startVibrationOnMain(int durationMs) {
        if (!hasVibratePermission()) return;
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        cancelHapticVibrationNow();
        mHapticVibrator = vibrator;
        try {
            // Vibrates in a repeating pattern; the scheduled cancel ends it after durationMs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                        VibrationEffect.createWaveform(
                                new long[]{0L, 10_000L}, 0));
            } else {
                vibrator.vibrate(new long[]{0L, 10_000L}, 0);
            }
            mHapticCancelRunnable = this::cancelHapticVibrationNow;
            // The scheduled cancel ends the repeating pattern; with duration 300 the device
            // vibrates about 300 ms.
            mMainHandler.postDelayed(mHapticCancelRunnable, durationMs);
        } catch (Throwable t) {
            cancelHapticVibrationNow();
        }
    }

    /**
     * Inline on the main thread, posted otherwise, so the vibration fields are only touched on the
     * main thread.
     */
    private void cancelHapticVibration() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancelHapticVibrationNow();
            return;
        }
        mMainHandler.post(this::cancelHapticVibrationNow);
    }

    @SuppressLint("MissingPermission")
    private void cancelHapticVibrationNow() {
        Runnable cancelRunnable = mHapticCancelRunnable;
        if (cancelRunnable != null) {
            mMainHandler.removeCallbacks(cancelRunnable);
            mHapticCancelRunnable = null;
        }
        Vibrator vibrator = mHapticVibrator;
        if (vibrator != null) {
            try {
                vibrator.cancel();
            } catch (Throwable ignored) {
            }
            mHapticVibrator = null;
        }
    }

    /**
     * Compares against 0, PackageManager.PERMISSION_GRANTED; an exception counts as not granted.
     */
    private boolean hasVibratePermission() {
        try {
            return mContext.checkCallingOrSelfPermission(
                    "android.permission.VIBRATE") == 0;
        } catch (Throwable ignore) {
        }
        return false;
    }

    // ---- HTTP ----

    public boolean configurePreviewHttpAllowedHosts(List<String> hosts) {
        return false;
    }

    /**
     * The call is removed from the in-flight map under the lock, so only one of a cancel and a
     * competing completion can claim it. Returns 0 when the id is unknown or already finished,
     * else reports, cancels, closes and returns 1.
     */
    public int httpCancel(int requestId) {
        HttpClientManager httpClient = this.mHttpClient;
        CallContext call;
        synchronized (httpClient.lock) {
            call = httpClient.inFlightCalls.remove(Integer.valueOf(requestId));
            if (call == null) {
                return 0;
            }
        }
        call.metrics.report("core_cancel");
        call.call.cancel();
        httpClient.closeClient(call.callback);
        return 1;
    }

    public int httpGetHeaders(String url, String headers, int requestId) {
        return httpRequest(0, url, headers, null, requestId, true);
    }

    public int httpRequest(int method, String url, String headers, byte[] body, int requestId) {
        return httpRequest(method, url, headers, body, requestId, false);
    }

    /**
     * With a non-empty allow list, only https URLs whose host is listed pass; a rejection
     * dispatches status 6 with an empty body and still returns the request id. Headers-only
     * requests use method 0 and no body.
     */
    private int httpRequest(int method, String url, String headers, byte[] body, int requestId,
                            boolean headersOnly) {
        Set<String> allowedHosts = this.mPreviewHttpAllowedHosts;
        if (!allowedHosts.isEmpty()) {
            HttpUrl parsed = null;
            try {
                parsed = HttpUrl.get(url);
            } catch (IllegalArgumentException ignored) {
            }
            String host = parsed == null ? "" : parsed.host().toLowerCase(Locale.US);
            if (parsed == null || !"https".equals(parsed.scheme()) || !allowedHosts.contains(host)) {
                dispatchHttpResponse(requestId, 6, 0, "", new byte[0]);
                return requestId;
            }
        }
        if (headersOnly) {
            mHttpClient.enqueue(requestId, url, headers, null, 0, true);
            return requestId;
        }
        mHttpClient.enqueue(requestId, url, headers, body, method, false);
        return requestId;
    }

    /**
     * Non-positive request ids are dropped; a null message or body is sent as empty.
     */
    final void dispatchHttpResponse(int requestId, int status, int code, String message, byte[] body) {
        if (requestId <= 0) {
            return;
        }
        DirichletRuntime.getInstance().dispatchHttpResponse(requestId, status, code,
                message == null ? "" : message, body == null ? new byte[0] : body);
    }

    // ---- Install ----

    public int install(int installType, int actionId, String optionsJson, String json) {
        // Only installType, actionId and optionsJson are passed on to the install host.
        return mInstallHost.handle(installType, actionId, optionsJson);
    }

    // ---- Storage ----

    public int storage(int op, String key, byte[] data) {
        int result = StorageRouter.handle(mContext, op, key, data);
        if (result != Integer.MIN_VALUE) {
            return result;
        }
        return StorageHandler.handle(mContext, op, key, data);
    }

    // ---- File ----

    public int file(int fileId, String optionsJson, int handle) {
        Context ctx = mContext;
        File target = null;

        if (ctx != null) {
            try {
                JSONObject o = new JSONObject(optionsJson == null ? "{}" : optionsJson);
                String scope = o.optString("scope", "");
                String relPath = o.optString("path", "");
                try {
                    if ("download_cache".equals(scope)
                            && o.optBoolean("cacheResolve", false)) {
                        target = RuntimeFiles.resolveCached(ctx, o);
                    } else if ("download_cache".equals(scope)) {
                        File candidate = RuntimeFiles.resolve(DownloadPaths.primaryDir(ctx), relPath);
                        if (candidate == null || !candidate.exists()) {
                            for (File root : DownloadPaths.fallbackDirs(ctx)) {
                                File fallback = RuntimeFiles.resolve(root, relPath);
                                if (fallback != null && fallback.exists()) {
                                    candidate = fallback;
                                    break;
                                }
                            }
                        }
                        target = candidate;
                    } else {
                        File base = RuntimeFiles.scopeDir(ctx, scope);
                        target = RuntimeFiles.resolve(base, relPath);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            } catch (Exception parseErr) {
                parseErr.getMessage();
            }
        }
        // An unresolvable target gives -1 for the size query (3) and 0 for the others.
        if (target == null) {
            if (fileId != 3) return 0;
            return -1;
        }
        switch (fileId) {
            case 0:
                return target.exists() ? 1 : 0;
            case 1:
                return target.isFile() ? 1 : 0;
            case 2:
                return target.isDirectory() ? 1 : 0;
            case 3:
                if (target.isFile()) {
                    long sz = target.length();
                    // Size is clamped to Integer.MAX_VALUE, so a 3 GB file reports 2147483647;
                    // directories and missing files give -1.
                    return sz > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sz;
                }
                return -1;
            default:
                return -1;
        }
    }

    // ---- Download ----

    public int download(int actionId, String optionsJson, int handle) {
        DownloadHost dl = mDownloadHost;
        switch (actionId) {
            case 0: {
                DownloadNotice notice = new DownloadNotice();
                DownloadObserver observer = runtimeDownloadObserver(0);
                try {
                    DownloadRequestBuilder builder = new DownloadRequestBuilder()
                            .addUrl(Long.MAX_VALUE, optionsJson);
                    builder.directory = dl.downloadDir.getAbsolutePath();
                    return dl.start(builder.build(), handle, notice, observer);
                } catch (RuntimeException e) {
                    return -1;
                }
            }
            case 1:
                return downloadStartAdvanced(optionsJson, handle);
            case 2: { dl.pause(handle); return 0; }
            case 3: { dl.resume(handle); return 0; }
            case 4: { dl.cancel(handle); return 0; }
            default: return -1;
        }
    }

    private DownloadObserver runtimeDownloadObserver(int completionToken) {
        return new RuntimeDownloadObserver(completionToken);
    }

    /**
     * Starts a download described by a JSON configuration. Returns the task status, -1 for an
     * invalid configuration, or {@link #DOWNLOAD_POLICY_REJECTED} for an unsupported execution plan.
     */
    private int downloadStartAdvanced(String configJson, int handle) {
        // The length limit is checked before parsing, so an oversized configuration never reaches
        // the JSON parser.
        if (configJson == null || configJson.length() > MAX_ADVANCED_DOWNLOAD_CONFIG_CHARS) return -1;
        try {
            JSONObject cfg = new JSONObject(configJson);
            // URLs are checked and filtered first, so a malformed or fully expired URL list fails
            // before the file-name check and the completion token.
            NormalizedUrls urls = normalizeAdvancedDownloadUrls(cfg);
            if (!hasSafeAdvancedDownloadFileName(cfg)) return -1;
            int completionToken = parseDownloadCompletionToken(cfg);
            DownloadRequestBuilder ab = new DownloadRequestBuilder();
            ab.directory = mDownloadHost.downloadDir.getAbsolutePath();

            for (int i = 0; i < urls.urls.size(); i++) {
                String url = urls.urls.get(i);
                ab.addUrl(urls.expiries.get(i).longValue(), url);
            }
            // A URL list forces a non-resumable download; the resumable field is only honored for
            // a single URL.
            if (urls.explicitUrls) ab.resumable = false;
            // The typed getters throw on a wrong JSON type, which ends in the generic catch with
            // -1.
            if (cfg.has("fileName")) ab.fileName = cfg.getString("fileName");
            if (cfg.has("md5")) ab.md5 = cfg.getString("md5");
            if (cfg.has("expectedSize")) ab.expectedSize = cfg.getLong("expectedSize");
            if (cfg.has("apkVerifyType")) ab.apkVerifyType = cfg.getInt("apkVerifyType");
            if (cfg.has("resumable") && !urls.explicitUrls) ab.resumable = cfg.getBoolean("resumable");
            if (cfg.has("connectTimeout")) ab.connectTimeout = cfg.getInt("connectTimeout");
            if (cfg.has("readTimeout")) ab.readTimeout = cfg.getInt("readTimeout");
            if (cfg.has("maxRetries")) ab.maxRetries = cfg.getInt("maxRetries");
            if (cfg.has("headers")) {
                JSONObject hdrs = cfg.getJSONObject("headers");
                Iterator<String> it = hdrs.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    String value = hdrs.getString(name);
                    if (ab.headers == null) ab.headers = new HashMap<>();
                    List vs = (List) ab.headers.get(name);
                    if (vs == null) { vs = new ArrayList<>(); ab.headers.put(name, vs); }
                    vs.add(value);
                }
            }
            // When any expiry applies, timeouts are forced under the caps, replacing values set
            // above: a readTimeout of 90000 becomes 60000, and 0 or missing becomes the cap.
            if (urls.hasExpiry) {
                ab.connectTimeout = boundedPositiveTimeout(cfg.optInt("connectTimeout", NEGOTIATED_DOWNLOAD_CONNECT_TIMEOUT_MS),
                        NEGOTIATED_DOWNLOAD_CONNECT_TIMEOUT_MS);
                ab.readTimeout = boundedPositiveTimeout(cfg.optInt("readTimeout", NEGOTIATED_DOWNLOAD_READ_TIMEOUT_MS),
                        NEGOTIATED_DOWNLOAD_READ_TIMEOUT_MS);
            }
            // The notice title falls back to a fixed default string and the icon to empty.
            DownloadNotice notice =
                    new DownloadNotice(
                            cfg.optString("title", "\u4e0b\u8f7d\u4e2d"),
                            cfg.optString("iconUrl", ""));
            DownloadHost dl = mDownloadHost;
            int status = dl.start(ab.build(), handle, notice,
                    runtimeDownloadObserver(completionToken));
            // Reported after start so the core sees the actual status; a reporting error does not
            // change the returned status.
            reportDownloadInteractionSafely(cfg, status);
            return status;
        } catch (PolicyRejectedException e) {
            e.getMessage();
            return DOWNLOAD_POLICY_REJECTED;
        } catch (Exception e) {
            e.getMessage();
            return -1;
        }
    }

    /**
     * Result is 0 for a positive status and 1 otherwise; unlike navigation, the raw status is sent
     * unchanged.
     */
    private void reportDownloadInteractionSafely(JSONObject cfg, int status) {
        int sessionId = cfg.optInt("sessionId", -1);
        if (sessionId <= 0) return;
        try {
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            int result = status > 0 ? 0 : 1;
            int instanceId = cfg.optInt("instanceId", -1);
            int surfaceId = cfg.optInt("surfaceId", -1);
            if (instanceId > 0 && surfaceId > 0) {
                runtime.dispatchArrayEvent(16,
                        new int[]{result, sessionId, status,
                                instanceId, surfaceId}, null);
            } else {
                runtime.dispatchArrayEvent(16,
                        new int[]{result, sessionId, status}, null);
            }
        } catch (Throwable ignore) {
            // A failed report must not change the download status.
        }
    }

    /**
     * Accepts only values parsed as Integer or Long; a value written with a decimal point, such as
     * 5.0, or a quoted number is rejected.
     */
    private static long requireJsonInteger(JSONObject object, String field)
            throws JSONException {
        Object raw = object.get(field);
        if (!(raw instanceof Integer) && !(raw instanceof Long)) {
            throw new JSONException(field + " must be an integer");
        }
        return ((Number) raw).longValue();
    }

    /**
     * No plan gives token 0. A non-object plan throws JSONException (-1), a version other than 1
     * throws PolicyRejectedException (-2), and the token must lie in 1 to Integer.MAX_VALUE.
     */
    private static int parseDownloadCompletionToken(JSONObject configuration)
            throws PolicyRejectedException, JSONException {
        if (!configuration.has(DOWNLOAD_EXECUTION_PLAN_FIELD)) return 0;
        Object rawPlan = configuration.get(DOWNLOAD_EXECUTION_PLAN_FIELD);
        if (!(rawPlan instanceof JSONObject)) {
            throw new JSONException("download execution plan must be an object");
        }
        JSONObject plan = (JSONObject) rawPlan;
        if (requireJsonInteger(plan, "version") != DOWNLOAD_EXECUTION_PLAN_VERSION) {
            throw new PolicyRejectedException();
        }
        long token = requireJsonInteger(plan, "completionToken");
        if (token <= 0L || token > Integer.MAX_VALUE) {
            throw new JSONException("download completion token is out of range");
        }
        return (int) token;
    }

    /**
     * Examples: (45000, 30000) gives 30000, (10000, 30000) gives 10000, and (0, 30000) gives
     * 30000.
     */
    private static int boundedPositiveTimeout(int configured, int declaredCap) {
        return configured > 0 ? Math.min(configured, declaredCap) : declaredCap;
    }

    /**
     * A urls list needs a urlExpires array of the same non-zero length and a url field equal to
     * urls[0]; any list or urlExpire marks the result as having expiries. Expired entries are
     * dropped, and none left throws.
     */
    private NormalizedUrls normalizeAdvancedDownloadUrls(JSONObject configuration)
            throws JSONException {
        boolean explicit = configuration.has("urls");
        boolean hasExpire = configuration.has("urlExpire");
        boolean anyExpiry = explicit || hasExpire;
        NormalizedUrls normalized = new NormalizedUrls(explicit, anyExpiry);
        // Expiries are compared in whole Unix seconds; an entry is kept only when its expiry is
        // strictly after now.
        long nowUnix = System.currentTimeMillis() / 1_000L;
        if (!explicit) {
            Object rawUrl = configuration.get("url");
            if (!(rawUrl instanceof String) || ((String) rawUrl).isEmpty()) {
                throw new JSONException("url must be a non-empty string");
            }
            long expiry = Long.MAX_VALUE;
            if (hasExpire) {
                Object rawExpiry = configuration.get("urlExpire");
                if (!(rawExpiry instanceof Integer) && !(rawExpiry instanceof Long)) {
                    throw new JSONException("urlExpire must be an integer");
                }
                expiry = normalizeApkExpiry(((Number) rawExpiry).longValue(), nowUnix);
            }
            if (expiry > nowUnix) {
                normalized.urls.add((String) rawUrl);
                normalized.expiries.add(Long.valueOf(expiry));
            }
        } else {
            Object rawUrls = configuration.get("urls");
            Object rawExpiries = configuration.get("urlExpires");
            if (!(rawUrls instanceof JSONArray) || !(rawExpiries instanceof JSONArray)) {
                throw new JSONException("urls and urlExpires must be arrays");
            }
            JSONArray urls = (JSONArray) rawUrls;
            JSONArray expiries = (JSONArray) rawExpiries;
            if (urls.length() == 0 || expiries.length() != urls.length()) {
                throw new JSONException("urls must be non-empty with aligned expiries");
            }
            Object rawFirstUrl = configuration.get("url");
            if (!(rawFirstUrl instanceof String) || ((String) rawFirstUrl).isEmpty()) {
                throw new JSONException("url must be a non-empty string");
            }
            for (int i = 0; i < urls.length(); i++) {
                Object rawUrl = urls.get(i);
                Object rawExpiry = expiries.get(i);
                if (!(rawUrl instanceof String) || ((String) rawUrl).isEmpty()) {
                    throw new JSONException("urls entries must be non-empty strings");
                }
                if (!(rawExpiry instanceof Integer) && !(rawExpiry instanceof Long)) {
                    throw new JSONException("urlExpires entries must be integers");
                }
                if (i == 0 && !rawFirstUrl.equals(rawUrl)) {
                    throw new JSONException("url must equal urls[0]");
                }
                long expiry = normalizeApkExpiry(((Number) rawExpiry).longValue(), nowUnix);
                if (expiry > nowUnix) {
                    normalized.urls.add((String) rawUrl);
                    normalized.expiries.add(Long.valueOf(expiry));
                }
            }
        }
        if (normalized.urls.isEmpty()) {
            throw new JSONException("no valid download URL at Host start time");
        }
        return normalized;
    }

    // Values below the cutoff are relative seconds from now; larger values are absolute timestamps.
    private static long normalizeApkExpiry(long expiry, long nowUnix) {
        // With now = N, an expiry of 3600 becomes N + 3600; the next two checks saturate instead
        // of letting the sum overflow.
        if (expiry >= APK_RELATIVE_EXPIRY_CUTOFF_SECONDS) return expiry;
        if (expiry > 0L && nowUnix > Long.MAX_VALUE - expiry) return Long.MAX_VALUE;
        if (expiry < 0L && nowUnix < Long.MIN_VALUE - expiry) return Long.MIN_VALUE;
        return nowUnix + expiry;
    }

    /**
     * Takes fileName, or a name derived from the first URL; with neither, there is nothing to
     * check and it returns true. Separators, NUL, "." and ".." are refused, then the canonical
     * path must be a direct child of the canonical download directory with the same name.
     */
    private boolean hasSafeAdvancedDownloadFileName(JSONObject configuration) {
        try {
            String fileName = configuration.has("fileName")
                    ? (String) configuration.get("fileName") : null;
            if (TextUtils.isEmpty(fileName)) {
                String representativeUrl = null;
                if (configuration.has("urls")) {
                    JSONArray urls = configuration.getJSONArray("urls");
                    if (urls.length() > 0) representativeUrl = urls.getString(0);
                } else if (configuration.has("url")) {
                    representativeUrl = configuration.getString("url");
                }
                if (TextUtils.isEmpty(representativeUrl)) return true;
                fileName = DownloadPaths.fileNameFromUrl(representativeUrl);
            }
            if (fileName.contains("/") || fileName.contains("\\") || fileName.contains("\0")
                    || ".".equals(fileName) || "..".equals(fileName)) {
                return false;
            }
            File root = mDownloadHost.downloadDir.getCanonicalFile();
            File child = new File(root, fileName).getCanonicalFile();
            return root.equals(child.getParentFile()) && fileName.equals(child.getName());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Stores adn_did only when it is non-empty; a parse or storage error leaves the stored id
     * unchanged.
     */
    private void persistAdnDid(String serverDid) {
        try {
            JSONObject root = new JSONObject(serverDid == null ? "{}" : serverDid);
            String value = root.optString("adn_did", "");
            if (!TextUtils.isEmpty(value)) {
                DeviceIdStore.getInstance(mContext).setAdnDid(value);
            }
        } catch (Throwable ignore) {
        }
    }

    // ---- Video teardown ----

    private void destroyVideoHandleAndDetachView(
            int videoHandle, SurfaceRenderer rendererRef) {
        destroyVideoHandleNow(videoHandle);
        if (rendererRef != null) {
            CoreViewRenderer renderer = (CoreViewRenderer) rendererRef;
            int videoView = -1;
            for (int i = 0; i < renderer.videoBindings.size(); i++) {
                ViewBinding vb = renderer.videoBindings.valueAt(i);
                if (vb != null && vb.videoHandle == videoHandle) { videoView = renderer.videoBindings.keyAt(i); break; }
            }
            if (videoView >= 0) renderer.setVideoHost(videoView, false);
        }
    }

    /**
     * The entry is removed under the players lock and released outside it; callbacks are cleared
     * even when no player was stored for the handle.
     */
    private void destroyVideoHandleNow(int videoHandle) {
        MediaSurface info;
        synchronized (mVideoPlayer.players) {
            info = (MediaSurface) mVideoPlayer.players.get(videoHandle);
            if (info != null) {
                mVideoPlayer.players.remove(videoHandle);
            }
        }
        if (info != null) {
            mVideoPlayer.release(info);
            MediaPlayerPool.getInstance().getStats().toString();
        }
        mCallbackRegistry.clear(videoHandle);
    }

    /**
     * Destroys the player only while the owner entry still names this renderer, inline on the main
     * thread or posted to it.
     */
    private void destroyVideoForRenderer(
            int videoHandle, SurfaceRenderer rendererRef) {
        Runnable destroyVideo = () -> {
            if (removeVideoOwnerIfMatchesRenderer(videoHandle, rendererRef)) {
                destroyVideoHandleNow(videoHandle);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            destroyVideo.run();
        } else {
            mMainHandler.post(destroyVideo);
        }
    }

    // ---- Main-thread helper ----

    // Runs the callable on the main thread and waits for its result; returns null on failure or interrupt.
    private <T> T runOnMainSync(Callable<T> callable) {
        // On the main thread the callable runs inline, since posting and waiting there would block
        // the looper the task needs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                return callable.call();
            } catch (Exception e) {
                return null;
            }
        }
        // done doubles as the monitor; the loop re-checks the flag after each wake, and an
        // interrupt stops the wait, returning whatever result holds, possibly null.
        Object[] result = new Object[1];
        boolean[] done = {false};
        mMainHandler.post(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception ignored) {
            }
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return (T) result[0];
    }

    /**
     * JSON null values are skipped, Floats become Doubles, nested arrays and objects become JSON
     * strings, and empty or invalid input gives an empty map.
     */
    private static Map<String, Object> parseTrackPayload(String configJson) {
        if (configJson == null || configJson.isEmpty()) return new HashMap<>();
        try {
            JSONObject payload = new JSONObject(configJson);
            Map<String, Object> values = new HashMap<>(payload.length());
            Iterator<String> keys = payload.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = payload.opt(key);
                if (value == null || value == JSONObject.NULL) continue;
                if (value instanceof Float) {
                    values.put(key, ((Float) value).doubleValue());
                } else if (value instanceof JSONArray || value instanceof JSONObject) {
                    values.put(key, value.toString());
                } else {
                    values.put(key, value);
                }
            }
            return values;
        } catch (Throwable t) {
            t.getMessage();
        }
        return new HashMap<>();
    }
}
