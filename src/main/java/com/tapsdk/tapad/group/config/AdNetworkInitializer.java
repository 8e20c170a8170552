/*
 * Drives ad-network SDK initialization. initialize bumps a request counter, resets the shared
 * state and both adapter coordinators, and starts the mediation runtime. Later work flows from
 * startAdapterInit to prepareAdapters on an executor, which probes which adapters are present. It
 * then moves to finishAdapterPreparation on the runtime worker, which registers capabilities,
 * resolves the effective config, builds entries and hands them to the host-1 coordinator via
 * commitAdapters or straight to the host-2 coordinator. Each asynchronous step rechecks its
 * request id against mRequestIdGenerator and mInitRequestId, so work from a superseded initialize
 * call is dropped. Host-1 results reach the caller's listener through notifyInitResult, while
 * host-2 results only become diagnostics.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.InitSession;
import com.tapsdk.tapad.group.adapter.AdapterCommon;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.CustomControllerAdapter;
import com.tapsdk.tapad.group.adapter.CustomControllerBridge;
import com.tapsdk.tapad.internal.observability.SdkDiagnostics;
import com.tapsdk.tapad.internal.observability.TelemetryReporter;
import com.tapsdk.tapad.internal.platform.PlatformFacade;
import com.tapsdk.tapad.internal.runtime.ApiResult;
import com.tapsdk.tapad.internal.runtime.MediaGlobalSettings;
import com.tapsdk.tapad.internal.runtime.CoreEffects;
import com.tapsdk.tapad.internal.runtime.DeviceInfoUtils;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;
import com.tapsdk.tapad.internal.storage.CacheStorage;
import com.tapsdk.tapad.internal.telemetry.NetworkStateMonitor;
import com.tapsdk.tapad.internal.telemetry.TelemetryQueue;
import com.tapsdk.tapad.internal.utils.BrowserInfo;
import com.tapsdk.tapad.internal.utils.DeviceIdentity;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;
import com.tapsdk.tapad.log.TapADLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdNetworkInitializer {
    /**
     * Coordinator for the direct path, created lazily by getHost1Registry; it reports results
     * through notifyInitResult. Read without locking, hence volatile.
     */
    public volatile AdapterInitCoordinator mHost1Registry;
    /**
     * Coordinator for claimed, non-direct adapter commands; it reports only failures, through
     * reportInitFailure.
     */
    public volatile AdapterInitCoordinator mHost2Registry;
    /**
     * Config of the committed direct request: set in commitAdapters, cleared by initialize and
     * failInit, and required non-null by restoreClaimedInit.
     */
    public volatile DirichletAdConfig mConfig;
    /**
     * Id of the request whose direct adapter list was committed, with 0 meaning none.
     * isActiveRequest needs it to equal the id, so a failed result, which zeroes it, deactivates
     * the request.
     */
    public volatile long mInitRequestId;
    /**
     * Listener for the committed request; notifyInitResult takes and clears it so it fires at most
     * once.
     */
    public volatile DirichletSdk.InitListener mInitListener;
    /**
     * Monotonic request counter. Its current value is the only id isLatestRequest accepts, so each
     * initialize call invalidates every earlier id.
     */
    public final AtomicLong mRequestIdGenerator = new AtomicLong();

    /**
     * Synchronized like commitAdapters, notifyInitResult and failInit, so resetting the request
     * state cannot interleave with a commit or a listener callback.
     */
    public final synchronized void initialize(InitSession initSession, Context context, DirichletAdConfig adConfig) {
        if (adConfig.mIsDebug) {
            TapADLogger.setIsDebug(true);
        }
        CacheStorage.init(context);
        BrowserInfo.init(context);
        initTelemetry(context, adConfig);
        attachPlatformDependencies(context);
        // Incrementing invalidates the previous id at once. E.g. if request 3 is still preparing
        // when initialize runs, the counter becomes 4 and request 3's finishAdapterPreparation
        // returns early.
        long requestId = mRequestIdGenerator.incrementAndGet();
        mInitRequestId = 0L;
        mInitListener = null;
        this.mConfig = null;
        // getHost1Registry and getHost2Registry create the coordinators on first use, so both
        // exist after the first initialize.
        getHost1Registry(context).scheduleReset();
        getHost2Registry(context).scheduleReset();
        // The runtime is started only after the state reset, with a callback that carries this
        // request's id, context, config and session.
        MediationRuntimeBridge.startRuntime(context, requestId, adConfig,
                new ConfigRequestCallback(this, requestId, context, adConfig, initSession));
    }

    private void initTelemetry(Context context, DirichletAdConfig adConfig) {
        long mediaId = adConfig.mMediaId;
        // Skips when a client already exists; a null context leaves telemetry unset.
        if (TelemetryReporter.client != null || context == null) {
            return;
        }
        // Only one caller builds the shared telemetry core at a time.
        AtomicBoolean initializing = TelemetryReporter.initialized;
        // A caller that loses the compare-and-set returns at once rather than waiting, so it
        // continues without building telemetry.
        if (!initializing.compareAndSet(false, true)) {
            return;
        }
        try {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                Context telemetryContext = appContext.getApplicationContext();
                TelemetryQueue core;
                if (telemetryContext != null) {
                    NetworkStateMonitor.INSTANCE.init(telemetryContext);
                    String deviceId = DeviceIdentity.getInstance(telemetryContext).getId();
                    HashMap params = DeviceInfoUtils.getBaseParams(telemetryContext);
                    core = new TelemetryQueue(telemetryContext, "dirichlet_adn", deviceId, params, false);
                    // A queue that reports itself disabled is discarded and treated as
                    // unavailable.
                    if (!core.enabled) {
                        core = null;
                    }
                } else {
                    core = null;
                }
                if (core == null) {
                    // Thrown only to reach the catch below, which leaves the client null. Media id
                    // and client are assigned only once a usable core exists.
                    throw new IllegalStateException("Rust telemetry core is unavailable");
                }
                TelemetryReporter.mediaId = mediaId;
                TelemetryReporter.client = core;
            }
        } catch (Throwable ignored) {
            TelemetryReporter.client = null;
        } finally {
            // Clearing the flag in finally lets a later initialize try again while the client is
            // still null.
            initializing.set(false);
        }
    }

    private void attachPlatformDependencies(Context context) {
        PlatformFacade.INSTANCE.attach(context);
        // Registers CoreEffects under a fixed callback name on the runtime singleton; this runs on
        // every initialize.
        DirichletRuntime.getInstance().registerCallback("onCoreMediationPlatformEffects", CoreEffects.INSTANCE);
    }

    public final void dispatchEvent(String eventName, String data) {
        // Forwards only when MediaGlobalSettings.put returns true. logToHosts then runs on the
        // runtime worker thread, inline when already there and posted otherwise.
        if (!MediaGlobalSettings.put(eventName, data)) return;
        DirichletRuntime runtime = DirichletRuntime.getInstance();

        Runnable task = () -> logToHosts(eventName, data);
        if (runtime.isOnWorkerThread()) {
            task.run();
        } else {
            runtime.postToWorker(task);
        }
    }

    public final void logToHosts(String eventName, String data) {
        // Both coordinators get the same effective config payload. A coordinator that was never
        // created is skipped rather than built, and nothing is sent when loading the config fails.
        ApiResult done = RuntimeBridge.loadEffectiveConfig();
        if (done.isSuccess()) {
            AdapterInitCoordinator registry = this.mHost1Registry;
            if (registry != null) {
                registry.postEvent(done.data, eventName, data);
            }
            AdapterInitCoordinator registry2 = this.mHost2Registry;
            if (registry2 != null) {
                registry2.postEvent(done.data, eventName, data);
            }
        }
    }

    /**
     * Turns the runtime's parsed init response into one AdapterEntry per network. Any bad command
     * throws and aborts the whole list; finishAdapterPreparation maps the exception to code -9606.
     */
    public static ArrayList<AdapterEntry> parseAdapterCommands(
            JSONObject parsed,
            DirichletAdConfig adConfig,
            JSONObject effective,
            Map<AdNetworkType, AdapterOptions> storeOptions
    ) throws JSONException {
        ArrayList<AdapterEntry> entries = new ArrayList<>();
        // A missing key defaults to true.
        boolean showToast = parsed.optBoolean("show_adn_version_mismatch_toast", true);
        // Direct init prepends the built-in AD_TAP entry, so it precedes all command entries in
        // the returned list; commitAdapters later sorts a copy.
        if (parsed.getBoolean("initialize_direct")) {
            AdNetworkType type = AdNetworkType.AD_TAP;
            DirichletAdCustomController controller;
            // The controller check is repeated per command, so with no direct entry and an empty
            // command list the controller is never required.
            if (adConfig == null || (controller = adConfig.mCustomController) == null) {
                throw new IllegalArgumentException("missing SDK config facts");
            }
            AdapterCommon.validate(effective);
            String effectiveData = effective.getString("effective_data");
            boolean personalized = effective.getBoolean("is_personalized_ad_enabled");
            // For AD_TAP the media id, name and key come from the SDK config, with the fixed
            // channel 999 and fixed values in place of the per-command switches.
            AdapterInitConfig initConfig = new AdapterInitConfig(
                    String.valueOf(adConfig.mMediaId),
                    adConfig.mMediaName,
                    adConfig.mMediaKey,
                    adConfig.mTapClientId,
                    adConfig.gameChannel,
                    effectiveData,
                    999L,
                    controller.isCanUsePhoneState(),
                    controller.isCanUseWifiState(),
                    controller.isCanUseWriteExternal(),
                    controller.alist(),
                    adConfig.mIsDebug,
                    controller.isCanUseAndroidId(),
                    controller.isCanUseLocation(),
                    adConfig.shakeEnabled,
                    true,
                    true,
                    controller.isCanUsePhoneMacAddress(),
                    true,
                    personalized,
                    true,
                    true,
                    0,
                    4,
                    false,
                    true,
                    new CustomControllerBridge(controller),
                    new CustomControllerAdapter(controller)
            );
            // AD_TAP options are probed here rather than taken from storeOptions, because
            // prepareAdapters rejects AD_TAP commands.
            AdapterOptions options = AdapterRegistry.detect(
                    type, new ClassLoaderSource(AdapterRegistry.class.getClassLoader()), false);
            entries.add(createAdapterEntry(type, initConfig, false, showToast, options));
        }
        JSONArray commands = parsed.getJSONArray("adapter_commands");
        for (int i = 0; i < commands.length(); i++) {
            JSONObject command = commands.getJSONObject(i);
            AdNetworkType type = AdNetworkType.getAdNetworkForValue(command.getInt("network_type"));
            // A command's network must have been probed by prepareAdapters. An unknown network,
            // AD_TAP, or a type missing from storeOptions fails the whole parse.
            if (type == AdNetworkType.AD_UNKOWN
                    || type == AdNetworkType.AD_TAP
                    || storeOptions == null
                    || storeOptions.get(type) == null) {
                throw new IllegalArgumentException("unsupported adapter network");
            }
            DirichletAdCustomController controller;
            if (adConfig == null || (controller = adConfig.mCustomController) == null) {
                throw new IllegalArgumentException("missing SDK config facts");
            }
            AdapterCommon.validate(effective);
            String networkMediaId = command.getString("network_media_id");
            String effectiveData = effective.getString("effective_data");
            long channel = command.getLong("channel");
            boolean canRecordAudio = command.getBoolean("is_can_user_record_audio");
            boolean allowShowNotify = command.getBoolean("is_allow_show_notify");
            boolean canUseMacAddress = command.getBoolean("is_can_use_phone_mac_address");
            boolean personalServerAd = command.getBoolean("is_personal_sever_ad");
            boolean adxServerAd = command.getBoolean("is_adx_server_ad");
            boolean canListenInstall = command.getBoolean("is_can_listening_install");
            boolean personalized = effective.getBoolean("is_personalized_ad_enabled");
            int theme = command.getInt("theme");
            int directDownloadNetType = command.getInt("direct_download_net_type");
            boolean supportMultiProcess = command.getBoolean("is_support_multi_process");
            boolean soate = command.getBoolean("is_soate");
            // Third-party entries use the command's network media id and an empty media key. MAC
            // address access needs both the command flag and the controller's permission.
            AdapterInitConfig initConfig = new AdapterInitConfig(
                    networkMediaId,
                    adConfig.mMediaName,
                    "",
                    adConfig.mTapClientId,
                    adConfig.gameChannel,
                    effectiveData,
                    channel,
                    controller.isCanUsePhoneState(),
                    controller.isCanUseWifiState(),
                    controller.isCanUseWriteExternal(),
                    controller.alist(),
                    adConfig.mIsDebug,
                    controller.isCanUseAndroidId(),
                    controller.isCanUseLocation(),
                    adConfig.shakeEnabled,
                    canRecordAudio,
                    allowShowNotify,
                    canUseMacAddress && controller.isCanUsePhoneMacAddress(),
                    personalServerAd,
                    personalized,
                    adxServerAd,
                    canListenInstall,
                    theme,
                    directDownloadNetType,
                    supportMultiProcess,
                    soate,
                    new CustomControllerBridge(controller),
                    new CustomControllerAdapter(controller)
            );
            // sdk_version_no_limited set to true makes createAdapterEntry pass a minimum version
            // of 0.
            entries.add(createAdapterEntry(
                    type,
                    initConfig,
                    command.getBoolean("sdk_version_no_limited"),
                    showToast,
                    storeOptions.get(type)
            ));
        }
        return entries;
    }

    public static AdapterEntry createAdapterEntry(
            AdNetworkType type,
            AdapterInitConfig config,
            boolean ignoreCurrentProcess,
            boolean showInvalidVersionMessage,
            AdapterOptions options
    ) {
        AdapterDescriptor descriptor = AdapterRegistry.getDescriptor(type);
        // An absent descriptor yields an empty init class name rather than an error.
        String initClassName = descriptor == null ? "" : descriptor.initClassName;
        // Options must come from registry detection; otherwise this throws, which the preparation
        // path reports as -9606.
        if (!options.registryDetected)
            throw new IllegalStateException("packaging-only capability requires registry detection");
        // Bits 1 and 32 are always set, 2 marks a found adapter, 4 a found SDK, 8 a found and
        // supported version, and 16 an enabled feature. E.g. adapter and SDK found, version
        // unsupported and feature off gives 35 | 4 = 39.
        int support = (options.adapterFound ? 35 : 33) |
                (options.sdkFound ? 4 : 0) |
                (options.versionFound && options.versionSupported ? 8 : 0) |
                (options.featureEnabled ? 16 : 0);
        // A missing network type is encoded as 0.
        AdapterFlags flags = new AdapterFlags(
                options.networkType == null ? 0 : options.networkType.getValue(),
                support,
                ignoreCurrentProcess ? 0 : options.minVersion,
                options.sdkVersionCode, options.adapterVersionCode, options.sdkVersionName,
                options.adapterVersionName, options.adapterClassName);
        return new AdapterEntry(type, config, initClassName, flags, showInvalidVersionMessage);
    }

    public final void scheduleAdapterInit(Context context, long requestId) {
        // Falls back to the given context when it has no application context. A rejected post is
        // reported as diagnostic -9502, since this path has no listener.
        Context applicationContext = context.getApplicationContext();
        Context appContext = applicationContext == null ? context : applicationContext;
        if (!DirichletRuntime.getInstance().postToWorker(
                () -> restoreClaimedInit(requestId, appContext))) {
            SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_FAILURE, requestId, 0, 0L, 0L, -9502);
        }
    }

    public final void restoreClaimedInit(long requestId, Context context) {
        // Runs on the worker and proceeds only for the active request whose config has already
        // been committed.
        if (!isActiveRequest(requestId)) return;
        DirichletAdConfig adConfig = this.mConfig;
        if (adConfig == null) return;
        ApiResult result;
        try {
            // Operation 121 with origin_id. The reply must echo the same origin_id, carry a
            // Boolean claimed, have initialize_direct explicitly false (a missing key counts as
            // true) and include adapter_commands; otherwise it becomes error -9617.
            result = RuntimeBridge.invoke(RuntimeBridge.getHandle(),
                    new JSONObject().put("origin_id", requestId), 121);
            if (!result.isSuccess()
                    || result.data.optLong("origin_id", 0L) != requestId
                    || !(result.data.opt("claimed") instanceof Boolean)
                    || result.data.optBoolean("initialize_direct", true)
                    || result.data.optJSONArray("adapter_commands") == null) {
                result = new ApiResult(-9617);
            }
        } catch (Throwable ignored) {
            // Thrown errors, including JSON failures, map to the same -9617.
            result = new ApiResult(-9617);
        }
        if (!result.isSuccess()) {
            SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_FAILURE, requestId, 0, 0L, 0L, result.code);
            return;
        }
        // Only a claimed reply starts init, on the non-direct path and with no listener, so its
        // results surface only as diagnostics through the host-2 coordinator.
        if (result.data.optBoolean("claimed", false)) {
            startAdapterInit(context, requestId, adConfig, result.data, null);
        }
    }

    public final void startAdapterInit(
            Context context,
            long requestId,
            DirichletAdConfig adConfig,
            JSONObject parsed,
            DirichletSdk.InitListener initListener) {
        // Here a missing initialize_direct means the non-direct path, the opposite of the default
        // used in restoreClaimedInit.
        boolean directInit = parsed.optBoolean("initialize_direct", false);
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // Class probing runs on the executor. A rejected submit fails with -9505: through failInit
        // for direct init, which has a listener, and as a diagnostic otherwise.
        if (!ExecutorUtils.submit(() -> prepareAdapters(
                requestId, directInit, parsed, initListener, runtime, adConfig, context))) {
            if (directInit) {
                failInit(requestId, initListener, -9505,
                        "adapter initialization preparation failed");
            } else {
                SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_FAILURE, requestId, 0, 0L, 0L, -9505);
            }
        }
    }

    public final void finishAdapterPreparation(
            long requestId,
            boolean directInit,
            Map<AdNetworkType, AdapterOptions> storeOptions,
            DirichletAdConfig adConfig,
            DirichletSdk.InitListener initListener,
            JSONObject parsed,
            Context context) {
        // Runs on the runtime worker after prepareAdapters. Direct init only has to be the latest
        // request, because mInitRequestId is not set until commitAdapters; the non-direct path
        // needs an already committed request.
        if (!(directInit ? isLatestRequest(requestId) : isActiveRequest(requestId))) return;
        try {
            // Registration and config resolution both run before either result is checked, so the
            // second call happens even when the first fails.
            ApiResult registered = RuntimeBridge.registerAdapters(requestId,
                    MediationRuntimeBridge.buildNetworkCapabilities(storeOptions),
                    MediationRuntimeBridge.buildNetworkVersions(storeOptions));
            ApiResult effective;
            // Direct init resolves the config from the caller's data; the non-direct path reuses
            // the stored effective config.
            if (directInit) {
                effective = RuntimeBridge.resolveEffectiveConfig(adConfig.data);
            } else {
                effective = RuntimeBridge.loadEffectiveConfig();
            }
            if (registered.isSuccess() && effective.isSuccess()) {
                ArrayList<AdapterEntry> entries = parseAdapterCommands(parsed, adConfig, effective.data, storeOptions);
                // Checked again under the lock because initialize or failInit, both synchronized
                // on this, may have run while the entries were parsed.
                synchronized (this) {
                    boolean current = directInit ? isLatestRequest(requestId)
                            : isActiveRequest(requestId);
                    if (!current) return;
                    if (directInit) {
                        commitAdapters(requestId, context, adConfig, entries, initListener);
                    } else {
                        getHost2Registry(context).requestAdapters(requestId, entries);
                    }
                    return;
                }
            }
            // A registration failure takes precedence when both fail. E.g. registration code -1
            // and config code -2 report -1.
            int errorCode = !registered.isSuccess() ? registered.code : effective.code;
            if (directInit) {
                failInit(requestId, initListener, errorCode, "adapter initialization preparation failed");
                return;
            }
            SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_FAILURE, requestId, 0, 0L, 0L, errorCode);
        } catch (Throwable ignored) {
            if (directInit) {
                failInit(requestId, initListener, -9606, "adapter initialization preparation failed");
            } else {
                SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_FAILURE, requestId, 0, 0L, 0L, -9606);
            }
        }
    }

    public final void prepareAdapters(
            long requestId,
            boolean directInit,
            JSONObject parsed,
            final DirichletSdk.InitListener initListener,
            DirichletRuntime runtime,
            final DirichletAdConfig adConfig,
            final Context context) {
        // Work for a superseded request stops here without any callback or diagnostic.
        if (!(directInit ? isLatestRequest(requestId) : isActiveRequest(requestId))) return;
        final EnumMap<AdNetworkType, AdapterOptions> storeOptions =
                new EnumMap<>(AdNetworkType.class);
        try {
            JSONArray commands = parsed.getJSONArray("adapter_commands");
            for (int i = 0; i < commands.length(); i++) {
                // Staleness is checked again before each probe, since detection may be slow and a
                // newer initialize can run meanwhile.
                boolean current = directInit ? isLatestRequest(requestId)
                        : isActiveRequest(requestId);
                if (!current) return;
                AdNetworkType type = AdNetworkType.getAdNetworkForValue(
                        commands.getJSONObject(i).getInt("network_type"));
                // AD_TAP is added separately by parseAdapterCommands, so listing it as a command
                // is an error.
                if (type == AdNetworkType.AD_UNKOWN || type == AdNetworkType.AD_TAP) {
                    throw new IllegalArgumentException("invalid third-party network");
                }
                AdapterOptions options = AdapterRegistry.detect(
                        type, new ClassLoaderSource(AdapterRegistry.class.getClassLoader()), false);
                // A repeated network type overwrites its earlier options, leaving one per type,
                // while parseAdapterCommands still builds one entry per command.
                storeOptions.put(type, options);
            }
        } catch (Throwable ignored) {
            if (directInit) {
                failInit(requestId, initListener, -9606,
                        "adapter initialization preparation failed");
            } else {
                SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_FAILURE, requestId, 0, 0L, 0L, -9606);
            }
            return;
        }
        // Hands control back to the worker so that registration and the commit run there; a
        // rejected post is reported as -9502.
        if (!runtime.postToWorker(() -> finishAdapterPreparation(
                requestId, directInit, storeOptions, adConfig,
                initListener, parsed, context))) {
            if (directInit) {
                failInit(requestId, initListener, -9502,
                        "adapter initialization preparation failed");
            } else {
                SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_FAILURE, requestId, 0, 0L, 0L, -9502);
            }
        }
    }

    /**
     * Called from finishAdapterPreparation while that method already holds this lock. It is the
     * only place mInitRequestId is set, which makes the request active and lets later claimed work
     * and host-2 results pass isActiveRequest.
     */
    public final synchronized void commitAdapters(
            long requestId,
            Context context,
            DirichletAdConfig adConfig,
            ArrayList<AdapterEntry> entries,
            DirichletSdk.InitListener initListener) {
        if (!isLatestRequest(requestId)) return;
        this.mConfig = adConfig;
        ArrayList<AdapterEntry> sorted = new ArrayList<>(entries);
        // Sorts a copy so the caller's list keeps its original order.
        Collections.sort(sorted, new InitOrderComparator());
        this.mInitListener = initListener;
        this.mInitRequestId = requestId;
        getHost1Registry(context).requestAdapters(requestId, sorted);
    }

    /**
     * Double-checked creation: the volatile read avoids locking once the coordinator exists, and
     * the second read under the lock stops two threads from building separate coordinators. It is
     * built with the context of whichever call creates it.
     */
    public final AdapterInitCoordinator getHost1Registry(Context context) {
        AdapterInitCoordinator registry = this.mHost1Registry;
        if (registry != null) return registry;
        synchronized (this) {
            registry = this.mHost1Registry;
            if (registry == null) {
                registry = new AdapterInitCoordinator(context, this::notifyInitResult);
                this.mHost1Registry = registry;
            }
        }
        return registry;
    }

    /**
     * Same pattern, but failures route to reportInitFailure, so this coordinator never reaches the
     * listener.
     */
    public final AdapterInitCoordinator getHost2Registry(Context context) {
        AdapterInitCoordinator registry = this.mHost2Registry;
        if (registry != null) return registry;
        synchronized (this) {
            registry = this.mHost2Registry;
            if (registry == null) {
                registry = new AdapterInitCoordinator(context, this::reportInitFailure);
                this.mHost2Registry = registry;
            }
        }
        return registry;
    }

    public final boolean isActiveRequest(long requestId) {
        // Active means latest and committed. E.g. after initialize issues id 5 and commitAdapters
        // stores 5, isActiveRequest(5) is true; a later initialize (id 6) or a failed result
        // (mInitRequestId 0) makes it false. Ids of 0 or below never match.
        return requestId > 0L && this.mInitRequestId == requestId && isLatestRequest(requestId);
    }

    public final boolean isLatestRequest(long requestId) {
        // Ignores commit state, so it is used where mInitRequestId has not been set yet.
        return requestId > 0L && this.mRequestIdGenerator.get() == requestId;
    }

    public final void reportInitFailure(
            long requestId, boolean directInit, int errorCode, String errorMsg) {
        // Only emits a diagnostic, and only for non-direct failures of the active request;
        // errorMsg is not used.
        if (isActiveRequest(requestId) && !directInit) {
            SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_FAILURE, requestId, 0, 0L, 0L, errorCode);
        }
    }

    public final synchronized void notifyInitResult(
            long requestId, boolean success, int errorCode, String errorMsg) {
        // Host-1 result callback. The listener is taken and cleared first, so a second result for
        // the same request does not call it again.
        if (!isActiveRequest(requestId)) return;
        DirichletSdk.InitListener listener = this.mInitListener;
        this.mInitListener = null;
        if (!success) {
            // A failure deactivates the request so that queued claimed or host-2 work for it
            // stops; on success the request stays active.
            this.mInitRequestId = 0L;
        }
        if (listener == null) return;
        if (success) {
            listener.onInitSuccess();
        } else {
            listener.onInitFail(errorCode, errorMsg);
        }
    }

    public final synchronized void failInit(
            long requestId,
            DirichletSdk.InitListener initListener,
            int errorCode,
            String errorMsg) {
        // Accepts the latest request even before commit, since direct preparation can fail before
        // mInitRequestId is set. It clears the committed state and resets only coordinators that
        // already exist.
        if (!isLatestRequest(requestId)) return;
        this.mInitRequestId = 0L;
        this.mInitListener = null;
        this.mConfig = null;
        AdapterInitCoordinator registry = this.mHost1Registry;
        if (registry != null) {
            registry.scheduleReset();
        }
        AdapterInitCoordinator registry2 = this.mHost2Registry;
        if (registry2 != null) {
            registry2.scheduleReset();
        }
        // Notifies the listener passed in, not mInitListener, which was cleared above.
        if (initListener == null) return;
        // An empty message is replaced by a fixed default before the callback.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "共享 Rust mediation control 不可用";
        }
        initListener.onInitFail(errorCode, errorMsg);
    }

}
