/*
 * Admits game launch requests from the host page, turns each admitted one into a runtime launch
 * job, and keeps the launch records that later notices and reports are matched against. The
 * constructor wires the manager, cache, storage and session helpers, binds this controller into
 * GameLauncher, and registers idle and prewarm callbacks. launchGame runs a fixed chain of checks,
 * each failing the callback with a code and message, then stores pendingLaunch and pendingCallback
 * before replacing the manager's launch job. canQuickLaunch and getReadyRuntimeId refuse while a
 * reply or callback is pending. findMatchingLaunch, markLaunchSignal and the send and dispatch
 * methods read activeLaunch and pendingLaunch, and resetState clears them.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.melritec.nsh.NshHostReply;
import com.melritec.nsh.NshView;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import com.taptap.instantgame.capability.dependency.utils.DownloaderUtils;
import com.taptap.lite.MainActivity;
import com.taptap.lite.host.GameLauncher;
import com.taptap.lite.host.LaunchStateCheck;

import java.io.File;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/**
 * WebView 宿主侧游戏启动控制器：负责启动请求的准入、会话记录、空闲预热与启动结果上报。
 */
public final class GameLaunchController implements GameEventHandler {
    /**
     * Checked first by canQuickLaunch, getReadyRuntimeId, scheduleIdlePrewarm, resumeDeferred and
     * launchGame; each one returns or fails at once while it is set.
     */
    public volatile boolean destroyed;
    public boolean disposed;
    // 当前启动请求的结果回调；非空表示有启动正在进行。
    public AdmittedLaunch pendingCallback;
    /**
     * A host reply still waiting for an answer; rejectPendingReply clears it before rejecting, and
     * while it is non-null canQuickLaunch and getReadyRuntimeId return null.
     */
    public NshHostReply pendingReply;
    public HostAction hostAction;
    /**
     * These four are only read by launchGame, and only when the request repeats cachedRequestToken
     * and cachedLaunchIndex; otherwise null is passed on for each.
     */
    public String cachedGameId;
    public String cachedSessionId;
    public String cachedChannel;
    public String cachedSource;
    // active = 已就绪的会话；pending = 已发出但尚未就绪的会话。
    public volatile LaunchRecord activeLaunch;
    public volatile LaunchRecord pendingLaunch;
    /**
     * Signal state of one launch for markLaunchSignal; it is replaced when a signal for a
     * different launch arrives and cleared by resetState.
     */
    public LaunchSignalState activePw;
    public final NshView hostView;
    public final NativeBridge bridge;
    public final HomeLaunchManager infra;
    public final HostBridge3 hostInfo;
    public String cachedRequestToken;
    /**
     * Starting at -1 means no real launch counts as a replay at first, because launchGame rejects
     * a negative launchIndex before it compares the cache.
     */
    public int cachedLaunchIndex;
    /**
     * While its entries are non-empty, launchGame accepts only the request token and launchIndex
     * that equal this plan's request and generation.
     */
    public ApiRoutePlan cachedSpec;
    /**
     * Keyed by owner key and filled by cacheLaunchInfo; resetState empties it.
     */
    public final LaunchInfoCache launchInfoCache;
    public final GameEventReporter callbackListener;
    public final Context appContext;
    public final GameCacheManager cacheManager;
    public final GameRuntime gameRuntime;
    public BridgeTask ownerProvider;
    /**
     * Null when no main looper is available; the same value is handed to IdleCallback.
     */
    public Handler mainHandler;
    public Function0<?> idleTask;
    public Function0<?> prewarmTask;
    // Set while a launch of an account without a known age group may still be given up.
    public CallerInfo launchCancellation;
    public StorageBridge storage;
    // The account host as the age check sees it (DbCallback kind 13).
    public final HostSession session;
    public Function0<?> primarySubscription;
    public Function0<?> secondarySubscription;
    public GameEventListener eventListener;
    // The page's ids for the launch in flight, kept for its reports.
    public String attemptId;
    public String rootOriginActionId;
    public String directOriginActionId;
    public String analyticsParentRef;
    // Idle work waits for the page's first screen; MainActivity sets this then.
    public boolean startRetainedAfterFirstPaint;

    /**
     * The manager must be assigned to infra before the cache manager is built, because that
     * constructor receives the field rather than the local.
     */
    public GameLaunchController(MainActivity activity, NshView nshView, NativeBridge nativeBridge) {
        HomeLaunchManager manager = new HomeLaunchManager(activity, nativeBridge);
        HostBridge3 host = new HostBridge3(nativeBridge.transport);
        hostView = nshView;
        bridge = nativeBridge;
        infra = manager;
        hostInfo = host;
        cachedRequestToken = "";
        cachedLaunchIndex = -1;
        cachedSpec = ApiRoutePlan.EMPTY;
        launchInfoCache = new LaunchInfoCache();
        callbackListener = new GameEventReporter(this);
        appContext = activity.getApplicationContext();
        Context applicationContext = activity.getApplicationContext();
        AppContextHolder contextHolder = new AppContextHolder(nativeBridge);
        cacheManager = new GameCacheManager(applicationContext, infra, contextHolder);
        storage = new StorageBridge(cacheManager);
        session = new HostSession(nativeBridge.transport, nativeBridge.gameLaunchWorker);
        gameRuntime = GameRuntimes.current;

        // 注册 nsh request / callback router。
        GameLauncher.bindOwner(hostInfo);
        // A static slot, so building another controller later replaces this one there.
        GameLauncher.runtime = this;

        BridgeTask provider = ownerProvider = new BridgeTask(nativeBridge, 3);
        GameHostBridge.setOwnerFingerprintProvider(provider);

        // Without a main looper the handler stays null and the idle callback gets null.
        Handler handler;
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            handler = new Handler(mainLooper);
        } else {
            handler = null;
        }
        mainHandler = handler;
        idleTask = GameHostBridge.registerMw(new IdleCallback(this, handler, nativeBridge));
        prewarmTask = GameHostBridge.registerPw(new PrewarmCallback(this, nativeBridge));
        // MainActivity's closeGame releases the two registrations under these names.
        primarySubscription = idleTask;
        secondarySubscription = prewarmTask;
    }

    /**
     * Builds the launch result with the flag set to true; nothing is sent when the builder returns
     * null.
     */
    public static final void dispatchLaunchState(GameLaunchController controller, LaunchRecord session) {
        JSONObject msg = PerfReporter.buildLaunchResult(session.gameId(), session.sessionId(), session.channel(), true,
                session.source());
        if (msg != null) {
            controller.bridge.sendAnalytics(msg);
        }
    }

    /**
     * The notice path serves as the session id. The active launch matches only on a non-empty
     * equal session id. A pending launch also matches on a non-empty token with equal launch
     * index: a pending token "t" with index 2 matches a notice with an empty path, token "t" and
     * type 2. Null means no record fits.
     */
    public static final LaunchRecord findMatchingLaunch(GameLaunchController controller, ResourcePool notice) {
        String sessionId = notice.getPath();
        LaunchRecord active = controller.activeLaunch;
        if (active != null) {
            if (sessionId.length() > 0 && Intrinsics.areEqual(active.sessionId(), sessionId)) return active;
        }
        LaunchRecord pending = controller.pendingLaunch;
        if (pending != null) {
            // 依次按 sessionId、requestToken + launchIndex 匹配；都为空时匹配仍在进行中的启动。
            boolean matches = sessionId.length() > 0 && Intrinsics.areEqual(pending.sessionId(), sessionId)
                    || notice.getToken().length() > 0
                            && Intrinsics.areEqual(pending.requestToken(), notice.getToken())
                            && pending.launchIndex() == notice.getType()
                    || controller.pendingCallback != null && sessionId.length() == 0
                            && notice.getToken().length() == 0;
            if (matches) return pending;
        }
        return null;
    }

    /**
     * With a non-null expected reply, nothing happens unless it is the very reply now pending, so
     * a caller holding an older reply cannot reject a newer one.
     */
    public final void rejectPendingReply(String reason, NshHostReply expected) {
        NshHostReply reply = this.pendingReply;
        if (reply == null) {
            return;
        }
        if (expected != null && reply != expected) {
            return;
        }
        // Cleared before reject is called, so a reject that throws still leaves no pending reply;
        // the throw is swallowed.
        this.pendingReply = null;
        // An empty reason falls back to the stock rejection message.
        String msg = reason.length() != 0 ? reason : LaunchMessages.messageFor("launch_rejected");
        try {
            reply.reject(msg);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Three-valued: null means no answer (destroyed, empty id, busy, missing manager, launching or
     * unknown current game). TRUE means the container is idle or being destroyed. Otherwise the
     * answer is whether the current game differs, e.g. running "a": asking for "a" gives false,
     * "b" gives true.
     */
    public final Boolean canQuickLaunch(String gameId) {
        if (destroyed) {
            return null;
        }
        if (gameId.length() == 0) {
            return null;
        }
        if (pendingReply != null || pendingCallback != null) {
            return null;
        }
        HomeLaunchManager rt = this.infra;
        if (rt == null || rt.destroyed) {
            return null;
        }
        if (gameId.length() == 0) {
            return null;
        }
        boolean running = rt.sessionState.phase == ContainerPhase.LAUNCHING;
        if (running) {
            return null;
        }
        if (rt.sessionState.phase == ContainerPhase.IDLE || rt.sessionState.phase == ContainerPhase.DESTROYING) {
            return Boolean.TRUE;
        }
        String currentGameId;
        SessionMeta meta = rt.sessionState.sessionMeta();
        currentGameId = meta != null ? meta.getContentGameId() : null;
        if (currentGameId != null && currentGameId.length() > 0) {
            return !currentGameId.equals(gameId);
        }
        return null;
    }

    /**
     * Each record's perf session is reset before the record is dropped, so perf data of an
     * unfinished launch does not carry over.
     */
    public final void resetState() {
        LaunchRecord active = this.activeLaunch;
        if (active != null) {
            PerfReporter.resetSession(active.sessionId());
        }
        LaunchRecord pending = this.pendingLaunch;
        if (pending != null) PerfReporter.resetSession(pending.sessionId());
        this.activeLaunch = null;
        this.pendingLaunch = null;
        this.activePw = null;
        this.launchInfoCache.clear();
    }

    /** 当前运行时可直接复用时返回其 requestToken，否则返回 null。 */
    public final String getReadyRuntimeId(String gameId) {
        if (destroyed) return null;
        if (pendingReply != null || pendingCallback != null) return null;
        HomeLaunchManager rt = this.infra;
        if (rt == null || rt.destroyed) return null;
        boolean isDbg = rt.isPreloadBlocked();
        if (isDbg) return null;
        if (gameId.length() == 0) return null;
        // Only a running container or one kept alive while hidden can be reused.
        boolean runningState = rt.sessionState.phase == ContainerPhase.RUNNING || rt.sessionState.phase == ContainerPhase.HIDDEN_KEEP_ALIVE;
        if (!runningState) return null;
        HandleRequest session = rt.currentSnapshot();
        if (session == null) return null;
        RuntimeLaunchSession runtimeSession = session.launchSession;
        if (runtimeSession == null) {
            return null;
        }
        SessionMeta meta = rt.sessionState.sessionMeta();
        // The game id must agree in three places: the session meta, the runtime session's
        // admission and the snapshot's app id.
        if (!Intrinsics.areEqual(meta != null ? meta.getContentGameId() : null, gameId)) {
            return null;
        }
        if (!runtimeSession.getAdmission().gameId.equals(gameId) || !Intrinsics.areEqual(session.getAppId(), gameId)) return null;
        // The runtime session must belong to this snapshot, i.e. its session id equals the
        // snapshot's request token.
        if (!Intrinsics.areEqual(runtimeSession.getSessionId(), session.getRequestToken())) return null;
        NativeBridge runtimeBridge = rt.bridge;
        // The account that launched the runtime must still be the bridge's current session.
        if (!runtimeSession.getOrigin().matchesSession(runtimeBridge)) return null;
        AnalyticsClient analytics = runtimeBridge.analyticsSink;
        // The transport must report blocked as exactly FALSE; a null answer counts as blocked.
        if (analytics == null || !analytics.isPrivacyAccepted()
                || !Intrinsics.areEqual(runtimeBridge.transport.isBlocked(), Boolean.FALSE)) return null;
        // 截止时间已过的会话不可复用。
        long now = SystemClock.elapsedRealtime();
        Number deadline = rt.sessionState.deadline();
        // Both limits are on the elapsedRealtime clock, and reaching a limit exactly already
        // counts as expired.
        if (deadline != null && deadline.longValue() <= now) return null;
        Number notAfter = rt.sessionState.notAfter();
        if (notAfter != null && notAfter.longValue() <= now) return null;
        if (!rt.containerFor(session.getRuntimeFamily()).isReady(session)) return null;
        String requestToken = session.getRequestToken();
        // An empty request token is reported as null, so callers never receive "".
        return requestToken.length() > 0 ? requestToken : null;
    }

    /**
     * The bridge is marked prewarmed only while it is not disposed and isReady holds. Any throw
     * counts as not prewarmed. The engine prewarm is scheduled only for a manager whose preload is
     * not blocked, in IDLE state, and scheduling failures are only logged.
     */
    public final void scheduleIdlePrewarm() {
        // Privacy consent is required before any prewarm work, including taking the preload slot.
        if (destroyed || hostInfo == null || !CommonUtils2.isPrivacyAccepted(this.bridge)) {
            return;
        }
        boolean prewarmed;
        try {
            if (!this.bridge.isDisposed() && this.bridge.isReady()) {
                // The slot is taken as soon as the bridge is ready, even if the engine prewarm
                // below is then skipped.
                this.bridge.consumePreloadSlot();
                prewarmed = true;
            } else {
                prewarmed = false;
            }
        } catch (Throwable e) {
            prewarmed = false;
        }
        if (prewarmed) {
            HomeLaunchManager manager = this.infra;
            if (manager != null && !manager.destroyed && !manager.isPreloadBlocked()
                    && manager.sessionState.phase == ContainerPhase.IDLE) {
                try {
                    PrewarmManager.start(manager.context);
                } catch (Throwable e) {
                    Log.w("NshGame", "dradabex_idle_prewarm_schedule_failed");
                }
            }
        }
    }

    /**
     * Runs the idle prewarm that was held back until the page's first screen; MainActivity calls
     * this after the first screen and on each return to the foreground after it.
     */
    public final void resumeDeferred() {
        // Before the first screen has set the flag, the call does nothing.
        if (destroyed || !startRetainedAfterFirstPaint) {
            return;
        }
        scheduleIdlePrewarm();
    }

    /** 两路就绪信号都到齐后，向 bridge 上报一次启动完成。 */
    public final void markLaunchSignal(LaunchRecord session, boolean primary) {
        LaunchSignalState state = this.activePw;
        // A signal for a different game, session or launch index starts fresh state, so signals of
        // two launches never combine into one report.
        if (state == null || !Intrinsics.areEqual(state.gameId(), session.gameId())
                || !Intrinsics.areEqual(state.sessionId(), session.sessionId())
                || state.launchIndex() != session.launchIndex()) {
            state = new LaunchSignalState(session.gameId(), session.sessionId(), session.launchIndex());
            this.activePw = state;
        }
        if (primary) {
            state.markPrimary();
        } else {
            state.markSecondary();
        }
        // Set once both signals are in; the reported flag keeps later repeats from sending again
        // for the same state.
        if (state.hasPrimary() && state.hasSecondary() && !state.isReported()) {
            state.markReported();
            NativeBridge nativeBridge = this.bridge;
            String gameId = session.gameId();
            String sessionId = session.sessionId();
            String channel = session.channel();
            // Timestamps are taken before the lock, so waiting on stateMonitor does not shift them.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long currentTimeMillis = System.currentTimeMillis();
            AuthCredential credential;
            try {
                // The state is already marked reported, so if the credential is rejected this
                // launch is never reported.
                credential = new AuthCredential(gameId, sessionId, channel, 1);
            } catch (IllegalArgumentException e) {
                return;
            }
            AnalyticsClient analytics;
            HeartbeatClient queue;
            String sessionKey;
            // The binding fields are read and replaced under stateMonitor. Nothing happens once
            // the bridge is closed.
            synchronized (nativeBridge.stateMonitor) {
                if (nativeBridge.disposed) {
                    return;
                }
                analytics = nativeBridge.analyticsSink;
                queue = nativeBridge.heartbeatScheduler;
                // The fields are reset only for a different launch, so a repeat for the same
                // launch keeps its event ref and carrier flag.
                if (!nativeBridge.matchesBinding(gameId, sessionId, channel)) {
                    nativeBridge.boundKey = gameId;
                    nativeBridge.boundScope = sessionId;
                    nativeBridge.boundToken = channel == null ? "" : channel;
                    nativeBridge.pendingEventRef = analytics == null ? "" : analytics.getSessionKey();
                    nativeBridge.pendingCarrier = false;
                    nativeBridge.pendingRecord = null;
                }
                sessionKey = nativeBridge.pendingEventRef;
            }
            // The heartbeat is queued only with a queue, an analytics sink and a non-empty event
            // ref; otherwise the report is dropped silently.
            if (queue != null && analytics != null && sessionKey != null && !sessionKey.isEmpty()) {
                HeartbeatConsumer report = new HeartbeatConsumer(credential, analytics, sessionKey);
                queue.enqueue(new LaunchHeartbeatTask(queue, credential, elapsedRealtime, currentTimeMillis, report));
            }
        }
    }

    /**
     * Merges into the owner's previous entry: an empty token keeps the old token, a negative gen
     * keeps the old index, and a null or empty info key keeps the old key when one exists.
     * Example: previous ("t", 3, "k"), call ("", 5, "") stores ("t", 5, "k").
     */
    public final void cacheLaunchInfo(int gen, String ownerKey, String requestToken, String infoKey) {
        if (ownerKey.length() == 0) return;
        // A call bringing no token, no index and no info key changes nothing.
        if (requestToken.length() == 0 && gen < 0 && (infoKey == null || infoKey.length() == 0)) return;
        LaunchInfoCache cache = this.launchInfoCache;
        CachedLaunchInfo prev = (CachedLaunchInfo) cache.get(ownerKey);
        String rt = requestToken;
        if (rt.length() == 0) {
            rt = prev != null ? prev.requestToken() : null;
            if (rt == null) rt = "";
        }
        int gi = gen >= 0 ? gen : (prev != null ? prev.launchIndex() : -1);
        String ik = infoKey != null && (infoKey.length() > 0 || prev == null) ? infoKey : (prev != null ? prev.infoKey() : null);
        CachedLaunchInfo entry = new CachedLaunchInfo(rt, gi, ik);
        cache.put(ownerKey, entry);
    }

    /**
     * Reports only for the active launch and only when the given session id equals its own; the
     * owner key is only checked for being non-empty.
     */
    public final void sendLaunchStarted(String ownerKey, String sessionId) {
        LaunchRecord active = this.activeLaunch;
        if (active == null) return;
        if (ownerKey.length() == 0) return;
        if (sessionId.length() == 0) return;
        if (!sessionId.equals(active.sessionId())) {
            return;
        }
        bridge.reportEvent(active.gameId(), sessionId, active.channel(), 1, false);
    }

    /**
     * Same as dispatchLaunchState but built with the default result builder.
     */
    public final void dispatchLaunchStatus(LaunchRecord session) {
        JSONObject msg = PerfReporter.buildLaunchResultDefault(session.gameId(), session.sessionId(), session.channel(),
                session.source());
        if (msg != null) bridge.sendAnalytics(msg);
    }

    public final void sendViewEvent(String key, Map arguments) {
        NshView h = this.hostView;
        if (h == null) return;
        try {
            // A failed send is logged with the event key and never reaches the caller.
            h.send(key, arguments);
        } catch (Throwable e) {
            Log.w("NshGame", "event_send_failed:".concat(key));
        }
    }

    /**
     * Each rejection calls callback.fail with a code and a user message and returns before
     * pendingCallback is set, so a rejected request leaves no launch in progress.
     */
    public final void launchGame(LaunchInfo runtime, AdmissionResult admission, String sessionId, String requestToken,
            int launchIndex, long startedAtMs, long deadline, Long notAfter, LaunchCredentials origin,
            LaunchStateCheck launchState, AdmittedLaunch callback) {
        if (destroyed) {
            callback.fail("sdk_unavailable", "\u6e38\u620f\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return;
        }
        // 已有启动进行中时不接受新的启动。
        if (pendingCallback != null) {
            callback.fail("game_launch_not_ready", "\u6e38\u620f\u6b63\u5728\u542f\u52a8\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return;
        }
        HomeLaunchManager manager = this.infra;
        if (manager == null) {
            callback.fail("runtime_consumer_unbound", "\u5f53\u524d\u7248\u672c\u6682\u4e0d\u652f\u6301\u8be5\u6e38\u620f\u8fd0\u884c\u65f6");
            return;
        }
        // No start response can be built for this runtime info, so it is treated as unsupported.
        RuntimeStartV2Response response = MediaUtils.buildRuntimeStartResponse(runtime);
        if (response == null) {
            callback.fail("runtime_consumer_unbound", "\u5f53\u524d\u7248\u672c\u6682\u4e0d\u652f\u6301\u8be5\u6e38\u620f\u8fd0\u884c\u65f6");
            return;
        }
        // The account that asked for the launch must still be the bridge's session; otherwise the
        // launch counts as cancelled.
        if (!origin.matchesSession(bridge)) {
            callback.fail("game_launch_cancelled", "\u542f\u52a8\u5df2\u53d6\u6d88");
            return;
        }
        SessionSnapshot snapshot;
        // A throwing snapshot only counts as no match; admission below decides on that flag rather
        // than failing here.
        try {
            snapshot = bridge.buildSession();
        } catch (Throwable e) {
            snapshot = null;
        }
        boolean sessionMatches = snapshot != null && snapshot.loggedIn && snapshot.authenticated
                && origin.accountId.equals(snapshot.accountId)
                && origin.sessionId.equals(snapshot.sessionId);
        FlaggedText accepted = LaunchAdmission.admit(LaunchAdmission.buildInput(origin, sessionId, sessionMatches));
        if (!accepted.flag) {
            String code = accepted.text;
            // The admission's own code is used when it gives one.
            callback.fail(code != null ? code : "game_launch_not_ready",
                    "\u5f53\u524d\u8d26\u53f7\u65e0\u6cd5\u542f\u52a8\u8be5\u6e38\u620f");
            return;
        }
        if (launchState.isRunning()) {
            callback.fail("game_launch_cancelled", "\u542f\u52a8\u5df2\u53d6\u6d88");
            return;
        }
        long nowMono = SystemClock.elapsedRealtime();
        // Both limits are on the elapsedRealtime clock; reaching a limit exactly counts as
        // expired.
        if (deadline <= nowMono || notAfter != null && notAfter <= nowMono) {
            callback.fail("game_launch_expired", "\u51c6\u5165\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u8bd5");
            return;
        }
        if (launchIndex < 0) {
            callback.fail("game_launch_invalid_response", "\u542f\u52a8\u53c2\u6570\u65e0\u6548");
            return;
        }
        ApiRoutePlan spec = this.cachedSpec;
        if (!spec.entries.isEmpty()) {
            // An invalid token is compared as "", so it matches only a plan whose request is
            // empty.
            String token = ApiRoutePlan.isValidRequest(requestToken) ? requestToken : "";
            if (!spec.request.equals(token) || spec.generation != launchIndex) {
                callback.fail("game_launch_invalid_response", "\u542f\u52a8\u53c2\u6570\u65e0\u6548");
                return;
            }
        }
        // 同一 requestToken 与 launchIndex 的重试沿用之前缓存的字段。
        boolean replay = Intrinsics.areEqual(this.cachedRequestToken, requestToken) && this.cachedLaunchIndex == launchIndex;
        String gid = replay ? this.cachedGameId : null;
        String ch = replay ? this.cachedSessionId : null;
        String sn = replay ? this.cachedChannel : null;
        String sid = replay ? this.cachedSource : null;
        // Engine type of the package; null leaves the cache state below unknown.
        final String src = PerfReporter.engineTypeForRuntime(runtime.packageType);
        long processSpawnMs = SystemClock.elapsedRealtime();
        // 从 startedAtMs 起的等待时长，上限 600 秒；无起点时为 -1。
        long waitMs;
        // Example: started at 1000 ms and now 5000 ms gives 4000; started at 1000 and now 700000
        // gives the 600000 cap; a start of 0 or later than now gives -1.
        if (startedAtMs > 0L && processSpawnMs >= startedAtMs) {
            waitMs = processSpawnMs - startedAtMs;
            if (waitMs > 600000L) {
                waitMs = 600000L;
            }
        } else {
            waitMs = -1L;
        }
        // 按本地缓存判断本次启动的冷热程度："hot" / "warm" / "cold"，无法判断时为 null。
        String cacheState;
        try {
            Context context = this.appContext;
            if (context == null || src == null) {
                cacheState = null;
            } else {
                String bundleId = runtime.miniappId;
                // Maker games: hot when client_version.json exists or the project's update
                // directory has any entry; cold when it is missing or empty; null without a
                // project id.
                if (src.equals("maker")) {
                    SparkLaunchData spark = runtime.launchData;
                    String projectId = GameCacheUtils.extractProjectIdFromConfig(spark != null ? (String) spark.launchParams : null);
                    if (projectId == null) {
                        cacheState = null;
                    } else {
                        File filesDir = context.getFilesDir();
                        File updateSubDir = new File(GameCacheUtils.getUpdateSrcDir(filesDir), projectId);
                        if (new File(updateSubDir, "client_version.json").isFile()) {
                            cacheState = "hot";
                        } else if (!updateSubDir.isDirectory()) {
                            cacheState = "cold";
                        } else {
                            String[] rawEntries = updateSubDir.list();
                            cacheState = rawEntries == null || rawEntries.length == 0 ? "cold" : "hot";
                        }
                    }
                } else if (src.equals("h5")) {
                    if (bundleId.length() == 0) {
                        cacheState = null;
                    } else {
                        // H5 games can only be warm or cold here, never hot.
                        cacheState = H5CacheProbe.isCached(context, bundleId) ? "warm" : "cold";
                    }
                } else if (src.equals("webglhost")) {
                    if (bundleId.length() == 0) {
                        cacheState = null;
                    } else {
                        File appRoot = DownloaderUtils.INSTANCE.getAppRootDir(context, bundleId);
                        File releaseRoot = new File(appRoot, "release");
                        if (!releaseRoot.isDirectory()) {
                            cacheState = "cold";
                        } else {
                            Long vc = runtime.versionId;
                            Integer vs = runtime.packageId;
                            // Example: versionId 12 with no packageId gives suffix 0, so
                            // release/12/0 is checked first, then a non-empty release/12.
                            int suffix = vs != null ? vs.intValue() : 0;
                            // 当前版本目录 releaseRoot/{vc}/{suffix}/ 或旧版目录 releaseRoot/{vc}/ 存在即为 hot。
                            boolean versionCached = false;
                            if (vc != null) {
                                File versionDir = new File(releaseRoot, vc + "/" + suffix);
                                File legacyDir = new File(releaseRoot, String.valueOf(vc));
                                if (versionDir.isDirectory()) {
                                    versionCached = true;
                                } else if (legacyDir.isDirectory()) {
                                    String[] legacyEntries = legacyDir.list();
                                    versionCached = legacyEntries != null && legacyEntries.length != 0;
                                }
                            }
                            if (versionCached) {
                                cacheState = "hot";
                            } else {
                                String[] rootEntries = releaseRoot.list();
                                // Another version cached under release still makes the start warm;
                                // an empty release root makes it cold.
                                cacheState = rootEntries == null || rootEntries.length == 0 ? "cold" : "warm";
                            }
                        }
                    }
                } else {
                    cacheState = null;
                }
            }
        } catch (Throwable e) {
            cacheState = null;
        }
        Boolean makerReady;
        if (Intrinsics.areEqual(src, "maker")) {
            try {
                // Only maker launches record whether the preload slot was used; other types report
                // null.
                makerReady = this.bridge.preloadSlotUsed;
            } catch (Throwable e) {
                makerReady = null;
            }
        } else {
            makerReady = null;
        }
        PerfReporter.setAdmission(sessionId, waitMs, cacheState, makerReady);
        PerfReporter.setProcessSpawn(processSpawnMs, sessionId);
        // The record keeps the cached game id only for a replay; otherwise it gets null.
        LaunchRecord record = new LaunchRecord(admission.gameId, sessionId, launchIndex, admission.token,
                processSpawnMs, gid, src, requestToken);
        // Set before the job starts, so notices that arrive early can already be matched to this
        // launch.
        this.pendingLaunch = record;
        AppStateDispatcher dispatcher = AppStateDispatcher.instance;
        dispatcher.execute(new AppStateLaunchTask(dispatcher, 0));
        // From here on, further launchGame calls fail as not ready until this callback is cleared.
        this.pendingCallback = callback;
        // The account origin carries no profile; the grant's profile reaches the session as its own field.
        CachePolicy cachePolicy = new CachePolicy(admission.gameId, null, 0);
        AdDispatch originTask = new AdDispatch(28, origin, this);
        AdDispatch stateTask = new AdDispatch(29, this, launchState);
        DispatchTask6 dispatchTask = new DispatchTask6(this, 21);
        RuntimeLaunchSession launchSession = new RuntimeLaunchSession(admission, runtime, sessionId, requestToken,
                launchIndex, deadline, notAfter, cachePolicy, origin, originTask, spec, response, stateTask, dispatchTask);
        GameEventReporter listener = this.callbackListener;
        LaunchContext ctx = new LaunchContext(this, sessionId, gid, ch, sn, sid, record, requestToken, launchIndex, src);
        ConfigAction resultAction = new ConfigAction(this, record, callback, 5);
        // 取消上一次尚未结束的启动任务，再开始本次启动。
        Job previous = manager.launchJob;
        if (previous != null) {
            previous.cancel(null);
        }
        // The new job replaces the manager's launchJob, so the next launch can cancel it.
        manager.launchJob = MediaUtils.launch(manager.scope, null,
                new LaunchRunner(launchSession, resultAction, manager, listener, ctx, null), 3);
    }
}
