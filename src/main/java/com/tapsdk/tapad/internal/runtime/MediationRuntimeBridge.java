/*
 * Bridges the host SDK to a core runtime that makes mediation control decisions. startRuntime
 * checks its input, installs the privacy controller, turns device, permission and adapter facts
 * into JSON, registers a request token and then loads the core module. Each pending request lives
 * in pendingRequests under a positive int token, with a watchdog timer on watchdogExecutor that
 * fails it once its timeout passes. Results return through handleRuntimeCallback, which removes
 * the pending entry, cancels its watchdog, applies effects and makes at most one delivery to the
 * request's callback. Events and facts go to the runtime's worker thread, or run inline when the
 * caller is already on it.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.adapter.CustomControllerAdapter;
import com.tapsdk.tapad.group.config.AdapterOptions;
import com.tapsdk.tapad.group.config.AdapterRegistry;
import com.tapsdk.tapad.group.config.ConfigRequestCallback;
import com.tapsdk.tapad.group.config.ClassLoaderSource;
import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.CoreModuleLoadTask;
import com.tapsdk.tapad.internal.oaid.OaidManager;
import com.tapsdk.tapad.internal.observability.SdkDiagnostics;
import com.tapsdk.tapad.internal.utils.DeviceIdStore;
import com.tapsdk.tapad.internal.utils.DeviceIdentity;
import com.tapsdk.tapad.internal.utils.BrowserInfo;
import com.tapsdk.tapad.internal.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodeUtils;
import unnamed.DispatchRunnable3;
import unnamed.DispatchRunnable6;
import unnamed.HostNotifyTask;

public abstract class MediationRuntimeBridge {
    /**
     * Default of 45 s until startRuntime overwrites it with configTimeoutMs plus 10 000 ms, e.g.
     * 5000 becomes 15000; volatile so other threads read the latest value.
     */
    public static volatile long runtimeTimeoutMs = 45000L;

    /**
     * Starts at 1 because handleRuntimeCallback treats a token of zero or below as having no
     * match.
     */
    public static final AtomicInteger requestTokenSequence = new AtomicInteger(1);

    /**
     * Maps an Integer token to its ModuleState. Whichever path removes an entry first (result,
     * failure or timeout) owns completion, so a request is finished only once.
     */
    public static final ConcurrentHashMap pendingRequests = new ConcurrentHashMap<>();

    /**
     * A single thread runs every watchdog timer, so timeouts fire one after another, never
     * concurrently.
     */
    public static final ScheduledThreadPoolExecutor watchdogExecutor = new ScheduledThreadPoolExecutor(1, MediationRuntimeBridge::newWatchdogThread);

    public static final CoreCallbackReceiver mediationCallback = MediationRuntimeBridge::handleRuntimeCallback;

    static {
        // Cancelled watchdogs leave the queue at once instead of waiting there until their delay
        // expires.
        watchdogExecutor.setRemoveOnCancelPolicy(true);
    }

    public static Thread newWatchdogThread(Runnable work) {
        return CodeUtils.newDaemonThread(work, "TapAd-MediationControlWatchdog", true);
    }

    /**
     * An empty id is ignored. The task runs inline when already on the worker thread; if the post
     * is refused, the request is failed through RuntimeBridge.failRequest so its caller is not
     * left waiting.
     */
    public static void dispatchTask(String taskId) {
        if (taskId.isEmpty()) {
            return;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        DispatchRunnable3 executeTask = new DispatchRunnable3(taskId, 3);
        if (runtime.isOnWorkerThread()) {
            executeTask.run();
            return;
        }
        if (!runtime.postToWorker(executeTask)) {
            RuntimeBridge.failRequest(taskId);
        }
    }

    public static void dispatchEvent(int event, JSONObject data) {
        if (data == null) {
            return;
        }

        JSONObject requestData;
        try {
            // Copies the payload through its JSON text, so later changes by the caller cannot
            // reach the queued event; if serialising fails, the event is dropped silently.
            requestData = new JSONObject(data.toString());
        } catch (Throwable buildFail) {
            return;
        }

        DirichletRuntime runtime = DirichletRuntime.getInstance();
        DispatchRunnable6 handleEvent = new DispatchRunnable6(
                event,
                requestData,
                20
        );
        if (runtime.isOnWorkerThread()) {
            handleEvent.run();
            return;
        }

        // The result of the post is ignored here, unlike in dispatchTask, so a refused event is
        // simply lost.
        runtime.postToWorker(handleEvent);
    }

    /**
     * Every early failure reports through receiver.dispatcher.failInit: -9661 for bad input or
     * facts, -9662 when the runtime is unavailable. Later failures reach the receiver as a
     * MediationResultCallback through scheduleRequest.
     */
    public static void startRuntime(
            Context context,
            long mediationId,
            DirichletAdConfig options,
            ConfigRequestCallback receiver
    ) {
        if (context == null || mediationId <= 0 || options == null) {
            receiver.dispatcher.failInit(receiver.requestId, receiver.receiver, -9661, "invalid_input");
            return;
        }
        // Overwritten on every start, so the latest configuration sets the shared value.
        runtimeTimeoutMs = (long) options.configTimeoutMs + 10_000L;

        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            // Falls back to the given context when it has no application context.
            applicationContext = context;
        }

        final JSONObject modeConfig;
        final String contextJson;
        try {
            // State is reset and the new controller is installed before any facts are gathered, so
            // the fact builders below see the current privacy settings.
            RuntimeState.reset(null, true);
            DirichletAdCustomController policy = options.mCustomController;
            if (policy == null) {
                throw new IllegalArgumentException("missing privacy controller");
            }
            CustomControllerAdapter adapterController = new CustomControllerAdapter(policy);
            if (RuntimeState.privacyController != adapterController) {
                RuntimeState.generation.incrementAndGet();
            }
            RuntimeState.privacyController = adapterController;
            for (Runnable listener : RuntimeState.listeners) {
                // A failing listener is ignored so that it cannot abort startup or stop the
                // listeners after it.
                try {
                    listener.run();
                } catch (Throwable ignored) {
                }
            }
            modeConfig = buildConfigPayload(applicationContext, options.mMediaId);
            contextJson = buildProtocolContext(applicationContext, options);
            // An empty context string counts as a fact failure and ends in failInit with
            // "platform_facts".
            if (contextJson.isEmpty()) {
                throw new IllegalStateException("missing protocol context");
            }
        } catch (Throwable invalidMediaConfig) {
            receiver.dispatcher.failInit(receiver.requestId, receiver.receiver, -9661, "platform_facts");
            return;
        }

        // nanoTime measures how long the availability probe takes; the elapsed milliseconds go
        // into the ready or failure diagnostic.
        long runtimeProbeStartNanos = System.nanoTime();
        SdkDiagnostics.emit(SdkDiagnostics.Event.RUNTIME_START,
                mediationId,
                0,
                0L,
                0L,
                0);

        if (!CoreRuntimeChecker.getInstance().isAvailable(applicationContext)) {
            SdkDiagnostics.emit(SdkDiagnostics.Event.RUNTIME_FAILURE,
                    mediationId,
                    0,
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - runtimeProbeStartNanos),
                    0L,
                    -9662);
            receiver.dispatcher.failInit(receiver.requestId, receiver.receiver, -9662, "runtime_unavailable");
            return;
        }

        SdkDiagnostics.emit(
                SdkDiagnostics.Event.RUNTIME_READY,
                mediationId,
                0,
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - runtimeProbeStartNanos),
                0L,
                0);
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // The loop repeats only when the token sequence has wrapped past Integer.MAX_VALUE.
        while (true) {
            int requestToken = requestTokenSequence.getAndIncrement();
            // Tokens must be positive; restart the sequence once it has overflowed.
            if (requestToken <= 0) {
                // After the last positive token 2147483647, getAndIncrement returns -2147483648
                // and leaves -2147483647, which equals requestToken + 1. The compareAndSet then
                // resets the sequence to 1, but only if no other thread has moved it since, and
                // the next pass takes 1.
                requestTokenSequence.compareAndSet(requestToken + 1, 1);
                continue;
            }
            if (!scheduleRequest(requestToken, 1, receiver)) {
                // On false, scheduleRequest has already removed the entry and sent onError with
                // -9664.
                return;
            }
            // Both callback names are registered before the core module is loaded, so results sent
            // during loading find a receiver.
            runtime.registerCallback("onMediationRuntimeResult", mediationCallback);
            runtime.registerCallback("onMediationReport", mediationCallback);
            CoreInitializeCallback init = new CoreInitializeCallback(
                    requestToken,
                    runtime,
                    mediationId,
                    options,
                    contextJson,
                    modeConfig
            );
            runtime.runSafely(new CoreModuleLoadTask(init));
            return;
        }
    }

    public static void reportControlEvent(int eventType, JSONObject request) {
        // By operator precedence this reads: request is null, or the type is none of 5, 6, 9 and
        // 10, or no app context is held. Any of these drops the event.
        if (request == null || eventType != 5
                && eventType != 6
                && eventType != 9
                && eventType != 10
                || AppContextHolder.INSTANCE == null) {
            return;
        }
        try {
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            WasmModule module = runtime.getCachedModule("core");
            // Nothing is sent unless the core module is already cached and exports the report
            // function; the call runs synchronously, and any error is swallowed.
            if (module != null && module.hasFunction("mediation_control_report_v1")) {
                runtime.registerCallback("onMediationReport", mediationCallback);
                module.postCallIntSync("mediation_control_report_v1", Integer.valueOf(eventType), request.toString());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only the four mapped networks produce keys, e.g. AD_GDT gives gdt_sdk_version and
     * gdt_sdk_adapter_version; a missing AdapterOptions gives empty strings. Keys must be
     * AdNetworkType or the cast throws.
     */
    public static JSONObject buildNetworkVersions(Map capabilities) throws JSONException {
        JSONObject versions = new JSONObject();
        for (Object item : capabilities.keySet()) {
            AdNetworkType source = (AdNetworkType) item;
            String prefix = null;
            switch (source) {
                case AD_TT:
                    prefix = "csj";
                    break;
                case AD_GDT:
                    prefix = "gdt";
                    break;
                case AD_IQY:
                    prefix = "iqy";
                    break;
                case AD_BD:
                    prefix = "bd";
                    break;
                default:
                    break;
            }
            if (prefix == null) {
                continue;
            }
            AdapterOptions state = (AdapterOptions) capabilities.get(source);
            versions.put(prefix + "_sdk_version", state == null ? "" : state.sdkVersionName);
            state = (AdapterOptions) capabilities.get(source);
            versions.put(prefix + "_sdk_adapter_version", state == null ? "" : state.adapterVersionName);
        }
        return versions;
    }

    public static void handleRuntimeCallback(String method, String data) {
        if ("onMediationReport".equals(method)) {
            try {
                // A null payload parses as "" and throws, which is swallowed. Reports whose
                // schema_version is not 1, whose owner is not shared_rust or whose kind is not
                // report_effects are ignored.
                JSONObject envelope = new JSONObject(data == null ? "" : data);
                if (envelope.optInt("schema_version", 0) != 1
                        || !"shared_rust".equals(envelope.optString("owner"))
                        || !"report_effects".equals(envelope.optString("kind"))) {
                    return;
                }
                CoreEffects.apply(AppContextHolder.INSTANCE, envelope.optJSONObject("effects"));
            } catch (Throwable ignored) {
            }
            return;
        }
        if (!"onMediationRuntimeResult".equals(method)) {
            return;
        }
        JSONObject result = null;
        int requestToken = 0;
        try {
            result = new JSONObject(data == null ? "" : data);
            // getInt throws when request_token is missing or not numeric, which sends control to
            // the invalid-envelope branch with token 0.
            requestToken = result.getInt("request_token");
            if (requestToken <= 0
                    || result.getInt("schema_version") != 1
                    || !"shared_rust".equals(result.getString("owner"))) {
                throw new IllegalArgumentException("unsupported control command");
            }
        } catch (Throwable invalidEnvelope) {
            // Recovers the token when it could be read, so a bad envelope fails only its own
            // request.
            if (requestToken <= 0 && result != null) {
                requestToken = result.optInt("request_token", 0);
            }
            if (requestToken > 0) {
                failRequest(requestToken, -9665, "invalid_control_command", invalidEnvelope);
            } else {
                // Without a usable token the reply cannot be matched, so every pending request
                // fails with -9665. The key set is copied first because entries are removed during
                // the loop; unlike failRequest, no diagnostics are emitted here.
                for (Object key : new ArrayList<>(pendingRequests.keySet())) {
                    ModuleState state = (ModuleState) pendingRequests.remove((Integer) key);
                    if (state != null && state.watchdog != null) {
                        state.watchdog.cancel(false);
                    }
                    try {
                        if (state != null && state.callback != null) {
                            state.callback.onError(-9665, "invalid_control_command");
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
            return;
        }
        // Removing first settles the race with the watchdog: if the timeout already removed the
        // entry, this reply is handled as late.
        ModuleState state = (ModuleState) pendingRequests.remove(requestToken);
        if (state != null && state.watchdog != null) {
            state.watchdog.cancel(false);
        }
        // A result whose request has already timed out or failed is only recorded and dropped.
        if (state == null) {
            SdkDiagnostics.emit(
                    SdkDiagnostics.Event.CONFIG_LATE_RESULT, requestToken, 0, 0L, 0L, 0);
            return;
        }
        MediationResultCallback callback = state.callback;
        // Marks delivery before the callback runs, so an exception thrown by onResult or onFailure
        // never leads to a second call through onError.
        boolean delivered = false;

        try {
            // Effects are applied before the outcome is checked, so they take hold even when the
            // outcome is a failure.
            CoreEffects.apply(AppContextHolder.INSTANCE, result.optJSONObject("effects"));
            // Any outcome other than "ready" goes to onFailure, with code -9665 and reason
            // "core_failure" when the reply lacks them.
            if (!"ready".equals(result.optString("outcome"))) {
                emitDiagnostics(SdkDiagnostics.Event.CONFIG_FAILURE, requestToken, state,
                        result.optInt("code", -9665));
                delivered = true;
                callback.onFailure(result.optInt("code", -9665),
                        result.optString("reason", "core_failure"), result);
                return;
            }
            // Requests of kind 1 need an adapter_commands array. Any other kind needs a non-empty
            // request_id, a load object and a routes array; a missing field ends in onError with
            // -9665.
            if (state.kind == 1) {
                if (result.optJSONArray("adapter_commands") == null) {
                    throw new IllegalArgumentException("missing adapter commands");
                }
            } else if (result.optString("request_id", "").isEmpty()
                    || result.optJSONObject("load") == null
                    || result.optJSONArray("routes") == null) {
                throw new IllegalArgumentException("missing load commands");
            }
            emitDiagnostics(SdkDiagnostics.Event.CONFIG_SUCCESS, requestToken, state, 0);
            delivered = true;
            callback.onResult(result);
        } catch (Throwable parseFail) {
            if (!delivered) {
                callback.onError(-9665, "invalid_control_command");
            }
        }
    }

    /**
     * Sends the cancel as control event 5 and then fails the request locally. The catch only
     * covers building the JSON, since reportControlEvent swallows its own errors, so failRequest
     * runs on both paths.
     */
    public static void cancelRequest(String requestId) {
        try {
            reportControlEvent(5,
                    new JSONObject().put("request_id", requestId));
        } catch (Throwable ignored) {
            RuntimeBridge.failRequest(requestId);
            return;
        }
        RuntimeBridge.failRequest(requestId);
    }

    /**
     * A load plan the host ran to its end (loaded or no fill) needs no release call: unlike a
     * refused plan (RuntimeBridge.failRequest), the core closes it on the outcome fact that
     * AdGroupSession.finish sends just before, so nothing is left to tell it here.
     */
    public static void completeRequest(String requestId) {
    }

    /**
     * Fact codes of zero or below are dropped. Null fields become an empty object, and the fact is
     * queued as event 6 with a wall-clock timestamp; any build error drops it silently.
     */
    public static void reportFacts(int factCode, Map fields) {
        if (factCode <= 0) {
            return;
        }

        try {
            JSONObject requestData = new JSONObject()
                    .put("fact_code", factCode)
                    .put("event_time_ms", System.currentTimeMillis())
                    .put("fields", new JSONObject(fields == null ? Collections.emptyMap() : fields));
            dispatchEvent(6, requestData);
        } catch (Throwable buildFail) {
        }
    }

    /**
     * Passes through to reportControlEvent unchanged, so the same event-type and context filter
     * applies.
     */
    public static void forwardControlEvent(int eventType, JSONObject request) {
        reportControlEvent(eventType, request);
    }

    /**
     * Without a privacy controller, every permission flag is false and the identifier fields below
     * are left empty.
     */
    public static String buildProtocolContext(Context context, DirichletAdConfig options) throws JSONException {
        DirichletAdCustomController policy = options.mCustomController;
        boolean usePhoneState = policy != null && policy.isCanUsePhoneState();
        boolean useAndroidId = policy != null && policy.isCanUseAndroidId();
        Context applicationContext = context.getApplicationContext();
        JSONObject androidFacts;
        if (applicationContext == null) {
            androidFacts = new JSONObject();
        } else {
            Context factsContext = applicationContext.getApplicationContext();
            if (factsContext == null) {
                androidFacts = new JSONObject();
            } else {
                androidFacts = DeviceInfoUtils.collectDeviceInfo(factsContext);
                DisplayMetrics displayMetrics = factsContext.getResources().getDisplayMetrics();
                // Negative sizes are clamped to 0. A portrait 1080x2400 display is reported as
                // width 2400 and height 1080.
                int width = Math.max(0, displayMetrics.widthPixels);
                int height = Math.max(0, displayMetrics.heightPixels);
                // The longer edge is reported as the screen width.
                int[] screen;
                if (width >= height) {
                    screen = new int[]{width, height};
                } else {
                    screen = new int[]{height, width};
                }
                long[] storage = DeviceInfoUtils.getDiskSizes();
                long[] memory = DeviceInfoUtils.getMemorySizes(factsContext);
                Locale locale = Locale.getDefault();
                // Any failure inside this block leaves androidFacts partly filled instead of
                // failing the whole context.
                try {
                    androidFacts.put("screen_width", screen[0])
                            .put("screen_height", screen[1])
                            .put("device_type", DeviceInfoUtils.isTablet(factsContext) ? 2 : 1)
                            .put("boot_time", androidFacts.optString("boot_mark", ""))
                            .put("system_available_size", storage[0])
                            .put("system_memory_available_size", memory[1]);
                    int connectType = 0;
                    try {
                        // Stays 0 when the network lookup throws.
                        connectType = NetworkUtils.getNetworkType(factsContext, true);
                    } catch (Throwable ignored) {
                    }
                    androidFacts.put("connect_type", connectType)
                            .put("country", DeviceInfoUtils.valueOrDefault(locale.getCountry(), ""))
                            .put("language", DeviceInfoUtils.valueOrDefault(locale.getLanguage(), ""))
                            .put("time_zone", DeviceInfoUtils.valueOrDefault(TimeZone.getDefault().getID(), ""))
                            .put("user_agent", DeviceInfoUtils.valueOrDefault(BrowserInfo.userAgent, ""))
                            .put("initiating_package_name", DeviceInfoUtils.getPackageName(factsContext));
                    String adnDid = "";
                    try {
                        adnDid = DeviceInfoUtils.valueOrDefault(DeviceIdStore.getInstance(factsContext).getAdnDid(), "");
                    } catch (Throwable ignored) {
                    }
                    androidFacts.put("adn_did", adnDid);
                    String installId = "";
                    try {
                        installId = DeviceInfoUtils.valueOrDefault(DeviceIdentity.getInstance(factsContext).getAppInstallId(), "");
                    } catch (Throwable ignored) {
                    }
                    androidFacts.put("app_install_id", installId);
                } catch (Throwable ignored) {
                }
            }
            // Must run before DeviceInfoUtils.getOaid() below, so OAID lookup honours the phone-state
            // permission.
            OaidManager.instance.setOaidEnabled(usePhoneState);
            try {
                String androidId;
                // The Android ID is read only when RuntimeState allows it for this controller's
                // flag; otherwise it is "".
                if (RuntimeState.isAllowed(useAndroidId)) {
                    try {
                        androidId = DeviceInfoUtils.valueOrDefault(DeviceIdStore.getInstance(applicationContext).getAndroidId(), "");
                    } catch (Throwable ignored) {
                        androidId = "";
                    }
                } else {
                    androidId = "";
                }
                // The serial is read only after the phone-state permission check passes. A failure
                // anywhere in this chain leaves the remaining identifier fields unset.
                androidFacts.put("android_id", androidId)
                        .put("serial", !DeviceInfoUtils.hasPhoneStatePermission(applicationContext, usePhoneState)
                                ? "" : DeviceIdStore.getInstance(applicationContext).getSerial())
                        .put("oaid", DeviceInfoUtils.getOaid())
                        .put("oaid_manufacturer", DeviceInfoUtils.getOaidManufacturer());
            } catch (Throwable ignored) {
            }
        }
        // Permission flags, debug, shake and timeout settings from the options;
        // defer_third_party_initialization is always sent as true.
        JSONObject deviceFacts = new JSONObject()
                .put("is_can_use_phone_state", usePhoneState)
                .put("is_can_use_wifi_state", policy != null && policy.isCanUseWifiState())
                .put("is_can_use_write_external", policy != null && policy.isCanUseWriteExternal())
                .put("is_can_get_install_list", policy != null && policy.alist())
                .put("is_debug", options.mIsDebug)
                .put("defer_third_party_initialization", true)
                .put("force_eager_third_party_initialization",
                        options.forceEagerThirdPartyInitialization)
                .put("is_can_use_android_id", useAndroidId)
                .put("is_can_use_location", policy != null && policy.isCanUseLocation())
                .put("enable_shake", options.shakeEnabled)
                .put("timeouts", new JSONObject()
                        .put("config_ms", options.configTimeoutMs)
                        .put("bidding_ms", options.biddingTimeoutMs)
                        .put("waterfall_ms", options.waterfallTimeoutMs)
                        .put("ad_network_ms", options.adNetworkTimeoutMs));

        return new JSONObject()
                .put("game_channel", options.gameChannel == null ? "" : options.gameChannel)
                .put("media_global_settings", MediaGlobalSettings.globalSettings())
                .put("sdk_platform_facts", deviceFacts.put("base_data", options.data == null ? "" : options.data))
                .put("android_facts", androidFacts)
                .put("response_facts", new JSONObject()
                        .put("adn_did", androidFacts.optString("adn_did", ""))
                        .put("event_time_ms", System.currentTimeMillis()))
                .toString();
    }

    /**
     * Detects each registered network through AdapterRegistry's class loader; the third detect
     * argument is false only for AD_TAP. sdk_info holds a fixed version code and name plus the
     * same per-network version keys that buildNetworkVersions produces.
     */
    public static JSONObject buildConfigPayload(Context context, long selfMediaId) throws JSONException {
        AdNetworkType[] networkTypes = AdapterRegistry.networkTypes;
        ClassLoaderSource probe = new ClassLoaderSource(AdapterRegistry.class.getClassLoader());
        EnumMap map = new EnumMap<>(AdNetworkType.class);
        for (AdNetworkType type : AdapterRegistry.networkTypes) {
            map.put(type, AdapterRegistry.detect(type, probe, type != AdNetworkType.AD_TAP));
        }
        // Read-only view, so the capability map cannot be changed after detection.
        Map capabilities = Collections.unmodifiableMap(map);
        JSONObject sdk = new JSONObject()
                .put("sdk_version_code", 50304005)
                .put("sdk_version_name", "5.3.4.5");
        AdNetworkType[] networks = new AdNetworkType[]{
                AdNetworkType.AD_TT,
                AdNetworkType.AD_GDT,
                AdNetworkType.AD_IQY,
                AdNetworkType.AD_BD
        };
        String[] prefixes = new String[]{"csj", "gdt", "iqy", "bd"};
        for (int i = 0; i < networks.length; i++) {
            AdNetworkType network = networks[i];
            String key = prefixes[i];
            AdapterOptions state = (AdapterOptions) capabilities.get(network);
            sdk.put(key + "_sdk_version", state == null ? "" : state.sdkVersionName);
            state = (AdapterOptions) capabilities.get(network);
            sdk.put(key + "_sdk_adapter_version", state == null ? "" : state.adapterVersionName);
        }
        return new JSONObject()
                .put("sdk_info", sdk)
                .put("ad_network_capabilities", buildNetworkCapabilities(capabilities))
                .put("preload_space_ids", readPreloadSpaceIds(context, selfMediaId));
    }

    /**
     * Sorts the states with NetworkComparator and skips entries whose network type is null or
     * AD_UNKOWN. A network is available only when adapter, SDK, version support and feature flag
     * all hold, and its unavailable_reason is "" exactly in that case.
     */
    public static JSONObject buildNetworkCapabilities(Map capabilities) throws JSONException {
        ArrayList states = new ArrayList<>(capabilities.values());
        Collections.sort(states, new NetworkComparator());
        JSONArray networks = new JSONArray();
        for (Object item : states) {
            AdapterOptions state = (AdapterOptions) item;
            if (state.networkType == null || state.networkType == AdNetworkType.AD_UNKOWN) {
                continue;
            }
            networks.put(new JSONObject()
                    .put("network_type", state.networkType.getValue())
                    .put("adapter_present", state.adapterFound)
                    .put("sdk_present", state.sdkFound)
                    .put("adapter_version", state.adapterVersionName)
                    .put("sdk_version", state.sdkVersionName)
                    .put("available", state.adapterFound && state.sdkFound && state.versionSupported && state.featureEnabled)
                    .put("unavailable_reason", state.adapterFound && state.sdkFound && state.versionSupported && state.featureEnabled
                            ? "" : state.unavailableReason));
        }
        return new JSONObject().put("schema_version", 1).put("networks", networks);
    }

    /**
     * Returns an empty array for a non-positive media id or when the asset is missing, unreadable,
     * over 256 KiB or not valid JSON.
     */
    private static JSONArray readPreloadSpaceIds(Context context, long mediaId) {
        if (mediaId <= 0L) {
            return new JSONArray();
        }
        try (InputStream input = context.getAssets()
                .open("dirichlet_ad_sdk_config.json");
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            int size = 0;
            while ((read = input.read(buffer)) != -1) {
                // The size is checked before each chunk is written, so a chunk that pushes the
                // total to 262145 bytes or more aborts the read.
                if ((size += read) > 256 * 1024) {
                    return new JSONArray();
                }
                output.write(buffer, 0, read);
            }
            return parsePreloadSpaceIds(mediaId, new String(output.toByteArray(),
                    StandardCharsets.UTF_8));
        } catch (Throwable ignored) {
            return new JSONArray();
        }
    }

    public static JSONArray parsePreloadSpaceIds(long mediaId, String content)
            throws JSONException {
        JSONArray output = new JSONArray();
        // Empty content or a non-positive media id gives an empty result.
        if (content.isEmpty() || mediaId <= 0) return output;
        JSONArray rows = new JSONObject(content).optJSONArray("media_config");
        if (rows == null) return output;
        String expected = String.valueOf(mediaId);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            // media_id is compared as text, so both 123 and "123" match 123. Only the first
            // matching row is used.
            if (row == null || !expected.equals(String.valueOf(row.opt("media_id")))) {
                continue;
            }
            JSONArray ids = row.optJSONArray("space_id_list");
            // A matching row without a space_id_list ends the search with an empty result; later
            // rows are not checked.
            if (ids == null) return output;
            LinkedHashSet<Long> parsed = new LinkedHashSet<>();
            // Keeps the first 1024 distinct positive ids in order and skips null, non-numeric and
            // non-positive items, e.g. ["5","5",0,"x",7] gives [5,7].
            for (int j = 0; j < ids.length() && parsed.size() < 1024; j++) {
                Object item = ids.opt(j);
                if (item == null || item == JSONObject.NULL) continue;
                try {
                    long value = Long.parseLong(String.valueOf(item));
                    if (value > 0) parsed.add(value);
                } catch (NumberFormatException ignored) {
                }
            }
            for (Long id : parsed) output.put(id);
            return output;
        }
        return output;
    }

    /**
     * The entry is stored before the watchdog is scheduled, so a timeout that fires at once still
     * finds it; returns false only when scheduling fails, after the request has been failed with
     * -9664.
     */
    public static boolean scheduleRequest(
            int requestToken,
            int eventType,
            MediationResultCallback receiver
    ) {
        ModuleState state = new ModuleState(eventType, receiver);
        pendingRequests.put(requestToken, state);
        emitDiagnostics(SdkDiagnostics.Event.CONFIG_START,
                requestToken,
                state,
                0);
        try {
            ScheduledFuture<?> timeout = watchdogExecutor.schedule(
                    new HostNotifyTask(requestToken, 24),
                    state.timeoutMs,
                    TimeUnit.MILLISECONDS
            );
            state.watchdog = timeout;
            // If a result or failure removed the entry before the watchdog was stored on it,
            // nothing else would cancel this timer, so it is cancelled here.
            if (pendingRequests.get(requestToken) != state) {
                timeout.cancel(false);
            }
            return true;
        } catch (Throwable error) {
            failRequest(requestToken,
                    -9664,
                    "control_watchdog_unavailable",
                    error);
            return false;
        }
    }

    public static void onRequestTimeout(int token) {
        // Fails the request with -9662; failRequest records this reason as CONFIG_TIMEOUT instead
        // of CONFIG_FAILURE.
        failRequest(token, -9662, "core_callback_timeout", null);
    }

    /**
     * Does nothing for a token that was already removed, so a late timeout after a delivered
     * result sends no second notification.
     */
    public static void failRequest(int token, int code, String reason, Throwable ignored) {
        ModuleState request = (ModuleState) pendingRequests.remove(token);
        if (request != null && request.watchdog != null) {
            request.watchdog.cancel(false);
        }
        if (request != null) {
            emitDiagnostics("core_callback_timeout".equals(reason)
                    ? SdkDiagnostics.Event.CONFIG_TIMEOUT
                    : SdkDiagnostics.Event.CONFIG_FAILURE, token, request, code);
        }
        MediationResultCallback receiver = request == null ? null : request.callback;
        if (receiver != null) {
            receiver.onError(code, reason);
        }
    }

    public static void emitDiagnostics(
            SdkDiagnostics.Event event,
            int correlationId,
            ModuleState request,
            int code) {
        SdkDiagnostics.emit(event,
                correlationId,
                0,
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime()) - request.startMs,
                request.timeoutMs,
                code);
    }

}
