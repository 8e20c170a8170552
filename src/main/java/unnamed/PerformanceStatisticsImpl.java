/*
 * All state is static and keyed by Context.hashCode(): a per-context map from launch-option code
 * to timestamp, one from request id to network start time, and DeltaTracker baselines.
 * reportGameLaunch writes and reads the option-time map to compute costs between launch steps,
 * after checkRestoreIdentity confirms the session belongs to this activity instance through a
 * lazily created host key-value store. Class loading builds a supervisor-backed IO scope and
 * launches a cleanup coroutine on it.
 */
package unnamed;

import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.LazyKt;
import kotlin.Lazy;
import android.content.Context;

import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.statistics.IPerformanceStatistics;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.scegame.container.SCEDradaBexActivity;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

// IPerformanceStatistics for SCE games: keeps launch and network start times and reports launch steps to APM
public final class PerformanceStatisticsImpl implements IPerformanceStatistics {

    @Override
    public final Long getOptionTime(Context context, int launchOptionCode) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Contexts are keyed by hash code, so an unknown context or an unrecorded code gives null.
        ConcurrentHashMap map = (ConcurrentHashMap) optionTimes.get(context.hashCode());
        if (map != null) {
            return (Long) map.get(launchOptionCode);
        }
        return null;
    }

    @Override
    public final Long getNetworkStartTime(Context context, String requestId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        ConcurrentHashMap map = (ConcurrentHashMap) networkStartTimes.get(context.hashCode());
        if (map != null) {
            return (Long) map.get(requestId);
        }
        return null;
    }

    @Override
    public final String getPerformanceSessionId() {
        return performanceSessionId;
    }

    @Override
    public final boolean isCollectionPackage() {
        return false;
    }

    @Override
    public final boolean isPerformanceReport() {
        // Unless the field was set beforehand, the first call stores TRUE, so this returns true
        // from then on.
        Boolean enabled = performanceReportEnabled;
        if (enabled != null) {
            return enabled.booleanValue();
        }
        performanceReportEnabled = Boolean.TRUE;
        Boolean result = performanceReportEnabled;
        Intrinsics.checkNotNull(result);
        return result.booleanValue();
    }

    @Override
    public final void putNetworkStartTime(Context context, String requestId, long startTimeMs) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        int hash = context.hashCode();
        ConcurrentHashMap map = (ConcurrentHashMap) networkStartTimes.get(hash);
        if (map == null) {
            ConcurrentHashMap newMap = new ConcurrentHashMap();
            // If two threads race to create the map, both use the one that won putIfAbsent, so no
            // start time is written into a discarded map.
            ConcurrentHashMap existing =
                    (ConcurrentHashMap) networkStartTimes.putIfAbsent(hash, newMap);
            map = existing != null ? existing : newMap;
        }
        // A repeated requestId overwrites the earlier start time.
        map.put(requestId, startTimeMs);
    }

    @Override
    public final void reportGameLaunch(Context context, LaunchOption launchOption, long timestampMs) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(launchOption, "launchOption");
            // Only IGamePageHost instances are reported; other contexts return silently. The
            // cast below requires every such context to be an SCEDradaBexActivity.
            IGamePageHost hostContext = (context instanceof IGamePageHost)
                    ? (IGamePageHost) context : null;
            if (hostContext == null) {
                return;
            }
            SCEDradaBexActivity activity = (SCEDradaBexActivity) hostContext;
            // Launches from recents, restarted games, or runs with reporting off are never
            // reported.
            if (activity.getFromRecent() || activity.isRestarted() || !isPerformanceReport()) {
                return;
            }
            IRunningGameInfo runningGameInfo = hostContext.getRunningGameInfo();
            // This is false when no store adapter exists or when the session id is already bound
            // to a different activity instance.
            if (!checkRestoreIdentity(hostContext)) {
                return;
            }
            JSONObject launchData = new JSONObject();
            int hash = context.hashCode();
            // When a baseline exists for this context, the stats are the current CAS snapshot
            // minus that baseline; otherwise the raw snapshot is used.
            DeltaTracker delta = (DeltaTracker) timeProviders.get(hash);
            CasSnapshot delta2 = (delta != null) ? delta.subtractBaseline(MediaUtils.getCasSnapshot()) : null;
            CasSnapshot stats = (delta2 != null) ? delta2 : MediaUtils.getCasSnapshot();
            MediaUtils.fillGameInfoWithCas(launchData, runningGameInfo, stats);
            launchData.put("launch_code_time", timestampMs);
            launchData.put("launch_code", launchOption.getCode());

            // GAME_INTERACTIVE reports its cost since START. Other start-type options only record
            // their timestamp for later steps.
            if (launchOption.isStart()) {
                if (launchOption == LaunchOption.GAME_INTERACTIVE) {
                    Long start = getOptionTime(context, LaunchOption.START.getCode());
                    // If START was never recorded for this context, nothing is reported.
                    if (start == null) {
                        return;
                    }
                    launchData.put("cost", timestampMs - start.longValue());
                } else {
                    int code = launchOption.getCode();
                    int h = context.hashCode();
                    ConcurrentHashMap map = (ConcurrentHashMap) optionTimes.get(h);
                    if (map == null) {
                        ConcurrentHashMap newMap = new ConcurrentHashMap();
                        ConcurrentHashMap existing =
                                (ConcurrentHashMap) optionTimes.putIfAbsent(h, newMap);
                        map = existing != null ? existing : newMap;
                    }
                    map.put(code, timestampMs);
                }
            } else {
                // This depends on each step's code being one above the step before it. For
                // example, a step with code 5 at 1300 and code 4 recorded at 1000 gives a cost of
                // 300; if code 4 is missing, nothing is sent.
                Long previous = getOptionTime(context, launchOption.getCode() - 1);
                if (previous == null) {
                    return;
                }
                launchData.put("cost", timestampMs - previous.longValue());
                // For example, START at 1000 and CALL_MAIN_END at 4500 adds a start_cost of 3500
                // alongside the step cost.
                if (launchOption == LaunchOption.CALL_MAIN_END) {
                    Long start = getOptionTime(context, LaunchOption.START.getCode());
                    if (start == null) {
                        return;
                    }
                    launchData.put("start_cost", timestampMs - start.longValue());
                }
            }

            // A START report is sent from a coroutine on the IO scope; every other report is sent
            // on the calling thread.
            if (launchOption == LaunchOption.START) {
                LaunchApmReporter reporter = new LaunchApmReporter(2, launchData);
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) -> reporter.report(continuation));
            } else {
                HostTrackerLogUtils.INSTANCE.sendApm("minigame_launch", launchData);
            }
        } catch (Throwable thrown) {
            // Every failure, including a failed null check or a JSONException, reaches the caller
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Binds a session id to the first activity instance id that reports it, and returns true later
     * only for that same instance. For example, an empty stored value with instance A stores A and
     * returns true; a stored A with current instance B returns false.
     */
    public static boolean checkRestoreIdentity(IGamePageHost hostContext) {
        IRunningGameInfo runningGameInfo = hostContext.getRunningGameInfo();
        RestoreState holder = (RestoreState) restoreStore.getValue();
        String sessionId = runningGameInfo.getSessionId();
        String identityCode = ((SCEDradaBexActivity) hostContext).getInstanceId();
        holder.getClass();
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(identityCode, "identityCode");
        BridgeAdapter delegate = holder.storeAdapter;
        if (delegate == null) {
            return false;
        }
        IHostKeyValueStore store = (IHostKeyValueStore) delegate.delegate;
        // A missing key reads as empty, which is treated as not yet bound.
        String storedValue = store.getString(sessionId, "");
        boolean isEmpty = storedValue.length() == 0;
        if (isEmpty) {
            store.setString(sessionId, identityCode);
            String timestampKey = sessionId + "_timestamp";
            // The expiry is saved under sessionId plus "_timestamp" as an absolute time, computed
            // from the holder's clock rather than from System time.
            long now = ((Number) holder.clock.invoke()).longValue();
            // stored identity expires after seven days
            long expiryMs = now + 604800000L;
            Intrinsics.checkNotNullParameter(timestampKey, "key");
            store.setLong(timestampKey, expiryMs);
            return true;
        }
        return storedValue.equals(identityCode);
    }

    public static IHostKeyValueStore getHostStore() {
        // The first call creates the store through the lazy factory, and later calls reuse it.
        return (IHostKeyValueStore) hostStore.getValue();
    }

    public static volatile Boolean performanceReportEnabled;
    public static final PerformanceStatisticsImpl instance = new PerformanceStatisticsImpl();
    /**
     * Computed once when the class loads, so every report in this process shares it.
     */
    public static final String performanceSessionId =
            MiscUtils.saveWithNewId("toString(...)");
    public static final String activityRestoreKey;
    public static final String storeName;
    public static final Lazy hostStore;
    public static final Lazy restoreStore;
    public static final CoroutineScope scope;
    /**
     * Each entry maps a context hash to a map from launch-option code to timestamp.
     */
    public static final ConcurrentHashMap optionTimes;
    /**
     * Each entry maps a context hash to a map from request id to start time.
     */
    public static final ConcurrentHashMap networkStartTimes;
    public static final ConcurrentHashMap timeProviders;

    static {
        activityRestoreKey = "is_activity_restore";
        storeName = "performancestatistics_sce_game";
        hostStore = LazyKt.lazy(LazyResourceFactory.kvTertiary);
        restoreStore = LazyKt.lazy(LazyResourceFactory.hostStore);
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        // Reports run on the IO dispatcher, and the supervisor job keeps one failed report from
        // cancelling the others.
        scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
        optionTimes = new ConcurrentHashMap();
        networkStartTimes = new ConcurrentHashMap();
        timeProviders = new ConcurrentHashMap();
        // The cleanup coroutine starts only once, at class initialization.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CacheCleanupCoroutine(2, null, 1));
    }
}
