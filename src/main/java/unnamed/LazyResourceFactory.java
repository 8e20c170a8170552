/*
 * A Kotlin Function0 whose invoke builds one of several resources, chosen by the kind code. The
 * static instances give each code a name, so callers can pass them where a no-argument factory is
 * expected, such as a lazy initializer. Kinds 1, 4, 5, 7 and 8 construct a new object on every
 * call. A caller that needs one shared instance must keep the first result.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;
import com.taptap.instantgame.capability.dependency.utils.KVUtils;

import java.util.LinkedHashMap;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

public final class LazyResourceFactory extends Lambda implements Function0 {
    public static final LazyResourceFactory coroutineScope = new LazyResourceFactory(0, 4);
    public static final LazyResourceFactory hostStore = new LazyResourceFactory(0, 7);
    public static final LazyResourceFactory kvDefault = new LazyResourceFactory(0, 0);
    public static final LazyResourceFactory kvLegacy = new LazyResourceFactory(0, 2);
    public static final LazyResourceFactory kvSecondary = new LazyResourceFactory(0, 3);
    public static final LazyResourceFactory kvTertiary = new LazyResourceFactory(0, 6);
    public static final LazyResourceFactory linkedMap = new LazyResourceFactory(0, 5);
    public static final LazyResourceFactory mainHandler = new LazyResourceFactory(0, 8);
    public static final LazyResourceFactory perfMetricsHandler = new LazyResourceFactory(0, 1);
    /**
     * Picks the branch in invoke. Any value other than 0 to 7 falls to the default branch and
     * yields a main-looper handler.
     */
    public final int kind;

    public LazyResourceFactory(int arity, int kind) {
        // Lambda gets arity 0, which matches Function0's no-argument invoke.
        super(arity);
        this.kind = kind;
    }

    // Creates the value selected by kind.
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                KVUtils kvUtils = KVUtils.INSTANCE;
                // Kinds 0, 3 and 6 differ only in the store name they pass, each with the same
                // second argument 1.
                return kvUtils.createScopedKV(H5GamePerformanceStats.storeName, 1);

            case 1:
                HandlerThread handlerThread = new HandlerThread("h5-perf-metrics");
                // The thread is marked daemon so it does not keep the JVM alive. It is started
                // before getLooper, because getLooper only waits for a looper on a thread that is
                // alive.
                handlerThread.setDaemon(true);
                handlerThread.start();
                return new Handler(handlerThread.getLooper());

            case 2:
                return FeatureFlags.INSTANCE;

            case 3:
                return KVUtils.INSTANCE.createScopedKV(InstantGamePerformanceStatistics.STORE_NAME, 1);

            case 4:
                Job coroutineJobDefaultCreate = SupervisorKt.SupervisorJob(null);
                CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                // The scope combines a SupervisorJob with the IO dispatcher, so its children run
                // on IO threads and one child's failure does not cancel the others.
                return CoroutineScopeKt.CoroutineScope(coroutineJobDefaultCreate.plus(Dispatchers.getIO()));

            case 5:

                return new LinkedHashMap<>();

            case 6:
                return KVUtils.INSTANCE.createScopedKV(PerformanceStatisticsImpl.storeName, 1);

            case 7:
                IHostKeyValueStore hostKVStore = PerformanceStatisticsImpl.getHostStore();
                // When no host store is available, RestoreState is given a null adapter instead of
                // the call failing.
                BridgeAdapter adapter = hostKVStore != null ?
                        new BridgeAdapter(hostKVStore, 23) : null;
                return new RestoreState(adapter);

            default:
                // Reached for kind 8 and for any kind not listed above.
                return new Handler(Looper.getMainLooper());
        }
    }
}
