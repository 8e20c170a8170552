/*
 * Connects a runtime page view (NshView) to the app's host services. The constructor builds
 * configuration, transport, the identity client, analytics, crash capture, heartbeat and login
 * pieces in a fixed dependency order, and registerNativeHandlers later binds the named lite.*
 * handlers on the view, at most once. Account changes flow through refreshSession, which claims a
 * new generation under stateMonitor and posts a SessionChangeTask to the main thread. The binding
 * fields tie one bound session to later reportEvent and completeBinding calls. shutdown marks the
 * bridge disposed, releases listeners, cancels tracked futures and pending requests, closes each
 * subsystem and shuts the three pools down last.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.util.DisplayMetrics;
import android.util.Log;

import com.melritec.nsh.NshView;
import com.taptap.lite.MainActivity;
import com.taptap.lite.host.AbnormalExitCollector;
import com.taptap.lite.host.AccountBridge;
import com.taptap.lite.host.AliyunOneClickLogin;
import com.taptap.lite.host.AppHost;
import com.taptap.lite.host.CanonicalHostHandler;
import com.taptap.lite.host.CertSessionManager;
import com.taptap.lite.host.CrashHost;
import com.taptap.lite.host.HostDispatcher;
import com.taptap.lite.host.VerificationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construction publishes this bridge as LiteHost.instance and as currentInstance, and shutdown
 * clears each only while it still points at this bridge.
 */
public final class NativeBridge extends com.taptap.lite.host.LiteHost {
    /**
     * Wrapped with Collections.unmodifiableSet, so any attempt to add to or remove from the set
     * throws UnsupportedOperationException.
     */
    public static final Set<String> loginMethods = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("apple", "qq", "oneClick", "authenticate", "bindPhone", "register")));
    public static final Set<String> resultEvents = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("login_result_v2", "register_result_v2")));

    /**
     * Held weakly, so this static field does not keep a bridge reachable. shutdown clears it only
     * when it still refers to the bridge being shut down, which lets a newer bridge's registration
     * survive an older bridge's shutdown.
     */
    public static volatile WeakReference<NativeBridge> currentInstance;

    public final NshView view;
    public final AppUpdateManager activityTracker;
    public final NshConfig bootConfig;
    /**
     * config and bootConfig are the same NshConfig object, assigned once from the asset load in
     * the constructor.
     */
    public final NshConfig config;
    public final HostBridge2 bridgeConfig;
    public final RequestContext requestContext;
    public final IdentityFetcher themisClient;
    public final TlsProtocolUiProvider themisSession;
    public final TypedComponent themisBridge;
    public final VerificationManager preferenceStore;
    public final AppHost transport;
    public final TapDbReporter analyticsBridge;
    /**
     * Volatile, because sendAnalytics, attachCrashHost and buildPrivacyState read it without
     * holding any of the bridge's locks.
     */
    public volatile AnalyticsClient analyticsSink;
    public final Context appContext;
    public final AbnormalExitCollector abnormalExitCollector;
    public final FrameMetricsCollector lifecycleObserver;
    public volatile HeartbeatClient heartbeatScheduler;
    /**
     * The registration returned by AppStateDispatcher.register. shutdown nulls this field first
     * and then closes the handle it read.
     */
    public AppStateRegistration heartbeatHandle;
    public final AnalyticsCommands contextAdapter;
    public final AccountBridge eventBridge;
    public SoundEffectPlayer soundPlayer;
    /**
     * Eight threads with an unbounded queue. executeOnPool and executeWithFallback submit here,
     * and CertSessionManager is handed this pool as well.
     */
    public final ThreadPoolExecutor mainExecutor;
    public final ThreadPoolExecutor analyticsExecutor;
    public final CertSessionManager loginSession;
    public final FpsMonitor crashMonitor;

    /**
     * Handed to LiteVideoPreloader in registerNativeHandlers, so the preloader and the bridge
     * share this monitor.
     */
    public final Object stateLock = new Object();
    public final Object crashLock = new Object();
    public final Object crashHostLock = new Object();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Object requestLock = new Object();
    /**
     * Maps a request's seq to the request. Entries are removed by removePendingRequest, and
     * cancelPendingRequests removes all of them at once.
     */
    public final HashMap<Integer, PendingRequest> pendingRequests = new HashMap<>();
    /**
     * Set once, under stateMonitor, by the first registerNativeHandlers call. Later calls see it
     * and return without binding anything.
     */
    public boolean startRequested;
    public final Object sessionLock = new Object();
    public final Object eventLock = new Object();
    public final Object stateMonitor = new Object();
    public final Object futuresLock = new Object();
    public final HashSet<Future<?>> trackedFutures = new HashSet<>();

    public long lastTimestamp;
    public AccountSession lastSession;
    public SessionCallback sessionSnapshot;
    public SessionCallback prevSnapshot;
    public SessionCallback pendingState;
    public MultiTask pendingTask;
    /**
     * Becomes true only in shutdown, under stateMonitor, and is never reset. Every session,
     * binding and event path checks it before acting.
     */
    public boolean disposed;
    public boolean privacyWithdrawn;
    // Set by a profile refresh that commits while still current (ExitReportBridge).
    public volatile boolean privacyAccepted;
    /**
     * Each refreshSession call increments it. A refresh continues only while generation still
     * equals the value it claimed, so a later refresh makes an earlier one give up.
     */
    public long generation;
    // The engine preload a bridge allows has started (consumePreloadSlot).
    public boolean preloadSlotUsed;
    /**
     * The future of an in-flight operation. shutdown cancels it with interrupt and clears it under
     * futuresLock.
     */
    public FrameReader3 inflightFuture;
    /**
     * boundKey, boundScope and boundToken form the current binding checked by matchesBinding. A
     * null boundKey means nothing is bound.
     */
    public String boundKey;
    public String boundScope;
    public String boundToken;
    /**
     * The pending fields travel with the binding: completeBinding takes them, and refreshSession
     * or shutdown clears them along with it.
     */
    public String pendingEventRef;
    public boolean pendingCarrier;
    public QuadKeyData pendingRecord;
    public volatile boolean crashImagesPending;
    /**
     * flushCrashImages uploads only when this token equals the token it is given and
     * crashImagesPending is set.
     */
    public volatile long crashImagesToken;
    public boolean startupDeferred;
    /**
     * Together with foregroundCutoffSet it forms the cutoff onForeground sets. sendAnalytics drops
     * events stamped earlier than this value.
     */
    public volatile long foregroundTimestamp;
    public volatile boolean foregroundCutoffSet;

    public volatile CrashHost crashHost;
    /**
     * Signed count of crash signals that arrived while the crash host was being created.
     * ensureCrashHost reads and zeroes it under crashLock, pausing the host for a negative count
     * and resuming it for a positive one.
     */
    public int pendingCrashSignals;
    /**
     * Set even when creation failed, so a failed CrashHost.create is not retried and
     * ensureCrashHost returns null quickly from then on.
     */
    public volatile boolean crashHostResolved;
    public volatile LiteVideoPreloader videoRuntime;

    /**
     * Written by applyThemisKey from the asset file before the consent check, so it reflects the
     * file whether or not consent was given.
     */
    public volatile boolean themisKeyPresent;

    /**
     * The activity's start-time hold on this bridge: the listeners it installs and the work it
     * defers until the page's first screen is revealed. shutdown releases it once, under
     * startRetentionLock, and nothing is installed or deferred after that.
     */
    public final Object startRetentionLock = new Object();
    /**
     * Set in shutdown under startRetentionLock, at the same moment the four listener fields are
     * cleared.
     */
    public boolean startRetentionReleased;
    public volatile boolean startRetainedAfterFirstPaint;
    public Runnable identityListener;
    public Runnable personalizedListener;
    public Runnable teenModeListener;
    public Runnable privacyWithdrawnListener;
    // Written by the activity on each foreground change.
    public volatile boolean foreground;
    // Game launches and the install-referral lookup run here, apart from the host pool.
    public final ThreadPoolExecutor gameLaunchWorker;
    // The install channel added to deep links; looked up once, on gameLaunchWorker.
    public final InstallReferralRequest installReferralRequest;
    // Recent games the page may list; a launch records its game here when analytics consent allows.
    public final AnalyticsDatabase analyticsDatabase;
    // The host's stored answers and preferences (the lite.preferences state), read for consent.
    public final AppHost preferences;
    // Activity results offered to the bridge before the activity handles its own.
    public final ActivityResults activityResults = new ActivityResults();
    // Trace samples the activity flushes when the app goes to the background; none is made here.
    public volatile TraceSampler traceSampler;

    /**
     * A null view throws before any field is assigned. The remaining steps build subsystems in
     * dependency order: the transport needs requestContext and preferenceStore, the analytics sink
     * needs the transport, and the crash host is attached only once the sink exists.
     */
    public NativeBridge(MainActivity activity, NshView view) {
        if (view == null) {
            throw new IllegalArgumentException("NativeBridge needs the activity and the runtime view");
        }
        this.view = view;
        activityTracker = new AppUpdateManager(activity);
        // Each Trace section is closed in a finally block, so the trace stays balanced even when
        // loading throws.
        Trace.beginSection("lite.startup.bridge.config");
        JSONObject nshConfigJson;
        try {
            // The asset pair carries the parsed NshConfig in secondary and the raw JSON in
            // primary. The raw JSON is reused at the end of the constructor for the one-click
            // login class.
            HostBridge2 assetPair = NshConfig.loadFromAssets(activity);
            bootConfig = (NshConfig) assetPair.secondary;
            config = bootConfig;
            nshConfigJson = (JSONObject) assetPair.primary;
        } finally {
            Trace.endSection();
        }
        HostBridge2 bridgeConfig = new HostBridge2(activity, config.nshKeyCopy);

        Configuration configuration = activity.getResources().getConfiguration();
        int screenHeightDp = configuration.screenHeightDp;
        int screenWidthDp = configuration.screenWidthDp;
        // Falls back to pixels divided by density when the configuration reports no size. Example:
        // heightPixels 2400 at density 3.0 gives 800 dp. A null metrics object or a zero density
        // leaves the non-positive values as they were.
        if (screenHeightDp <= 0 || screenWidthDp <= 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            if (metrics != null && metrics.density > 0f) {
                screenHeightDp = Math.round(metrics.heightPixels / metrics.density);
                screenWidthDp = Math.round(metrics.widthPixels / metrics.density);
            }
        }

        Locale locale = Locale.getDefault();
        // Each null Build field becomes an empty string. The screen text puts height first, for
        // example "800x360".
        RequestContext requestContext = new RequestContext(
                Build.MODEL != null ? Build.MODEL : "",
                Build.MANUFACTURER != null ? Build.MANUFACTURER : "",
                screenHeightDp + "x" + screenWidthDp,
                Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "",
                locale.getCountry() != null ? locale.getCountry() : "",
                activity.getApplicationInfo() == null ? null : activity.getApplicationInfo().sourceDir,
                bridgeConfig,
                String.valueOf(1000501));
        requestContext.contextProvider = new ContextProvider(activity.getApplicationContext(), 1);

        String configKey = config.nshKey;
        HostBridge2 vaultPreferences = new HostBridge2();
        activity.getApplicationContext();
        // The vault preferences file is named after the config key. For a key "abc" the file is
        // "abc.vault", and that same name is stored in secondary.
        vaultPreferences.primary = activity.getSharedPreferences(configKey + ".vault", 0);
        vaultPreferences.secondary = MiscUtils.concatPair(configKey, ".vault");

        // Built before the transport because AppHost takes it as a constructor argument.
        preferenceStore = new VerificationManager(activity, config);
        Trace.beginSection("lite.startup.bridge.transport");
        try {
            transport = new AppHost(config, requestContext, bridgeConfig, vaultPreferences, preferenceStore);
        } finally {
            Trace.endSection();
        }
        this.bridgeConfig = bridgeConfig;
        this.requestContext = requestContext;
        // Falls back to the activity itself when it returns no application context.
        this.appContext = activity.getApplicationContext() == null ? activity : activity.getApplicationContext();
        Logger logger = LogConfig.LOGGER;
        // Locks on LogConfig.class, so concurrent bridges set LogConfig.appContext once and the
        // first one to arrive wins.
        synchronized (LogConfig.class) {
            if (LogConfig.appContext == null) {
                LogConfig.appContext = appContext.getApplicationContext() == null
                        ? appContext : appContext.getApplicationContext();
            }
        }

        String storageKey = config.nshKeyCopy;
        IdentityFetcher themis;
        // HostBridge3.instance is process-wide and built once. Only the first bridge's storageKey
        // decides whether a keyed store exists, and later bridges reuse that client. keyedHolder
        // stays null for a null or empty storageKey.
        synchronized (HostBridge3.class) {
            if (HostBridge3.instance == null) {
                Context context = appContext.getApplicationContext() == null
                        ? appContext : appContext.getApplicationContext();
                HostBridge3 holder = new HostBridge3(context);
                SharedPreferences themisPreferences =
                        context.getSharedPreferences("com.dirichlet.taptaplite.nsh.themis", 0);
                TypedComponent preferencesComponent = new TypedComponent(themisPreferences, 14);
                HostBridge3 keyedHolder;
                if (storageKey != null && !storageKey.isEmpty()) {
                    keyedHolder = new HostBridge3();
                    keyedHolder.target = new HostBridge2(context, storageKey);
                } else {
                    keyedHolder = null;
                }
                IdHolder identityCache = new IdHolder();
                identityCache.preferences = preferencesComponent;
                identityCache.keyedStore = keyedHolder;
                AtomicInteger threadCounter = new AtomicInteger();
                // Identity work for every bridge in the process shares this single thread, so
                // tasks posted through client.post run one at a time, in the order they were
                // posted.
                ExecutorService themisExecutor =
                        Executors.newSingleThreadExecutor(new NamedThreadFactory2(3, threadCounter));
                MediaCodecHelper defaults = new MediaCodecHelper();
                HostBridge3.instance = new IdentityFetcher(holder, identityCache, themisExecutor, defaults);
            }
            themis = HostBridge3.instance;
        }
        themisClient = themis;

        TlsProtocolUiProvider detachedSession;
        if (themisClient == null) {
            detachedSession = null;
        } else {
            // Under the client's lock, this bridge installs a new token, clears lastMatch and
            // suppressed, and bumps revision. A token held by an earlier bridge then no longer
            // equals client.token, and applyThemisKey returns early for that bridge.
            synchronized (themisClient.lock) {
                detachedSession = new TlsProtocolUiProvider(0);
                themisClient.token = detachedSession;
                themisClient.lastMatch = null;
                themisClient.suppressed = false;
                themisClient.revision = themisClient.revision + 1;
            }
        }
        themisSession = detachedSession;
        themisBridge = themisClient == null ? null : new TypedComponent(themisClient);
        if (themisBridge != null) {
            // Only set when an identity client exists, so the transport's identityHook stays unset
            // otherwise.
            transport.identityHook = new TaskAdapter(themisBridge, 7);
        }

        TapDbReporter reporter;
        // The reporter exists only when the config flag enables it. Every later use, in
        // refreshSession and in shutdown, checks for null first.
        if (config.tapdbEnabled) {
            HostBridge2 reporterStorage = new HostBridge2(activity, config.nshKeyCopy);
            String packageName = this.appContext.getPackageName();
            TelemetryTransport telemetry = new TelemetryTransport(requestContext, this.appContext, packageName);
            TypedComponent bridgeComponent = new TypedComponent(this, 8);
            ContextHolder dispatchInfo = new ContextHolder(this);
            // Example: a liteApiHost of "api.example.invalid" makes this true, and so does a null
            // or empty host.
            boolean invalidConfig = isInvalidConfig(config);
            ExecutorService reporterExecutor = Executors.newSingleThreadExecutor(new PresetNameThreadFactory(4));
            HostBridge2 appBridge = new HostBridge2(this.appContext, 23);
            OaidHelper oaidHelper = new OaidHelper(this.appContext);
            reporter = new TapDbReporter(reporterStorage, appBridge, telemetry, bridgeComponent, dispatchInfo,
                    oaidHelper, invalidConfig, reporterExecutor);
        } else {
            reporter = null;
        }
        analyticsBridge = reporter;
        Trace.beginSection("lite.startup.bridge.analytics");
        try {
            analyticsSink = new AnalyticsClient(activity, config, bridgeConfig, transport, themisBridge);
        } finally {
            Trace.endSection();
        }
        abnormalExitCollector = new AbnormalExitCollector(appContext, config, bridgeConfig);
        // Crash capture starts with the bridge, and its records go out through the analytics sink.
        attachCrashHost();
        lifecycleObserver = new FrameMetricsCollector(activity, this);
        AnalyticsClient sink = analyticsSink;
        // The transport's analytics listener and callback both wrap the sink as it stands now.
        transport.analyticsListener = new AnalyticsListener(sink);
        transport.analyticsCallback = new TypedComponent(sink, 9);
        // These checks only log a warning; construction continues with the configuration as
        // loaded.
        if (config.analyticsHost == null) {
            Log.w("LiteAnalytics", "configuration_invalid=origin");
        }
        if (config.consentVersion.isEmpty()) {
            Log.w("LiteAnalytics", "configuration_invalid=consent_version");
        }
        // Ad consent is granted only when the sink already reports privacy accepted at
        // construction time.
        if (analyticsSink.isPrivacyAccepted()) {
            NshAdsManager.grantConsent();
        }
        Trace.beginSection("lite.startup.bridge.heartbeat");
        try {
            heartbeatScheduler = ThemisSdkUtils.createHeartbeatClient(activity, analyticsSink, transport);
        } finally {
            Trace.endSection();
        }
        AppStateDispatcher dispatcher = AppStateDispatcher.instance;
        heartbeatHandle = dispatcher.register(new TaskAdapter(this, 8));
        HeartbeatClient scheduler = heartbeatScheduler;
        // The dispatcher listener is attached only to a scheduler that has not already stopped.
        if (scheduler != null) {
            DispatcherListener dispatcherListener = new DispatcherListener(dispatcher, 1);
            scheduler.listener = scheduler.stopped ? null : dispatcherListener;
        }
        contextAdapter = new AnalyticsCommands(analyticsSink);
        eventBridge = new AccountBridge(transport);
        soundPlayer = new SoundEffectPlayer(activity);
        // With an unbounded queue, execute rejects work only once the pool is shut down.
        // allowCoreThreadTimeOut lets idle threads exit after 30 seconds.
        mainExecutor = new ThreadPoolExecutor(8, 8, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        mainExecutor.allowCoreThreadTimeOut(true);
        mainExecutor.setThreadFactory(new NamedThreadFactory2(0, "lite-host"));
        analyticsExecutor = new ThreadPoolExecutor(4, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        analyticsExecutor.allowCoreThreadTimeOut(true);
        analyticsExecutor.setThreadFactory(new NamedThreadFactory2(0, "lite-analytics-bridge"));
        // One thread, so launch steps run in the order they were queued.
        gameLaunchWorker = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        gameLaunchWorker.allowCoreThreadTimeOut(true);
        gameLaunchWorker.setThreadFactory(new NamedThreadFactory2(0, "lite-game-launch"));
        installReferralRequest = new InstallReferralRequest(appContext);
        analyticsDatabase = new AnalyticsDatabase(appContext);
        // The same AppHost object as transport, exposed under a second name for consent reads.
        preferences = transport;
        // Warm-up tasks are queued as soon as the pool exists. If they are rejected, executeOnPool
        // drops them silently.
        executeOnPool(new WarmUpContextTask(appContext, 0));
        executeOnPool(new WarmUpTask(2));
        loginSession = new CertSessionManager(activity, mainExecutor);
        transport.certSessionManager = loginSession;
        // The bridge is published here, before the one-click login and FPS monitor are wired
        // below, so code that reads the statics can see a bridge whose transport.oneClickLogin is
        // not yet set.
        currentInstance = new WeakReference<>(this);
        com.taptap.lite.host.LiteHost.instance = this;
        Trace.beginSection("lite.startup.bridge.carrier");
        AliyunOneClickLogin oneClickLogin = null;
        try {
            // Built by reflection so a missing class or constructor does not fail the bridge. Any
            // ReflectiveOperationException or LinkageError leaves oneClickLogin null, and a null
            // config JSON is replaced with an empty object.
            Class<?>[] constructorTypes = {Activity.class, JSONObject.class};
            oneClickLogin = AliyunOneClickLogin.class.getConstructor(constructorTypes)
                    .newInstance(activity, nshConfigJson == null ? new JSONObject() : nshConfigJson);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // One-click login stays unavailable.
        } finally {
            Trace.endSection();
        }
        // Each UI slot gets its own ActivityView over the same activity and view.
        if (oneClickLogin != null) {
            oneClickLogin.primaryUi = new ActivityView(activity, view);
        }
        if (oneClickLogin != null) {
            oneClickLogin.secondaryUi = new ActivityView(activity, view);
        }
        transport.oneClickLogin = oneClickLogin;
        crashMonitor = new FpsMonitor(activity);
        transport.fpsMonitor = crashMonitor;
    }

    // Runs the task at background priority and restores the caller's priority afterwards.
    public static void runAtLowPriority(String section, Runnable task) {
        // If the current priority cannot be read, previousPriority stays 0 and 0 is what gets
        // restored afterwards.
        int previousPriority = 0;
        try {
            previousPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
            android.os.Process.setThreadPriority(10);
        } catch (RuntimeException ignored) {
        }
        // A null section skips tracing but still lowers and restores the priority.
        if (section != null) {
            Trace.beginSection(section);
        }
        try {
            task.run();
        } finally {
            if (section != null) {
                Trace.endSection();
            }
            try {
                android.os.Process.setThreadPriority(previousPriority);
            } catch (RuntimeException ignored) {
            }
        }
    }

    // Requests a refresh and commits it only while the version is still current and nothing was cancelled.
    public static RefreshOutcome runRefresh(Object outerLock, Object stateLock, BooleanSupplier cancelFlag,
                                            LongSupplier versionSource, RefreshSink refreshSink,
                                            long expectedVersion, boolean staged, RefreshCallback dispatch)
            throws ApiException2 {
        // outerLock is held for the whole call, so refreshes that share it run one at a time,
        // while stateLock is taken only for short checks. In every return, the first argument is
        // true only on cancellation, the second only when the version was already stale before the
        // request, and the third only when the result was committed.
        synchronized (outerLock) {
            boolean cancelled;
            boolean stale;
            synchronized (stateLock) {
                cancelled = cancelFlag.getAsBoolean();
                stale = versionSource.getAsLong() != expectedVersion;
            }
            if (cancelled) {
                return new RefreshOutcome(true, false, false, null);
            }
            // When the version is already stale, no request is made, and the payload is the
            // bridge's current privacy state.
            if (stale) {
                return new RefreshOutcome(false, true, false, dispatch.bridge.buildPrivacyState());
            }
            // The request runs while outerLock is held but stateLock is not, so cancellation or a
            // version change can land during it and is checked right after.
            JSONObject result = dispatch.requestRefresh(staged);
            boolean cancelledAfter;
            boolean current;
            synchronized (stateLock) {
                cancelledAfter = cancelFlag.getAsBoolean();
                current = versionSource.getAsLong() == expectedVersion;
            }
            if (cancelledAfter) {
                return new RefreshOutcome(true, false, false, null);
            }
            // Example: expectedVersion 5, and the version moves to 6 while the request runs.
            // current is then false, committed is false, and the fetched result is still returned.
            boolean committed = true;
            if (current) {
                // The staged path applies first and then checks again under stateLock before
                // commit(false). If that check fails it calls complete(false). On staged success,
                // complete is not called here.
                if (staged) {
                    dispatch.apply();
                    synchronized (stateLock) {
                        if (!cancelFlag.getAsBoolean() && versionSource.getAsLong() == expectedVersion) {
                            refreshSink.commit(false);
                        } else {
                            committed = false;
                        }
                    }
                    if (!committed) {
                        dispatch.complete(false);
                    }
                } else {
                    // The unstaged path commits with true under stateLock and then calls
                    // complete(true) outside it, without checking again after the earlier current
                    // test.
                    synchronized (stateLock) {
                        refreshSink.commit(true);
                    }
                    dispatch.complete(true);
                }
            } else {
                committed = false;
            }
            return new RefreshOutcome(false, false, committed, result);
        }
    }

    /**
     * Only statuses 100–599 are encoded; any other status gives null. code is added when
     * non-empty, reason only on 403, and retryable only when set. Example: status 429, code
     * 7, retryable false gives lite-error:v1:{"status":429,"code":"7","retryable":false}.
     * Output over 256 UTF-8 bytes also gives null instead of being cut.
     */
    public static String buildErrorPayload(ApiException2 error) {
        int status = error.httpStatus;
        if (status >= 100 && status <= 599) {
            StringBuilder builder = new StringBuilder(96);
            builder.append("{\"status\":");
            builder.append(status);
            String code = Integer.toString(error.code);
            if (code != null && !code.isEmpty()) {
                builder.append(",\"code\":");
                builder.append(JSONObject.quote(code));
            }
            String reason = error.reasonCode;
            if (reason != null && !reason.isEmpty() && status == 403) {
                builder.append(",\"reason\":");
                builder.append(JSONObject.quote(reason));
            }
            Boolean retryable = error.retryable;
            if (retryable != null) {
                builder.append(",\"retryable\":");
                builder.append(retryable.booleanValue());
            }
            String encoded = "lite-error:v1:" + builder.append('}');
            // The limit counts UTF-8 bytes rather than characters, so a reason made of multibyte
            // characters reaches 256 sooner than its length suggests.
            if (encoded.getBytes(StandardCharsets.UTF_8).length <= 256) {
                return encoded;
            }
        }
        return null;
    }

    /**
     * shutdownNow interrupts running tasks and returns the queued ones that never started. A
     * queued OnceRunnable runs its fallback on the calling thread, and a queued Future is
     * cancelled without interrupt.
     */
    public static void shutdownExecutor(ThreadPoolExecutor executor) {
        for (Runnable task : executor.shutdownNow()) {
            if (task instanceof OnceRunnable) {
                ((OnceRunnable) task).runFallback();
            } else if (task instanceof Future) {
                ((Future<?>) task).cancel(false);
            }
        }
    }

    public static boolean isInvalidConfig(NshConfig config) {
        String baseUrl = config.liteApiHost;
        return baseUrl == null || baseUrl.isEmpty() || baseUrl.endsWith(".invalid");
    }

    /**
     * Requires exactly 36 characters, then a round trip through UUID.fromString compared ignoring
     * case. Example: "123E4567-E89B-12D3-A456-426614174000" is returned as given, while text that
     * fromString accepts but prints differently is rejected. Non-strings and parse failures give
     * null.
     */
    public static String asUuidOrNull(Object value) {
        if (value instanceof String && ((String) value).length() == 36) {
            try {
                String text = (String) value;
                if (UUID.fromString(text).toString().equalsIgnoreCase(text)) {
                    return text;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    /**
     * Runs at most once per bridge and never after shutdown, because the flag is checked and set
     * under stateMonitor. It queues an OaidFetch and a RefreshTask keyed by the identity client's
     * current snapshot, builds the video preloader, and then binds each lite.* name on the view.
     */
    public final void registerNativeHandlers() {
        synchronized (stateMonitor) {
            if (startRequested || disposed) {
                return;
            }
            startRequested = true;
        }
        executeOnPool(new OaidFetch(this, 0));

        IdentityFetcher security = themisClient;
        long restoredVersion;
        // Without an identity client, the refresh is keyed to version 0.
        if (security == null) {
            restoredVersion = 0L;
        } else {
            synchronized (security.lock) {
                restoredVersion = security.snapshot;
            }
        }
        executeOnPool(new RefreshTask(this, restoredVersion, 0));

        Context appContext = this.appContext;
        NshView view = this.view;
        LiteVideoPreloader runtime = new LiteVideoPreloader(appContext, view, stateLock, new PreloadCallbacks(this));
        view.handle("lite.videoOnWiFi", new VideoOnWifiHostHandler(runtime, 1));
        view.handle("lite.video", new HostDispatcher(runtime, 11));
        // The debug video handler is bound only when the app is built debuggable.
        if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            view.handle("lite.debug.video", new CanonicalHostHandler());
        }
        // Published after its handlers are bound. refreshSession and shutdown read this field and
        // skip video work while it is null.
        this.videoRuntime = runtime;

        this.view.handle("lite.preferences", new NshHostHandler(this, 1));
        this.view.handle("lite.appUpdate", new NshHostHandler(this, 2));
        this.view.handle("lite.appInfo", new NshHostHandler(this, 3));
        this.view.handle("lite.privacy", new HostDispatcher(this, 8));
        this.view.handle("lite.personalized", new HostDispatcher(this, 9));
        this.view.handle("lite.uiSound", new HostDispatcher(this, 10));
        this.view.handle("lite.gid", new HostDispatcher(this, 0));
        this.view.handle("lite.analytics", new HostDispatcher(this, 1));
        this.view.handle("lite.crash", new HostDispatcher(this, 2));
        this.view.handle("lite.request", new HostDispatcher(this, 3));
        this.view.handle("lite.uploadReviewImage", new HostDispatcher(this, 4));
        this.view.handle("lite.cancel", new HostDispatcher(this, 5));
        this.view.handle("lite.teenMode", new NshHostHandler(this, 0));
        this.view.handle("lite.account", new HostDispatcher(this, 6));
        this.view.handle("lite.personalInfo", new HostDispatcher(this, 7));
    }

    public final void removePendingRequest(PendingRequest request) {
        synchronized (requestLock) {
            // Compares by identity, so a stale request cannot remove a newer entry that reuses its
            // seq. Example: if request A had seq 3 and was replaced by B with seq 3, removing A
            // leaves B in place.
            if (pendingRequests.get(request.seq) == request) {
                pendingRequests.remove(Integer.valueOf(request.seq));
            }
        }
    }

    /**
     * Reads the binding fields without taking a lock; completeBinding and reportEvent call it
     * while holding stateMonitor. A null revision compares as an empty string, and a null boundKey
     * never matches.
     */
    public final boolean matchesBinding(String key, String session, String revision) {
        String currentKey = boundKey;
        return currentKey != null && currentKey.equals(key) && boundScope.equals(session)
                && boundToken.equals(revision == null ? "" : revision);
    }

    public final void applyThemisKey(long expectedVersion) {
        String key = null;
        try {
            // The key comes from an optional asset. Any IOException, including a missing file,
            // leaves the key null, which counts as missing.
            InputStream input = appContext.getAssets().open("themis/themis-key.txt");
            String text = null;
            try {
                byte[] buffer = new byte[512];
                ByteArrayOutputStream output = new ByteArrayOutputStream(256);
                while (true) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        // Only end of stream sets text. When the size cap stops the loop, text
                        // stays null. Example: a 5000-byte file reaches 4096 bytes after eight
                        // 512-byte reads; the ninth read would make 4608, so the loop breaks and
                        // the key is treated as missing.
                        text = output.toString("UTF-8").trim();
                        break;
                    }
                    // Key files above 4 KiB are ignored.
                    if (output.size() + read > 4096) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            } finally {
                input.close();
            }
            key = text;
        } catch (IOException ignored) {
            // The key file is optional.
        }
        themisKeyPresent = key != null && !key.isEmpty();

        IdentityFetcher client = themisClient;
        // Nothing more happens without an identity client or while buildPrivacyState does not
        // report privacyAccepted as true.
        if (client == null || !buildPrivacyState().optBoolean("privacyAccepted", false)) {
            return;
        }

        TlsProtocolUiProvider session = themisSession;
        boolean keyMissing = key == null || key.trim().isEmpty();
        boolean resumed = false;
        boolean fetchPending = true;
        String cachedOneId = null;
        int serial;
        int bindCount;
        int startGeneration;
        TlsProtocolUiProvider certSession;
        synchronized (client.lock) {
            // A null session, or a token replaced by a later bridge's constructor, means this
            // bridge no longer owns the client.
            if (session == null || session != client.token) {
                return;
            }
            certSession = client.token;
            // The version must still equal the snapshot the caller captured, as
            // registerNativeHandlers does before it queues the refresh.
            if (expectedVersion != client.snapshot) {
                return;
            }
            // wasApplied records whether the client had been bound before this call. active
            // follows whether a key is present.
            boolean wasApplied = client.bound;
            client.bound = true;
            client.active = !keyMissing;
            // A first start needs a key and a client not yet started. It bumps startGeneration and
            // requestSerial and seeds oneId and tdid from cached values that pass isValidId.
            // Binding is left to the start task, so no bind task is queued below. The start task
            // marks the client started itself, once per round.
            if (!client.started && !keyMissing) {
                startGeneration = client.generation + 1;
                client.generation = startGeneration;
                serial = client.expectedRound + 1;
                client.expectedRound = serial;
                IdHolder oneIdCache = client.holder;
                oneIdCache.ensureLoaded();
                String pre = ((SharedPreferences) ((TypedComponent) oneIdCache.preferences).payload)
                        .getString("themis_pre_oneid", null);
                if (pre == null || pre.isEmpty()) {
                    pre = null;
                }
                IdHolder tdidCache = client.holder;
                tdidCache.ensureLoaded();
                String cache = ((SharedPreferences) ((TypedComponent) tdidCache.preferences).payload)
                        .getString("themis_cached_tdid", null);
                if (cache == null || cache.isEmpty()) {
                    cache = null;
                }
                if (IdentityFetcher.isValidId(pre)) {
                    client.oneId = pre;
                }
                if (IdentityFetcher.isValidId(cache)) {
                    client.tdid = cache;
                }
                if (client.oneId != null || client.tdid != null) {
                    client.source = "cache";
                }
                if (IdentityFetcher.isValidId(pre)) {
                    cachedOneId = pre;
                }
                // bindCount is zero and certSession is null, so the fresh-start path posts no
                // DeferredCall below.
                bindCount = 0;
                certSession = null;
                fetchPending = false;
            } else {
                // A missing key always ends up in this branch, because a first start needs a key.
                // A fallback fetch is wanted only on the client's first binding (wasApplied was
                // false) and when the client reports ready.
                startGeneration = client.generation;
                bindCount = client.revision;
                serial = 0;
                resumed = true;
                fetchPending = !wasApplied && client.ready;
            }
        }

        // All tasks are posted outside the client's lock, onto the client's single identity
        // thread, where they run in the order posted.
        if (keyMissing) {
            Log.i("nsh-lite", "themis key missing");
            if (resumed && fetchPending) {
                client.post(new ThemisFallbackTask(client, startGeneration, 0));
            }
            if (resumed && certSession != null) {
                client.post(new DeferredCall(client, startGeneration, bindCount, certSession, 0));
            }
        } else if (resumed) {
            if (fetchPending) {
                client.post(new ThemisFallbackTask(client, startGeneration, 1));
            }
            if (certSession != null) {
                client.post(new DeferredCall(client, startGeneration, bindCount, certSession, 1));
            }
        } else {
            // The fresh start passes the trimmed key, the new serial and the cached oneId, if it
            // was valid, to a single GidFetchTask.
            String themisKey = key.trim();
            client.post(new GidFetchTask(serial, client, themisKey, cachedOneId));
        }
    }

    /**
     * After shutdown the pool rejects new work, and this drops the task without running it.
     */
    public final void executeOnPool(Runnable action) {
        try {
            mainExecutor.execute(action);
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * The fallback runs on the calling thread if the pool rejects the task, and shutdownExecutor
     * also runs it for a task still queued at shutdown.
     */
    public final void executeWithFallback(Runnable task, Runnable fallback) {
        OnceRunnable guarded = new OnceRunnable(task, fallback);
        try {
            mainExecutor.execute(guarded);
        } catch (RejectedExecutionException ignored) {
            guarded.runFallback();
        }
    }

    public final void refreshSession(boolean applyRemoteConfig, boolean keepBinding) {
        AccountSession current;
        AccountSession previous;
        boolean authChanged;
        boolean loggedOut;
        SessionCallback snapshot;
        long version;
        // sessionLock is held for the whole update, so refreshes run one at a time. stateMonitor
        // is always taken inside it, never the other way round.
        synchronized (sessionLock) {
            synchronized (stateMonitor) {
                if (disposed) {
                    return;
                }
                // Claims the next generation. If another refresh starts before this one reaches
                // its second check, generation moves on and this one returns.
                version = generation + 1L;
                generation = version;
            }
            current = transport.currentSession();
            TapDbReporter reporter = analyticsBridge;
            if (reporter != null) {
                TlsProtocolUiProvider certificateSession = new TlsProtocolUiProvider(0);
                transport.currentSessionId();
                reporter.dispatchEvent(certificateSession);
            }
            boolean sessionChanged;
            AnalyticsClient sink;
            synchronized (stateMonitor) {
                if (disposed) {
                    return;
                }
                if (version != generation) {
                    return;
                }
                // Gives up if the transport's session id changed after current was read. The
                // refresh that follows that change reports it instead.
                if (!current.sessionId.equals(transport.currentSessionId())) {
                    return;
                }
                IdentityFetcher themis = themisClient;
                if (themis != null) {
                    // The identity client is told the session is anonymous when the config is
                    // invalid or the session belongs to another config key. The keyId is passed
                    // only while logged in.
                    boolean anonymous = isInvalidConfig(config) || !current.configKey.equals(transport.config.nshKey);
                    themis.updateSession(themisSession, current.loggedIn ? current.keyId : null, anonymous);
                }
                LiteVideoPreloader videoLoader = videoRuntime;
                if (videoLoader != null) {
                    // The scope joins config key and key id, for example "main|k1".
                    String loaderScope = current.configKey + "|" + current.keyId;
                    LiteVideoPreloader.dispatch(new MultiTask(19, videoLoader, loaderScope));
                }

                previous = lastSession;
                lastSession = current;
                loggedOut = true;
                snapshot = sessionSnapshot;
                // Counts as changed on the first refresh, on a login-state flip, or on a new
                // session id.
                authChanged = previous == null || previous.loggedIn != current.loggedIn
                        || !previous.sessionId.equals(current.sessionId);
                sessionChanged = previous != null && !previous.sessionId.equals(current.sessionId);
                // loggedOut stays true only for a same-key logout with applyRemoteConfig false.
                // Example: the previous session is logged in under key "a", the current one is
                // logged out under "a", and applyRemoteConfig is false. Any other combination
                // clears it.
                if (applyRemoteConfig || previous == null || !previous.loggedIn || current.loggedIn
                        || !previous.configKey.equals(current.configKey)) {
                    loggedOut = false;
                }
                // A new session id drops the binding and its pending event data unless the caller
                // asked to keep the binding.
                if (sessionChanged && !keepBinding) {
                    boundKey = null;
                    boundScope = null;
                    boundToken = null;
                    pendingEventRef = null;
                    pendingCarrier = false;
                    pendingRecord = null;
                }
                sink = analyticsSink;
            }

            // With neither an auth change nor a logout, no main-thread notification is posted.
            if (!authChanged && !loggedOut) {
                return;
            }
            if (sessionChanged && !keepBinding && sink != null) {
                // A sign-in under the same config key updates the analytics context with the new
                // session id. Every other session change resets the context.
                if (!previous.loggedIn && current.loggedIn && previous.configKey.equals(current.configKey)) {
                    sink.pipeline.updateContext(false, null, current.sessionId);
                } else {
                    sink.pipeline.resetContext(null);
                }
            }
        }
        // Posted only after both locks are released. It carries the claimed version along with the
        // current and previous sessions.
        mainHandler.post(new SessionChangeTask(this, version, current, previous,
                authChanged, snapshot, loggedOut));
    }

    public final void forgetFuture(Future<?> future) {
        synchronized (futuresLock) {
            trackedFutures.remove(future);
        }
    }

    /**
     * Dispatches on the op field. The three policy ops are handled first, any other op must pass
     * isContextOp, and each failure is reported as an AnalyticsException carrying a fixed code.
     */
    public final JSONObject handleRequest(JSONObject request) throws AnalyticsException {
        AnalyticsCommands adapter = contextAdapter;
        String method = request.optString("op", "");
        if ("applyRemoteConfig".equals(method)) {
            JSONObject remoteConfig = request.optJSONObject("config");
            JSONObject result;
            if (request.has("scope")) {
                Object scopeValue = request.opt("scope");
                // A scope that is present but is not a non-empty string is rejected. Example: a
                // scope of 5 or "" gives STALE_CONTEXT, while an absent scope takes the unscoped
                // path.
                if (!(scopeValue instanceof String) || ((String) scopeValue).isEmpty()) {
                    throw new AnalyticsException("STALE_CONTEXT");
                }
                String scope = (String) scopeValue;
                AnalyticsClient analytics = adapter.client;
                // The client instance is the monitor, so the closed check and the scoped apply
                // happen as one step against close.
                synchronized (analytics) {
                    if (analytics.closed) {
                        throw new AnalyticsException("CANCELLED");
                    }
                    analytics.getPipeline();
                    if (scope.isEmpty()) {
                        throw new AnalyticsException("STALE_CONTEXT");
                    }
                    EventOutbox eventStream = analytics.pipeline;
                    if (eventStream == null) {
                        throw new AnalyticsException("CANCELLED");
                    }
                    result = analytics.host.applyScoped(
                            scope,
                            new CallbackAdapter2(2, analytics.config, analytics.environment),
                            new CallbackAdapter2(3, eventStream, remoteConfig));
                }
            } else {
                AnalyticsClient analytics = adapter.client;
                synchronized (analytics) {
                    analytics.getPipeline();
                    result = analytics.pipeline.applyRemoteConfig(remoteConfig);
                }
            }
            // A result without persisted set to true, including one that lacks the field, is
            // reported as CAPACITY.
            if (!result.optBoolean("persisted", false)) {
                throw new AnalyticsException("CAPACITY");
            }
            return result;
        }
        if ("policyScope".equals(method)) {
            AnalyticsClient analytics = adapter.client;
            JSONObject result = new JSONObject();
            try {
                AppHost host = analytics.host;
                String scope;
                synchronized (host.lock) {
                    if (host.closed) {
                        throw new AnalyticsException("CANCELLED");
                    }
                    // The scope reads as sessionId:scopeRevision, taken under the host lock so both
                    // parts come from one state.
                    scope = host.sessionId + ":" + host.scopeRevision;
                }
                // Example: sessionId "s1" and scopeRevision 4 give the scope "s1:4".
                result.put("scope", scope);
                return result;
            } catch (JSONException ignored) {
                return result;
            }
        }
        // Checks run in this order: a closed client gives CANCELLED, an empty scope STALE_CONTEXT,
        // a missing config object INVALID_PAYLOAD, and a missing pipeline CANCELLED.
        if ("applyBootstrapPolicy".equals(method)) {
            AnalyticsClient analytics = adapter.client;
            JSONObject result;
            synchronized (analytics) {
                if (analytics.closed) {
                    throw new AnalyticsException("CANCELLED");
                }
                analytics.getPipeline();
                String bootstrapScope = request.optString("scope", "");
                if (bootstrapScope.isEmpty()) {
                    throw new AnalyticsException("STALE_CONTEXT");
                }
                JSONObject bootstrapConfig = request.optJSONObject("config");
                if (bootstrapConfig == null) {
                    throw new AnalyticsException("INVALID_PAYLOAD");
                }
                EventOutbox eventStream = analytics.pipeline;
                if (eventStream == null) {
                    throw new AnalyticsException("CANCELLED");
                }
                result = analytics.host.applyScoped(
                        bootstrapScope,
                        new CallbackAdapter2(2, analytics.config, analytics.environment),
                        new CallbackAdapter2(3, eventStream, bootstrapConfig));
            }
            if (!result.optBoolean("persisted", false)) {
                throw new AnalyticsException("CAPACITY");
            }
            return result;
        }
        if (!AnalyticsCommands.isContextOp(method)) {
            throw new AnalyticsException("INVALID_PAYLOAD");
        }
        // A missing contextKey becomes an empty string and is passed on as is.
        String key = request.optString("contextKey", "");
        if ("context".equals(method)) {
            boolean reserveEventRefs = false;
            // Only a real JSON boolean is accepted. Example: "true" as a string gives
            // INVALID_PAYLOAD.
            if (request.has("reserveEventRefs")) {
                Object value = request.opt("reserveEventRefs");
                if (!(value instanceof Boolean)) {
                    throw new AnalyticsException("INVALID_PAYLOAD");
                }
                reserveEventRefs = (Boolean) value;
            }
            // Either way, the work runs on the outbox's own executor, and its result is returned
            // as the response.
            if (reserveEventRefs) {
                EventOutbox outbox = adapter.client.getPipeline();
                return (JSONObject) outbox.runOnExecutor(new CallableTask(outbox, 0));
            }
            EventOutbox outbox = adapter.client.getPipeline();
            return (JSONObject) outbox.runOnExecutor(new OutboxRestoreCallable(outbox, 1));
        }
        if ("append".equals(method)) {
            String eventRef = null;
            if (request.has("eventRef")) {
                Object value = request.opt("eventRef");
                // An eventRef that is present must be a non-empty string.
                if (!(value instanceof String) || ((String) value).isEmpty()) {
                    throw new AnalyticsException("INVALID_PAYLOAD");
                }
                eventRef = (String) value;
            }
            AnalyticsClient analytics = adapter.client;
            JSONObject event = request.optJSONObject("event");
            boolean urgent = false;
            // Only a real JSON boolean is accepted for urgent; anything else gives
            // INVALID_PAYLOAD.
            if (request.has("urgent")) {
                Object value = request.opt("urgent");
                if (!(value instanceof Boolean)) {
                    throw new AnalyticsException("INVALID_PAYLOAD");
                }
                urgent = (Boolean) value;
            }
            // Without an eventRef the event is prepared now; with one it is passed as is, together
            // with a resolver. Either way, an event whose action is outside EventPayloadSanitizer.ALLOWED_EVENT_NAMES is
            // rejected.
            if (eventRef == null) {
                if (event != null && !EventPayloadSanitizer.ALLOWED_EVENT_NAMES.contains(event.optString("action"))) {
                    throw new AnalyticsException("UNSUPPORTED");
                }
                // Only the path without an eventRef prepares the event here. The eventRef path
                // passes the raw event together with an EventRefResolver.
                JSONObject prepared = analytics.prepareEvent(event, false);
                EventOutbox outbox = analytics.getPipeline();
                return (JSONObject) outbox.runOnExecutor(new AppendTask(outbox, key, prepared, null, null, urgent));
            }
            if (event != null && !EventPayloadSanitizer.ALLOWED_EVENT_NAMES.contains(event.optString("action"))) {
                throw new AnalyticsException("UNSUPPORTED");
            }
            EventOutbox outbox = analytics.getPipeline();
            EventRefResolver resolver = new EventRefResolver(analytics, key, 0);
            return (JSONObject) outbox.runOnExecutor(new AppendTask(outbox, key, event, eventRef, resolver, urgent));
        }
        // evaluate and cachedEvaluation bypass the outbox and call the client directly.
        if ("evaluate".equals(method)) {
            return adapter.client.evaluate(key, request.optJSONObject("request"));
        }
        if ("cachedEvaluation".equals(method)) {
            return adapter.client.fetchUpdates(key);
        }
        // Any remaining context op flushes the context and returns its pending and sent counts.
        EventOutbox outbox = adapter.client.getPipeline();
        return (JSONObject) outbox.runOnExecutor(new TaskCallable(0, outbox, key));
    }

    /**
     * Unwraps a JSONObject result and maps failures. An ApiException2 or RuntimeException cause is
     * rethrown as is, and any other cause becomes an ApiException2 with a fixed message.
     * Interruption cancels the future with interrupt, restores the interrupt flag and throws a
     * cancelled error. finally forgets the future on every path.
     */
    public final JSONObject awaitFuture(Future<?> future) throws ApiException2 {
        try {
            return (JSONObject) future.get();
        } catch (ExecutionException failure) {
            Throwable cause = failure.getCause();
            if (cause instanceof ApiException2) {
                throw (ApiException2) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new ApiException2("防沉迷校验暂不可用，请稍后重试");
        } catch (InterruptedException interrupted) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            throw ApiException2.cancelled();
        } catch (CancellationException cancelled) {
            throw ApiException2.cancelled();
        } finally {
            forgetFuture(future);
        }
    }

    /**
     * The map is copied and cleared under requestLock, and each cancel runs after the lock is
     * released. A cancelled request that calls removePendingRequest finds no entry.
     */
    public final void cancelPendingRequests() {
        ArrayList<PendingRequest> snapshot;
        synchronized (requestLock) {
            snapshot = new ArrayList<>(pendingRequests.values());
            pendingRequests.clear();
        }
        for (PendingRequest request : snapshot) {
            request.cancel();
        }
    }

    public final void shutdown() {
        // Detached before the disposed check, so this also runs when shutdown is called again.
        crashMonitor.setListener(null);
        boolean flushPending = false;
        SoundEffectPlayer player;
        // Only the first call gets past this point. The bridge's own fields are cleared here, and
        // the sound player is taken from its field, so only this call can release it.
        synchronized (stateMonitor) {
            if (disposed) {
                return;
            }
            disposed = true;
            sessionSnapshot = null;
            prevSnapshot = null;
            pendingState = null;
            pendingTask = null;
            lastSession = null;
            boundKey = null;
            boundScope = null;
            boundToken = null;
            pendingEventRef = null;
            pendingCarrier = false;
            pendingRecord = null;
            player = soundPlayer;
            soundPlayer = null;
        }
        // Clearing the listeners under startRetentionLock, together with the flag, means nothing
        // installed before release survives it.
        synchronized (startRetentionLock) {
            startRetentionReleased = true;
            identityListener = null;
            personalizedListener = null;
            teenModeListener = null;
            privacyWithdrawnListener = null;
        }
        synchronized (futuresLock) {
            FrameReader3 futureSnapshot = inflightFuture;
            if (futureSnapshot != null) {
                ((Future<?>) futureSnapshot.input).cancel(true);
                inflightFuture = null;
            }
            for (Future<?> task : trackedFutures) {
                task.cancel(true);
            }
            trackedFutures.clear();
        }
        Reference<NativeBridge> instance = currentInstance;
        // Each static is cleared only if it still names this bridge.
        if (instance != null && instance.get() == this) {
            currentInstance = null;
        }
        if (com.taptap.lite.host.LiteHost.instance == this) {
            com.taptap.lite.host.LiteHost.instance = null;
        }
        LiteVideoPreloader videoSnapshot = videoRuntime;
        if (videoSnapshot != null) {
            CompletionGuard controller = videoSnapshot.presenter;
            LiteVideoPreloader.dispatch(new CompletionTask(controller, 0));
        }
        SoundEffectPlayer soundSnapshot = player;
        if (soundSnapshot != null) {
            SoundPool pool = null;
            // The released flag ensures only one caller gets the pool. The listener is removed
            // before release so no load callback runs against a released pool.
            synchronized (soundSnapshot.lock) {
                if (!soundSnapshot.released) {
                    soundSnapshot.released = true;
                    pool = soundSnapshot.soundPool;
                    soundSnapshot.soundPool = null;
                    soundSnapshot.startLoaded = false;
                    soundSnapshot.successLoaded = false;
                    soundSnapshot.refreshStartSoundId = 0;
                    soundSnapshot.refreshSuccessSoundId = 0;
                }
            }
            if (pool != null) {
                pool.setOnLoadCompleteListener(null);
                pool.release();
            }
        }
        cancelPendingRequests();
        preferenceStore.close();
        CertSessionManager certManager = loginSession;
        certManager.state++;
        WebViewSession certSnapshot = certManager.currentSession;
        if (certSnapshot != null) {
            certManager.finishSession(certSnapshot, true);
        }

        TapDbReporter analyticsSnapshot = analyticsBridge;
        if (analyticsSnapshot != null) {
            boolean closedNow = false;
            OaidHelper oaidHelper = null;
            // Under the reporter's lock, disposal marks it disposed, bumps both generations and
            // sets lastOaidToken to Long.MIN_VALUE. A final flush is queued only when something is
            // pending or a flush is running.
            synchronized (analyticsSnapshot.lock) {
                if (!analyticsSnapshot.disposed) {
                    closedNow = true;
                    analyticsSnapshot.disposed = true;
                    analyticsSnapshot.sessionGeneration += 1L;
                    analyticsSnapshot.requestGeneration += 1L;
                    analyticsSnapshot.lastOaidToken = Long.MIN_VALUE;
                    oaidHelper = analyticsSnapshot.oaidFetcher;
                    if (analyticsSnapshot.pending != null || analyticsSnapshot.flushing) {
                        flushPending = true;
                    }
                    if (flushPending) {
                        ShutdownFlushTask flushTask = new ShutdownFlushTask(analyticsSnapshot, 0);
                        try {
                            analyticsSnapshot.executor.execute(flushTask);
                        } catch (Throwable ignored) {
                            // Best effort.
                        }
                    }
                }
            }
            if (closedNow) {
                Executor callbackExecutor = analyticsSnapshot.executor;
                if (callbackExecutor instanceof ExecutorService) {
                    // shutdown lets the queued flush run, while shutdownNow drops queued work when
                    // there is nothing to flush.
                    if (flushPending) {
                        ((ExecutorService) callbackExecutor).shutdown();
                    } else {
                        ((ExecutorService) callbackExecutor).shutdownNow();
                    }
                }
                if (oaidHelper != null) {
                    oaidHelper.close();
                }
                TapDbReporter.logStatus("off", "closed");
            }
        }
        IdentityFetcher themis = themisClient;
        if (themis != null) {
            themis.clearToken(themisSession);
        }
        HeartbeatClient scheduler = heartbeatScheduler;
        AppStateRegistration heartbeatSnapshot = heartbeatHandle;
        // The field is cleared before the handle is closed, and the handle is closed at most once
        // from here.
        heartbeatHandle = null;
        if (heartbeatSnapshot != null) {
            heartbeatSnapshot.close();
        }
        if (scheduler != null) {
            scheduler.listener = null;
            if (!scheduler.stopped) {
                // The final beat never falls before the last recorded beat. Example:
                // lastBeat.elapsedAt 12000 and now 11950 give a cutoff of 12000.
                long cutoff = Math.max(scheduler.lastBeat.elapsedAt, SystemClock.elapsedRealtime());
                scheduler.stopped = true;
                scheduler.listener = null;
                scheduler.timer.cancel();
                try {
                    // The final beat is queued before the executor shuts down, so it still runs. A
                    // rejection is ignored.
                    scheduler.executor.execute(new FinalBeatTask(scheduler, cutoff, 0));
                } catch (RejectedExecutionException ignored) {
                }
                scheduler.executor.shutdown();
            }
        }
        if (abnormalExitCollector != null) {
            abnormalExitCollector.close();
        }
        if (lifecycleObserver != null) {
            lifecycleObserver.stopCollecting();
        }
        // The pools are shut down last, after every subsystem is closed. Queued OnceRunnables run
        // their fallbacks on this thread.
        analyticsSink.close();
        transport.shutdown();
        shutdownExecutor(analyticsExecutor);
        shutdownExecutor(gameLaunchWorker);
        shutdownExecutor(mainExecutor);
    }

    /**
     * Returns true only when the list is non-empty and every event was accepted. Example: three
     * events where one throws give false, and an empty list also gives false.
     */
    public final boolean replayEvents(List<ContextEvent> events) {
        AnalyticsClient sink;
        synchronized (stateMonitor) {
            if (disposed) {
                return false;
            }
            sink = analyticsSink;
        }
        if (sink == null) {
            return false;
        }
        int accepted = 0;
        for (ContextEvent event : events) {
            try {
                sink.handleLoginResult(event.contextKey, event.event);
                ++accepted;
            } catch (AnalyticsException | RuntimeException ignored) {
            }
        }
        return accepted == events.size() && accepted > 0;
    }

    public final void onLifecycleTick() {
        transport.getClass();
    }

    public final void attachCrashHost() {
        // Creates the crash host lazily if needed. Both the analytics sink and an
        // AnalyticsCommands wrapper over it are attached only when the host and the sink both
        // exist.
        CrashHost host = ensureCrashHost();
        AnalyticsClient sink = analyticsSink;
        if (host != null && sink != null) {
            host.attachAnalytics(sink);
            host.attachCommands(new AnalyticsCommands(sink));
        }
    }

    /**
     * Double-checked lazy creation: the volatile fields give a lock-free fast path, and
     * crashHostLock makes sure only one thread calls CrashHost.create.
     */
    public final CrashHost ensureCrashHost() {
        CrashHost host = crashHost;
        if (host != null || crashHostResolved) {
            return host;
        }
        synchronized (crashHostLock) {
            CrashHost existing = crashHost;
            if (existing != null || crashHostResolved) {
                return existing;
            }
            Trace.beginSection("lite.startup.bridge.crash");
            CrashHost created;
            try {
                created = CrashHost.create(appContext, bootConfig, bridgeConfig, requestContext);
            } catch (Throwable ignored) {
                // Crash reporting is optional; a failure leaves it disabled.
                created = null;
            } finally {
                Trace.endSection();
            }
            // Applies signals that arrived while the host was being created.
            while (true) {
                int pending;
                synchronized (crashLock) {
                    pending = pendingCrashSignals;
                    if (pending == 0) {
                        this.crashHost = created;
                        crashHostResolved = true;
                        return created;
                    }
                    pendingCrashSignals = 0;
                }
                if (created != null) {
                    if (pending < 0) {
                        created.pause();
                    } else {
                        created.resume();
                    }
                }
            }
        }
    }

    public final boolean hasAuthScopes() {
        return !config.allowedHosts().isEmpty();
    }

    public final SessionSnapshot buildSession() {
        AccountSession status = transport.currentSession();
        return new SessionSnapshot(status.loggedIn, status.accountId, status.nickname, status.authenticated,
                status.keyId, status.sessionId, status.avatarUrl, status.loginMethod);
    }

    /** Reads the account state again, so that identity() answers for the session as it is now. */
    public final void refreshIdentity() {
        refreshSession(false, false);
    }

    /**
     * The signed-in account as a launch checks it: the credential is the key id of the stored MAC
     * credential, and the age group comes from the real-name fields of the last profile.
     */
    public final IdentitySnapshot identity() {
        // The profile is read under the transport's lock and only while logged in. The credential
        // counts only when authenticated with a non-empty keyId; otherwise an empty string is
        // passed.
        SessionSnapshot session = buildSession();
        JSONObject profile;
        synchronized (transport.lock) {
            profile = session.loggedIn ? transport.profile : null;
        }
        boolean hasCredential = session.authenticated && session.keyId != null && !session.keyId.isEmpty();
        return new IdentitySnapshot(session.loggedIn, hasCredential, hasCredential ? session.keyId : "",
                AccountBridge.getAgeGroup(AccountBridge.toMap(profile)), session.accountId, session.nickname,
                session.avatarUrl);
    }

    /** A page capability this build does not serve was called; the page gets a rejection. */
    public final void noteUnsupportedCall(String callId) {
        Log.i("nsh-lite", "unsupported call " + (callId == null ? "" : callId));
    }

    public final LinkedHashMap<String, String> getAppVersionInfo() {
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // A missing or blank versionName gives null, and so does any lookup failure.
            String version = packageInfo.versionName == null ? "" : packageInfo.versionName.trim();
            if (version.isEmpty()) {
                return null;
            }
            // Before API 28 the int versionCode is masked to an unsigned 32-bit value. Example:
            // versionName "1.2.3" with code 42 gives {version=1.2.3, build=42}, in that insertion
            // order.
            long build = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode()
                    : packageInfo.versionCode & 4294967295L;
            LinkedHashMap<String, String> details = new LinkedHashMap<>();
            details.put("version", version);
            details.put("build", Long.toString(build));
            return details;
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            return null;
        }
    }

    @Override
    public final String ownerFingerprint() {
        return (String) new BridgeTask(this, 3).invoke();
    }

    public final boolean isDisposed() {
        synchronized (stateMonitor) {
            return disposed;
        }
    }

    /** The account as it stands now (the session the transport holds). */
    public final SessionSnapshot getAccount() {
        return buildSession();
    }

    /** No one is signed in: the account has no id. */
    public static boolean isAnonymous(SessionSnapshot account) {
        return account == null || !account.loggedIn || account.accountId == null || account.accountId.isEmpty();
    }

    /**
     * A launch found the signed-in account without a launch credential: the session is read again
     * off the caller's thread, so the next launch sees the credential if it has since been stored.
     */
    public final void refreshCredential(String accountId) {
        // Acts only while the given account id is still the signed-in one. The refresh runs on the
        // pool and is dropped after shutdown.
        if (accountId == null || !accountId.equals(buildSession().accountId)) {
            return;
        }
        executeOnPool(this::refreshIdentity);
    }

    /** Live, with privacy consent given and not withdrawn, and its engine preload not yet used. */
    public final boolean isReady() {
        synchronized (stateMonitor) {
            return !disposed && privacyAccepted && !privacyWithdrawn && !preloadSlotUsed;
        }
    }

    /** The launched game's session as the host holds it; null without one. */
    public final SessionFields getSession() {
        AuthCredential game;
        synchronized (transport.lock) {
            game = transport.gameCredential;
        }
        // isReady is called after transport.lock is released, so the two fields may reflect
        // slightly different moments.
        return game == null ? null : new SessionFields(game.isComplete(), isReady(), game.gameId, game.launchId);
    }

    public final boolean isLoggedIn() {
        return buildSession().loggedIn;
    }

    /** Takes the one engine preload a bridge allows. */
    public final void consumePreloadSlot() {
        synchronized (stateMonitor) {
            // After this call, isReady returns false for the rest of the bridge's life; nothing
            // here resets the flag.
            preloadSlotUsed = true;
        }
    }

    public final void onLifecycleHook() {
        transport.getClass();
    }

    public final void trackEvent(String eventId) {
        boolean blocked;
        AppHost appHost = transport;
        synchronized (appHost.lock) {
            // isBlocked returns a Boolean. Only TRUE blocks, so a null result lets the event
            // through.
            blocked = Boolean.TRUE.equals(appHost.isBlocked());
        }
        if (!blocked) {
            transport.process(eventId);
        }
    }

    public final void sendAnalytics(JSONObject event) {
        // Filters run in order: null or disposed, then performance-stage events while sampling is
        // zero or less, then events before the foreground cutoff.
        if (event == null || isDisposed()) {
            return;
        }
        if ("minigame_perf_stage".equals(event.optString("action"))
                && PerfConfigManager.getInstance().getConfig().perfStageSampling <= 0) {
            return;
        }
        long now = BuildInfo.now();
        // Events older than the last foreground cutoff are dropped.
        if (foregroundCutoffSet && now < foregroundTimestamp) {
            return;
        }
        AnalyticsClient sink = analyticsSink;
        if (sink != null) {
            sink.scheduleEvent(event, now);
        }
    }

    public final void completeBinding(String key, String session, String revision, int finish, HeartbeatEndReason failureKind,
                                      long durationMs, long endTimeMs) {
        String eventRef;
        QuadKeyData record;
        AnalyticsClient sink;
        HeartbeatClient scheduler;
        synchronized (stateMonitor) {
            // Acts only while this exact binding is current. The binding and its pending data are
            // cleared and taken together under stateMonitor, so a second call for the same binding
            // returns here.
            if (disposed || !matchesBinding(key, session, revision)) {
                return;
            }
            boundKey = null;
            boundScope = null;
            boundToken = null;
            eventRef = pendingEventRef;
            pendingEventRef = null;
            pendingCarrier = false;
            record = pendingRecord;
            pendingRecord = null;
            scheduler = heartbeatScheduler;
            sink = analyticsSink;
        }
        // Without a scheduler, the binding is still consumed but nothing is settled.
        if (scheduler == null) {
            return;
        }
        AuthCredential credential;
        try {
            credential = new AuthCredential(key, session, revision, 1);
        } catch (IllegalArgumentException ignored) {
            return;
        }
        // Settles without an analytics event when there is no sink, no eventRef, or no signature.
        // Otherwise an AiEvent is built with the pending record.
        if (sink == null || eventRef == null || eventRef.isEmpty() || credential.signature() == null) {
            scheduler.enqueue(new SettlementTask(scheduler, durationMs, credential,
                    failureKind, endTimeMs, finish, null));
            return;
        }
        long derivedDuration = BuildInfo.toMillis(durationMs);
        AiEvent event = new AiEvent(finish, key, session, revision, failureKind,
                record, sink, eventRef, derivedDuration, endTimeMs);
        scheduler.enqueue(new SettlementTask(scheduler, durationMs, credential,
                failureKind, endTimeMs, finish, event));
    }

    public final void reportEvent(String methodOrAction, String userId, String secret, int statusCode, boolean completed) {
        // Elapsed time is captured first, so the dispatch records when the report arrived rather
        // than when it was queued.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        AuthCredential credential;
        try {
            credential = new AuthCredential(methodOrAction, userId, secret, 1);
        } catch (IllegalArgumentException ignored) {
            return;
        }

        boolean shouldDispatch;
        HeartbeatClient scheduler;
        synchronized (stateMonitor) {
            if (disposed) {
                return;
            }
            boolean sessionMatches = matchesBinding(methodOrAction, userId, secret);
            // A report for a different session is dropped while something is bound. With no
            // binding, every report goes through.
            if (boundKey != null && !sessionMatches) {
                return;
            }
            shouldDispatch = sessionMatches && pendingCarrier;
            scheduler = heartbeatScheduler;
        }
        if (scheduler == null) {
            return;
        }
        // Only a matching binding with pendingCarrier set, on a report that is not completed, uses
        // the first ChunkDispatchTask form. Every other report uses the second.
        if (shouldDispatch && !completed) {
            long now = System.currentTimeMillis();
            scheduler.enqueue(new ChunkDispatchTask(scheduler, elapsedRealtime, credential, statusCode, now));
            return;
        }
        long wallClockNow = System.currentTimeMillis();
        scheduler.enqueue(new ChunkDispatchTask(scheduler, credential, statusCode, elapsedRealtime, wallClockNow));
    }

    public final void onForeground(boolean foreground) {
        // Coming to the foreground sets the cutoff that sendAnalytics uses and asks the dispatcher
        // to collect state older than it.
        if (foreground) {
            foregroundCutoffSet = true;
            this.foregroundTimestamp = BuildInfo.now();
            AppStateDispatcher dispatcher = AppStateDispatcher.instance;
            long cutoff = this.foregroundTimestamp;
            dispatcher.post(new AppStateGcTask(dispatcher, cutoff, 0));
        }
        // The heartbeat refresh and the OaidFetch are queued on every change, both into and out of
        // the foreground.
        HeartbeatClient scheduler = heartbeatScheduler;
        if (scheduler != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            scheduler.enqueue(new RefreshTask(scheduler, elapsedRealtime, 2));
        }
        executeOnPool(new OaidFetch(this, 2));
    }

    public final JSONObject buildPrivacyState() {
        // Withdrawal is read before and after the transport call, so a withdrawal that lands
        // during privacyState still forces both flags to false.
        boolean withdrawn;
        synchronized (stateMonitor) {
            withdrawn = privacyWithdrawn;
        }
        JSONObject snapshot = transport.privacyState();
        synchronized (stateMonitor) {
            withdrawn = withdrawn || privacyWithdrawn;
        }
        boolean consentCurrent = analyticsSink.isPrivacyAccepted();
        try {
            if (withdrawn) {
                snapshot.put("privacyAccepted", false);
                snapshot.put("privacyConsentCurrent", false);
                return snapshot;
            }
            snapshot.put("privacyConsentCurrent", consentCurrent);
        } catch (JSONException ignored) {
        }
        return snapshot;
    }

    /**
     * Builds the authorization JSON only while the session stays the same across four reads of the
     * transport and the stored credential. Any mismatch, missing credential part or
     * unauthenticated session throws IllegalStateException with a fixed message.
     */
    public final String buildAuthorization(LaunchCredentials credential) {
        AppHost appHost = transport;
        String credentialSession = credential.sessionId;
        String credentialUser = credential.keyId;
        if (!credential.matches(buildSession(), hasAuthScopes())) {
            throw new IllegalStateException("授权信息已失效，请重试");
        }
        AccountSession candidate = appHost.currentSession();
        if (!candidate.authenticated || candidate.sessionId.isEmpty()
                || !credentialUser.equals(candidate.keyId)
                || !credentialSession.equals(candidate.sessionId)) {
            throw new IllegalStateException("授权信息已失效，请重试");
        }
        AccountSession stableSession = transport.currentSession();
        if (!stableSession.authenticated || stableSession.sessionId.isEmpty()) {
            throw new IllegalStateException("未登录，无法授权");
        }
        AppHost appHost2 = transport;
        String[] appIdentity;
        synchronized (appHost2.lock) {
            appIdentity = null;
            Credential persistedCredential = null;
            try {
                persistedCredential = appHost2.storedCredential();
            } catch (ApiException2 ignored) {
            }
            if (persistedCredential != null) {
                appIdentity = new String[]{persistedCredential.kid, persistedCredential.macKey};
            }
        }
        AccountSession latestSession = transport.currentSession();
        // Both the key id and the MAC key must be non-empty, and the latest session must match the
        // stable one in both session id and key id.
        if (appIdentity == null || appIdentity[0].isEmpty() || appIdentity[1].isEmpty()
                || !latestSession.authenticated || !stableSession.sessionId.equals(latestSession.sessionId)
                || !stableSession.keyId.equals(latestSession.keyId)) {
            throw new IllegalStateException("授权信息已失效，请重试");
        }
        // An empty session XUA falls back to the transport's default value.
        String authXua = latestSession.xua.isEmpty() ? transport.defaultXua() : latestSession.xua;
        JSONObject authPayload = new JSONObject();
        try {
            authPayload.put("authKeyId", appIdentity[0]);
            authPayload.put("authMacKey", appIdentity[1]);
            authPayload.put("authXUA", authXua);
        } catch (JSONException unexpected) {
            throw new IllegalStateException("授权信息暂不可用");
        }
        String output = authPayload.toString();
        // Checked once more after the payload is built, so a session change during building still
        // causes a throw instead of returning the output.
        AccountSession verifiedSession = appHost.currentSession();
        if (!verifiedSession.authenticated || !credentialSession.equals(verifiedSession.sessionId)
                || !credentialUser.equals(verifiedSession.keyId)
                || !credential.matches(buildSession(), hasAuthScopes())) {
            throw new IllegalStateException("授权信息已失效，请重试");
        }
        return output;
    }

    public final void flushCrashImages(long token) {
        CrashHost host = crashHost;
        // Uploads only when a crash host exists, images are pending, the token is the current one
        // and the bridge is still live.
        if (host == null || !crashImagesPending || crashImagesToken != token || isDisposed()) {
            return;
        }
        Trace.beginSection("lite.startup.deferred.crashImages");
        try {
            host.uploadCrashImages();
        } finally {
            Trace.endSection();
        }
    }
}
