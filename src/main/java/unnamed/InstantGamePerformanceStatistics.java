/*
 * Records and reports the stages of an instant game's launch, keeping per-context timing maps
 * keyed by the context's hash code. The hash maps an option code or a network request id to a
 * timestamp. reportGameLaunch filters out activities that should not report, lets only one
 * activity instance claim a game session through the host key-value store, and derives stage costs
 * from earlier recorded times. It then sends the result to the host tracker. State is static and
 * shared, so callers must call clearContextState when a context is done, or its entries stay for
 * the life of the class.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;
import com.taptap.instantgame.capability.dependency.statistics.IPerformanceStatistics;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.instantgame.container.InstantGameActivity;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class InstantGamePerformanceStatistics implements IPerformanceStatistics {

    public static final String ACTIVITY_RESTORE_KEY = "is_activity_restore";
    /**
     * Exposed through getTimeoutMillis; nothing in this class reads it.
     */
    public static final long timeoutMillis = 3000L;
    /**
     * Computed once at class load, so every launch in the process reports the same session id.
     */
    public static final String performanceSessionId;
    public static final String STORE_NAME = "performancestatistics_instant_game";
    public static final Lazy keyValueStoreLazy;
    public static final Lazy scope;
    public static final InstantGamePerformanceStatistics INSTANCE;
    /**
     * Context hash code to (request id to start time in milliseconds).
     */
    public static final ConcurrentHashMap networkStartTimes;
    /**
     * Context hash code to (launch option code to the launchTime recorded for that option).
     */
    public static final ConcurrentHashMap optionTimes;

    /**
     * Guards the one-time cache coroutine in reportGameLaunch across all contexts.
     */
    public static volatile boolean launchReported;
    public static Integer collectionPackage = null;
    public static volatile Boolean performanceReport = null;

    static {
        INSTANCE = new InstantGamePerformanceStatistics();
        performanceSessionId = MiscUtils.saveWithNewId("toString(...)");
        keyValueStoreLazy = LazyKt.lazy(LazyResourceFactory.kvSecondary);
        scope = LazyKt.lazy(LazyResourceFactory.coroutineScope);
        optionTimes = new ConcurrentHashMap();
        networkStartTimes = new ConcurrentHashMap();
    }

    public static final long getTimeoutMillis() {
        return InstantGamePerformanceStatistics.timeoutMillis;
    }

    public static final IHostKeyValueStore getKeyValueStore() {
        return (IHostKeyValueStore) InstantGamePerformanceStatistics.keyValueStoreLazy.getValue();
    }

    public static final void setCollectionPackage(Integer integerV) {
        InstantGamePerformanceStatistics.collectionPackage = integerV;
    }

    public static final void enablePerformanceReport() {
        InstantGamePerformanceStatistics.performanceReport = Boolean.TRUE;
    }

    /**
     * Drops both timing maps for this context; later getOptionTime or getNetworkStartTime calls
     * for it return null until new times are put.
     */
    public final void clearContextState(Context context) {
        ConcurrentHashMap concurrentHashMapV = optionTimes;
        Integer key = context.hashCode();
        concurrentHashMapV.remove(key);
        ConcurrentHashMap concurrentHashMapV2 = networkStartTimes;
        key = context.hashCode();
        concurrentHashMapV2.remove(key);
    }

    public final String getActivityRestoreKey() {
        return ACTIVITY_RESTORE_KEY;
    }

    @Override
    public final Long getNetworkStartTime(Context context, String requestId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        ConcurrentHashMap concurrentHashMapV = networkStartTimes;
        Integer key = context.hashCode();
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) concurrentHashMapV.get(key);
        // Null either when the context has no map yet or when the request id was never put.
        return concurrentHashMap != null ? (Long) concurrentHashMap.get(requestId) : null;
    }

    @Override
    public final Long getOptionTime(Context context, int i) {
        Intrinsics.checkNotNullParameter(context, "context");
        ConcurrentHashMap concurrentHashMapV = optionTimes;
        Integer key = context.hashCode();
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) concurrentHashMapV.get(key);
        return concurrentHashMap != null ? (Long) concurrentHashMap.get(i) : null;
    }

    @Override
    public final String getPerformanceSessionId() {
        return performanceSessionId;
    }

    @Override
    public final boolean isCollectionPackage() {
        Integer integerV = collectionPackage;
        // Null and zero both mean false, so for example 0 gives false and 5 gives true.
        return integerV != null && (integerV == null || integerV.intValue() != 0);
    }

    /**
     * A cached value wins; otherwise the first call needs the container dependency set, else it
     * throws, and then caches TRUE for all later calls.
     */
    @Override
    public final boolean isPerformanceReport() {
        Boolean booleanV = performanceReport;
        if (booleanV != null) return booleanV.booleanValue();
        if (AppContextHolder2.containerDependency == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContainerDependency");
            throw null;
        }
        performanceReport = Boolean.TRUE;
        booleanV = performanceReport;
        Intrinsics.checkNotNull(booleanV);
        return booleanV.booleanValue();
    }

    @Override
    public final void putNetworkStartTime(Context context, String requestId, long startTime) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        ConcurrentHashMap concurrentHashMapV = networkStartTimes;
        Integer key = context.hashCode();
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) concurrentHashMapV.get(key);
        Object targetMap = concurrentHashMap;
        // putIfAbsent makes racing callers share whichever inner map got stored first, so no start
        // time is lost to a map that was replaced.
        if (concurrentHashMap == null) {
            ConcurrentHashMap concurrentHashMap2 = new ConcurrentHashMap();
            concurrentHashMapV = networkStartTimes;
            key = context.hashCode();
            concurrentHashMap = (ConcurrentHashMap) concurrentHashMapV.putIfAbsent(key, concurrentHashMap2);
            targetMap = concurrentHashMap != null ? concurrentHashMap : concurrentHashMap2;
        }
        ((ConcurrentHashMap) targetMap).put(requestId, startTime);
    }

    @Override
    public final void reportGameLaunch(Context context, LaunchOption launchOption, long launchTime) {
        try {
            InstantGameActivity instantGameActivity;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(launchOption, "launchOption");
            // Collection packages, non-activity contexts, restored or restarting activities and
            // disabled reporting all return before any state changes.
            if (isCollectionPackage()) {
                return;
            }
            if (context instanceof InstantGameActivity) {
                instantGameActivity = (InstantGameActivity) context;
            } else {
                instantGameActivity = null;
            }
            if (instantGameActivity == null) {
                return;
            } else if (instantGameActivity.restored) {
                return;
            } else if (instantGameActivity.restarting) {
                return;
            } else if (!isPerformanceReport()) {
                return;
            } else if (!launchReported) {
                launchReported = true;
                BuildersKt.launch((CoroutineScope) scope.getValue(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LauncherCacheCoroutine(2, null, 3));
            }

            GameInfoDelegate gameInfoDelegate = ErrorFactory.gameInfoOf(instantGameActivity);
            if (getKeyValueStore() != null) {
                IHostKeyValueStore keyValueStore = getKeyValueStore();
                Intrinsics.checkNotNull(keyValueStore);
                String sessionString = keyValueStore.getString(
                    gameInfoDelegate.delegate.getSessionId(),
                    ""
                );
                // An empty stored value means no instance owns this session yet, so this activity
                // claims it. The timestamp key gets the current time plus 604800000 ms.
                if (sessionString.length() == 0) {
                    keyValueStore = getKeyValueStore();
                    Intrinsics.checkNotNull(keyValueStore);
                    keyValueStore.setString(
                        gameInfoDelegate.delegate.getSessionId(),
                        instantGameActivity.instanceKey
                    );
                    keyValueStore = getKeyValueStore();
                    Intrinsics.checkNotNull(keyValueStore);
                    keyValueStore.setLong(
                        MiscUtils.concatPair(gameInfoDelegate.delegate.getSessionId(), "_timestamp"),
                        System.currentTimeMillis() + 604800000
                    );
                } else if (!sessionString.equals(instantGameActivity.instanceKey)) {
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                MediaUtils.fillGameInfo(jsonObject, gameInfoDelegate);
                jsonObject.put("launch_code_time", launchTime);
                jsonObject.put("launch_code", launchOption.getCode());
                // Start-type options record their own time for later stages. GAME_INTERACTIVE is
                // the exception: it is measured against START and records nothing.
                if (launchOption.isStart()) {
                    if (launchOption == LaunchOption.GAME_INTERACTIVE) {
                        Long optionTime = getOptionTime(instantGameActivity, LaunchOption.START.getCode());
                        // Without a recorded START time for this activity there is no cost to
                        // compute, so nothing is sent.
                        if (optionTime == null) return;
                        jsonObject.put("cost", launchTime - optionTime);
                    } else {
                        int optionCode = launchOption.getCode();
                        int contextHash = instantGameActivity.hashCode();
                        ConcurrentHashMap optionTimesMap = optionTimes;
                        ConcurrentHashMap optionTimeMap = (ConcurrentHashMap) optionTimesMap.get(contextHash);
                        Object targetMap = optionTimeMap;
                        // Same putIfAbsent pattern as putNetworkStartTime, so concurrent stages of
                        // one activity write into one shared map.
                        if (optionTimeMap == null) {
                            ConcurrentHashMap newMap = new ConcurrentHashMap();
                            optionTimesMap = optionTimes;
                            contextHash = instantGameActivity.hashCode();
                            optionTimeMap = (ConcurrentHashMap) optionTimesMap.putIfAbsent(contextHash, newMap);
                            targetMap = (optionTimeMap != null) ? optionTimeMap : newMap;
                        }
                        ((ConcurrentHashMap) targetMap).put(optionCode, launchTime);
                    }
                } else {
                    // Each non-start stage is timed against the option whose code is one lower.
                    // For example, code 4 reads code 3's time, and if launchTime is 1500 and that
                    // time was 1200, cost is 300. If the earlier stage was never recorded, nothing
                    // is sent.
                    Long optionTime = getOptionTime(instantGameActivity, launchOption.getCode() - 1);
                    if (optionTime == null) return;
                    jsonObject.put("cost", launchTime - optionTime);
                    // CALL_MAIN_END also reports the total time since START, so it needs START
                    // recorded as well.
                    if (launchOption == LaunchOption.CALL_MAIN_END) {
                        Long startTime = getOptionTime(instantGameActivity, LaunchOption.START.getCode());
                        if (startTime == null) return;
                        jsonObject.put("start_cost", launchTime - startTime);
                    }
                }

                // START carries no cost field and is sent from a coroutine on the shared scope.
                // Every other option is sent synchronously under the "minigame_launch" event.
                if (launchOption == LaunchOption.START) {
                    BuildersKt.launch((CoroutineScope) scope.getValue(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) -> new LaunchApmReporter(1, jsonObject).report(continuation));
                } else {
                    HostTrackerLogUtils.INSTANCE.sendApm("minigame_launch", jsonObject);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
