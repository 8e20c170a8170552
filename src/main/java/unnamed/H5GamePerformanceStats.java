/*
 * Collects H5 game performance data through one process-wide instance. Launch-stage timestamps and
 * network request start times are kept per context hash code in concurrent maps, and frame
 * monitoring state is kept per activity in RenderSession objects. reportGameLaunch reads and
 * writes the launch timestamps, turns them into cost fields and sends one APM event per stage, but
 * only for the activity instance bound to the game session in the host key-value store.
 * startFrameMonitoring registers a frame metrics listener and a 15-second timeout on the lazily
 * created handler, and stopFrameMonitoring and onActivityDestroyed undo both. Collection is gated
 * by isPerformanceReport.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;

import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.statistics.IPerformanceStatistics;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.instantgame.capability.utils.TrackExtKt;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.Result.Failure;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlin.ResultKt;

/**
 * Performance statistics delegate for H5 games. Provides frame rate monitoring
 * and game launch metrics.
 * Singleton implementation shared across activities.
 */
public final class H5GamePerformanceStats implements IPerformanceStatistics {

    /**
     * Cached answer of isPerformanceReport. Null means not yet decided, and the first call sets it
     * to TRUE. It is volatile, so a value written on one thread is seen by the others.
     */
    public static volatile Boolean performanceReportEnabled = null;

    /** Shared scope for launch reporting tasks. */
    public static final CoroutineScope coroutineScope;

    /**
     * Random UUID drawn once when the class initialises. Every getPerformanceSessionId call in one
     * process returns the same id, and a new process gets a new one.
     */
    public static final String PERFORMANCE_SESSION_ID = java.util.UUID.randomUUID().toString();

    public static final String storeName = "performancestatistics_h5_game";

    /**
     * Lazily obtained host key-value store; binds a session id to a single activity token
     * so that launch reports of other instances are skipped.
     */
    public static final Lazy hostStore$delegate = LazyKt.lazy(LazyResourceFactory.kvDefault);

    /** Stores launch flow timestamps. Outer: Activity hash code. */
    public static final ConcurrentHashMap optionTimesByActivity;

    /** Stores network request start times. Outer: Context hash code. */
    public static final ConcurrentHashMap networkStartTimesByActivity;

    /** Stores frame monitoring state. Outer: Activity hash code. */
    public static final ConcurrentHashMap frameMetricsByActivity;

    /** Handler on the main looper. */
    public static final Handler mainHandler;

    /** Lazily created handler for frame metrics callbacks and the monitoring timeout. */
    public static final Lazy mainHandler$delegate;

    /**
     * Singleton through which the instance methods are reached. The maps, scope and handlers are
     * static and shared by all callers.
     */
    public static final H5GamePerformanceStats INSTANCE = new H5GamePerformanceStats();

    /** Cancels the timeout runnable and releases the registered listener on the main thread. */
    public static void stopFrameMonitoring(RenderSession session) {
        // Holds the listener taken inside the lock so it can be released after the lock is
        // dropped.
        Ref.ObjectRef listenerRef = new Ref.ObjectRef();
        TaskRunnable3 renderer;
        synchronized (session) {
            // Already stopped with no listener left, so repeated stop calls return here and do
            // nothing.
            if (!session.running && session.sessionListener == null) return;
            session.running = false;
            listenerRef.element = session.sessionListener;
            renderer = session.renderer;
            // Clearing both fields under the lock lets only one caller obtain the listener and the
            // timeout runnable. Each is therefore released at most once, even if stop races with
            // the timeout or with the destroy callback.
            session.sessionListener = null;
            session.renderer = null;
        }

        // Removing the pending timeout keeps it from firing after monitoring has already stopped.
        if (renderer != null) {
            ((Handler) mainHandler$delegate.getValue()).removeCallbacks(renderer);
        }

        H5GameActivity activity = (H5GameActivity) session.hostRef.get();
        // Once the host activity is gone there is no window to remove the listener from, so
        // nothing more is done.
        if (activity == null || listenerRef.element == null) return;

        FetchTask fetchTask = new FetchTask(28, activity, listenerRef);
        // Listener removal runs on the main thread: at once when already there, otherwise posted
        // to mainHandler.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            fetchTask.run();
        } else {
            mainHandler.post(fetchTask);
        }
    }

    public static IHostKeyValueStore getHostStore() {
        return (IHostKeyValueStore) hostStore$delegate.getValue();
    }

    /** Samples display refresh rate with API level fallbacks; 60 when unknown or outside 30..240. */
    public static float getRefreshRate3(H5GameActivity activity) {
        Object rate;
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            Float displayRate = null;
            boolean isApi30 = sdkInt >= 30;

            // On API 30 and above the activity's own display is asked first. A null display or a
            // thrown error leaves displayRate null, so the WindowManager default display is used
            // instead.
            if (isApi30) {
                Object refreshRate;
                try {
                    Display display = activity.getDisplay();
                    refreshRate = display != null ? Float.valueOf(display.getRefreshRate()) : null;
                } catch (Throwable t) {
                    refreshRate = ResultKt.createFailure(t);
                }
                if (!(refreshRate instanceof Failure)) {
                    displayRate = (Float) refreshRate;
                }
            }

            float r = displayRate != null
                    ? displayRate.floatValue()
                    : activity.getWindowManager().getDefaultDisplay().getRefreshRate();

            // Values outside 30..240 Hz, NaN or infinity become 60. For example, 144 stays 144,
            // while 24 or 0 yields 60.
            boolean inRange = (30.0f <= r && r <= 240.0f) && !Float.isInfinite(r) && !Float.isNaN(r);
            rate = inRange ? Float.valueOf(r) : Float.valueOf(60.0f);
        } catch (Throwable t) {
            rate = ResultKt.createFailure(t);
        }

        // A throwable anywhere in the lookup, including the fallback display call, also yields 60,
        // so callers always get a rate within 30..240.
        if (rate instanceof Failure) {
            rate = Float.valueOf(60.0f);
        }
        return ((Number) rate).floatValue();
    }

    /** Stops frame monitoring for the given activity, if any. */
    public static void onActivityDestroyed(H5GameActivity activity) {
        // Only monitoring is stopped; the session entry itself stays in frameMetricsByActivity.
        Integer activityId = Integer.valueOf(activity.hashCode());
        RenderSession session = (RenderSession) frameMetricsByActivity.get(activityId);
        if (session == null) return;

        stopFrameMonitoring(session);
    }

    static {
        // SupervisorJob keeps one failing child coroutine from cancelling the shared scope and its
        // other launches. The scope's work runs on the IO dispatcher.
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        coroutineScope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
        // Inner map holds Integer launch option code to Long timestamp. reportGameLaunch fills it
        // and getOptionTime reads it.
        optionTimesByActivity = new ConcurrentHashMap();
        // Inner map holds request id string to Long start time, filled by putNetworkStartTime.
        networkStartTimesByActivity = new ConcurrentHashMap();
        // A CacheCleanupCoroutine is launched once here, on the IO scope, when the class first
        // initialises.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CacheCleanupCoroutine(2, null, 0));
        // Values are RenderSession objects produced through SessionFactory in
        // startFrameMonitoring.
        frameMetricsByActivity = new ConcurrentHashMap();
        mainHandler = new Handler(Looper.getMainLooper());
        mainHandler$delegate = LazyKt.lazy(LazyResourceFactory.perfMetricsHandler);
    }

    /** Registers a frame metrics listener on the activity's window unless monitoring already runs. */
    public final void startFrameMonitoring(H5GameActivity activity) {
        // Nothing is monitored when reporting is disabled.
        if (!isPerformanceReport()) return;

        // Window listener registration happens on the main thread. From any other thread the
        // request is handed to mainHandler through SampleRunnable, and this call returns.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            SampleRunnable sampleRunnable = new SampleRunnable(activity, 9);
            mainHandler.post(sampleRunnable);
            return;
        }

        // A finishing or destroyed activity gets no listener, so nothing is left registered on a
        // dead window.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        Integer activityId = Integer.valueOf(activity.hashCode());
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String sessionId = activity.buildRunningGameInfo().getSessionId();
        // A null session id becomes an empty key for the session.
        String sessionKey = sessionId == null ? "" : sessionId;
        SessionFactory factory = new SessionFactory(sessionKey, activity, elapsedRealtime);
        // compute runs the factory atomically for this hash code. A null result means there is no
        // session, and the method stops.
        RenderSession session = (RenderSession) frameMetricsByActivity.compute(activityId, factory::invoke);

        if (session == null) return;

        synchronized (session) {
            // The running flag is set and checked under the session lock, so a second start while
            // already running does nothing.
            if (!session.running) {
                session.running = true;

                // Counters are reset so a restarted session carries no frames from an earlier run.
                // A timestamp of -1 marks that no frame was recorded yet.
                session.lastFrameNanos = elapsedRealtime;
                PlaybackQualityCounter frameStats = session.frameStats;
                frameStats.totalFrames = 0L;
                frameStats.keyFrames = 0L;
                frameStats.syncFrames = 0L;
                frameStats.seenPresentation = false;
                frameStats.jankCount = 0L;
                frameStats.jankTotalUs = 0L;
                frameStats.hasAnchor = false;
                frameStats.anchorTimestamp = -1L;
                frameStats.anchorDuration = 0L;
                frameStats.anchorKeyframe = false;
                frameStats.lastTimestamp = -1L;

                float targetFps = getRefreshRate3(activity);
                session.targetFps = targetFps;
                // The frame interval comes from the refresh rate and is floored at 4 ms. For
                // example, 60 Hz gives 1e9 / 60 ≈ 16,666,666 ns, and 120 Hz gives about 8,333,333
                // ns.
                long frameIntervalNanos = (long) (1_000_000_000f / targetFps);
                session.frameIntervalNanos = Math.max(frameIntervalNanos, 4_000_000L);

                FrameMetricsListener listener = new FrameMetricsListener(session);

                Object registered;
                try {
                    // Listener callbacks are delivered on the lazily created handler, not on
                    // mainHandler.
                    activity.getWindow().addOnFrameMetricsAvailableListener(listener, (Handler) mainHandler$delegate.getValue());
                    registered = Boolean.TRUE;
                } catch (Throwable t) {
                    registered = ResultKt.createFailure(t);
                }

                Object succeeded = registered;
                if (registered instanceof Failure) {
                    succeeded = Boolean.FALSE;
                }

                // If registration failed, running is cleared again so a later call can try anew,
                // and no listener or timeout is stored.
                if (!((Boolean) succeeded).booleanValue()) {
                    session.running = false;
                    return;
                }

                // The listener is kept only after it registered, so stopFrameMonitoring only
                // removes one that was actually added.
                session.sessionListener = listener;

                // The timeout runnable is stored in the session so stopFrameMonitoring can cancel
                // it. It is then posted to run 15000 ms later on the same handler as the listener.
                TaskRunnable3 renderer = new TaskRunnable3(session, 14);
                session.renderer = renderer;
                ((Handler) mainHandler$delegate.getValue()).postDelayed(renderer, 15000L);
            }
        }
    }

    @Override
    public Long getNetworkStartTime(Context context, String requestId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        // Keyed by the context's hash code, matching putNetworkStartTime. Returns null when
        // nothing was stored for this context or request id.
        Integer activityId = Integer.valueOf(context.hashCode());
        ConcurrentHashMap networkTimes = (ConcurrentHashMap) networkStartTimesByActivity.get(activityId);
        if (networkTimes != null) return (Long) networkTimes.get(requestId);
        return null;
    }

    @Override
    public Long getOptionTime(Context context, int option) {
        Intrinsics.checkNotNullParameter(context, "context");
        Integer activityId = Integer.valueOf(context.hashCode());
        // The int option is boxed to Integer, the same key type that reportGameLaunch stores.
        ConcurrentHashMap activityTimes = (ConcurrentHashMap) optionTimesByActivity.get(activityId);
        if (activityTimes != null) return (Long) activityTimes.get(option);
        return null;
    }

    @Override
    public String getPerformanceSessionId() {
        return PERFORMANCE_SESSION_ID;
    }

    @Override
    public boolean isCollectionPackage() {
        // Always false for this implementation.
        return false;
    }

    @Override
    public boolean isPerformanceReport() {
        Boolean cached = performanceReportEnabled;
        if (cached != null) return cached.booleanValue();

        // With no cached value the flag is set to TRUE, and later calls return the cached field.
        performanceReportEnabled = Boolean.TRUE;
        Boolean result = performanceReportEnabled;
        Intrinsics.checkNotNull(result);

        return result.booleanValue();
    }

    @Override
    public void putNetworkStartTime(Context context, String requestId, long startTime) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        int activityId = context.hashCode();
        Integer key = Integer.valueOf(activityId);
        ConcurrentHashMap networkTimes = (ConcurrentHashMap) networkStartTimesByActivity.get(key);
        if (networkTimes == null) {
            ConcurrentHashMap newMap = new ConcurrentHashMap();
            // putIfAbsent settles a race. When two threads both find no map, only one map is
            // installed and both write into it, so no start time is lost.
            ConcurrentHashMap existing = (ConcurrentHashMap) networkStartTimesByActivity.putIfAbsent(Integer.valueOf(activityId), newMap);
            networkTimes = existing != null ? existing : newMap;
        }
        // A repeated request id overwrites the earlier start time.
        networkTimes.put(requestId, Long.valueOf(startTime));
    }

    @Override
    public void reportGameLaunch(Context context, LaunchOption launchOption, long launchTime) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(launchOption, "launchOption");

            H5GameActivity activity;
            if (context instanceof H5GameActivity) {
                activity = (H5GameActivity) context;
            } else {
                activity = null;
            }
            // Only H5GameActivity contexts are reported; any other context returns silently.
            if (activity == null) return;

            String activityToken = activity.getInstanceId();

            H5GameActivity h5Activity = activity;
            // Restored activities, activities with a requested restart, and disabled reporting all
            // send nothing.
            if (h5Activity.isActivityRestore() || h5Activity.getRestartRequested() || !isPerformanceReport()) return;

            IRunningGameInfo gameInfo = h5Activity.buildRunningGameInfo();
            // Without a host key-value store the session binding below cannot be checked, so
            // nothing is reported.
            if (getHostStore() == null) return;

            String sessionId = gameInfo.getSessionId();
            IHostKeyValueStore store = getHostStore();
            Intrinsics.checkNotNull(store);

            String gameInstanceToken = store.getString(sessionId, "");

            // An empty value means no instance is bound to this session yet. In that case this
            // activity claims it, and now plus 604800000 ms (7 days) is stored under a key built
            // from the session id and "_timestamp". If another instance already holds the session,
            // this report is dropped.
            if (gameInstanceToken.length() == 0) {
                IHostKeyValueStore store1 = getHostStore();
                Intrinsics.checkNotNull(store1);
                store1.setString(gameInfo.getSessionId(), activityToken);

                IHostKeyValueStore store2 = getHostStore();
                Intrinsics.checkNotNull(store2);
                long expireAt = System.currentTimeMillis() + 604800000;
                store2.setLong(MiscUtils.concatPair(gameInfo.getSessionId(), "_timestamp"), expireAt);
            } else if (!gameInstanceToken.equals(activityToken)) {
                return;
            }

            JSONObject launchData = new JSONObject();
            TrackExtKt.addPerformanceCommonInfo(launchData, gameInfo);
            launchData.put("launch_code_time", launchTime);
            launchData.put("launch_code", launchOption.getCode());

            if (launchOption.isStart()) {
                // GAME_INTERACTIVE is measured from START rather than stored. For example, START
                // at 1000 ms and GAME_INTERACTIVE at 3500 ms give a cost of 2500, and without a
                // START time nothing is sent.
                if (launchOption == LaunchOption.GAME_INTERACTIVE) {
                    Long startOptionTime = getOptionTime(h5Activity, LaunchOption.START.getCode());
                    if (startOptionTime == null) return;
                    launchData.put("cost", launchTime - startOptionTime.longValue());
                } else {
                    // Other start options only store their time for this activity, keyed by option
                    // code, with the same putIfAbsent pattern as putNetworkStartTime. Their event
                    // carries no cost.
                    int activityId = h5Activity.hashCode();
                    Integer key = Integer.valueOf(activityId);
                    ConcurrentHashMap optionTimes = (ConcurrentHashMap) optionTimesByActivity.get(key);
                    if (optionTimes == null) {
                        ConcurrentHashMap newMap = new ConcurrentHashMap();
                        ConcurrentHashMap existing = (ConcurrentHashMap) optionTimesByActivity.putIfAbsent(Integer.valueOf(activityId), newMap);
                        optionTimes = existing != null ? existing : newMap;
                    }
                    optionTimes.put(Integer.valueOf(launchOption.getCode()), Long.valueOf(launchTime));
                }
            } else {
                // Non-start options are measured from the option whose code is one less. For
                // example, a code 5 report at 2000 with code 4 recorded at 1700 gives a cost of
                // 300. When that earlier time is missing, nothing is sent.
                Long previousOptionTime = getOptionTime(h5Activity, launchOption.getCode() - 1);
                if (previousOptionTime == null) return;
                launchData.put("cost", launchTime - previousOptionTime.longValue());

                // CALL_MAIN_END also reports start_cost, the time elapsed since START.
                if (launchOption == LaunchOption.CALL_MAIN_END) {
                    Long startOptionTime = getOptionTime(h5Activity, LaunchOption.START.getCode());
                    if (startOptionTime == null) return;
                    launchData.put("start_cost", launchTime - startOptionTime.longValue());
                }
            }

            // START is sent from a coroutine on the shared IO scope. Every other stage is sent
            // synchronously under the event name minigame_launch.
            if (launchOption == LaunchOption.START) {
                LaunchApmReporter launchApmReporter = new LaunchApmReporter(0, launchData);
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> launchApmReporter.report(continuation));
            } else {
                HostTrackerLogUtils.INSTANCE.sendApm("minigame_launch", launchData);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Rethrows any throwable, including checked ones, unchanged. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
