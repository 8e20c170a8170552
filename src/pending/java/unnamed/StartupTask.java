/*
 * One startup step run as a Function0, with the variant chosen by constructor argument order. Kind
 * 0 initialises the key-value store and then the performance statistics implementation. Kind 1
 * installs host ports, then system ports, and the maker menu in maker mode. Each step runs inside
 * a named Trace section closed in finally, so sections stay balanced even when a step throws. Both
 * variants return VoidResult.INSTANCE.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Trace;

import com.taptap.instantgame.capability.dependency.statistics.IPerformanceStatistics;
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class StartupTask implements Function0 {
    /**
     * 0 from the (Context, boolean, boolean) constructor and 1 from the (boolean, Context,
     * boolean) one. Reordering the arguments at a call site therefore switches the variant.
     */
    public final int kind;
    public final Context context;
    public final boolean makerMode;
    public final boolean alternateMode;

    public StartupTask(Context context, boolean makerMode, boolean alternateMode) {
        this.kind = 0;
        this.context = context;
        this.makerMode = makerMode;
        this.alternateMode = alternateMode;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    Context context = this.context;
                    Trace.beginSection("lite.startup.kv");
                    try {
                        KvStore store = KvStores.DEFAULT;
                        // Kind 0 needs a non-null context, and a null one throws here inside the
                        // trace section.
                        Intrinsics.checkNotNull(context);
                        store.init(context);
                    } finally {
                        Trace.endSection();
                    }
                    Trace.beginSection("lite.startup.performance");
                    try {
                        PerformanceStatisticsProxy proxy = PerformanceStatisticsProxy.INSTANCE;
                        IPerformanceStatistics statistics;
                        // Maker mode takes precedence: with makerMode and alternateMode both true,
                        // MakerPerformanceStatistics is chosen.
                        if (this.makerMode) {
                            statistics = MakerPerformanceStatistics.INSTANCE;
                        } else {
                            statistics = this.alternateMode
                                    ? AlternatePerformanceStatistics.INSTANCE
                                    : DefaultPerformanceStatistics.INSTANCE;
                        }
                        proxy.init(statistics);
                    } finally {
                        Trace.endSection();
                    }
                    return VoidResult.INSTANCE;
                }
                // Reached for kind 1, the only other value either constructor sets.
                default: {
                    boolean makerMode = this.makerMode;
                    Context context = this.context;
                    boolean alternateMode = this.alternateMode;
                    Trace.beginSection("lite.startup.hostPorts");
                    try {
                        StartupPorts.HOST.install(context);
                    } finally {
                        Trace.endSection();
                    }
                    Trace.beginSection("lite.startup.systemPorts");
                    try {
                        StartupPorts.SYSTEM.install(context, true, alternateMode, makerMode);
                    } finally {
                        Trace.endSection();
                    }
                    // Host and system ports are always installed first, and the maker menu is
                    // added only in maker mode.
                    if (makerMode) {
                        Trace.beginSection("lite.startup.makerMenu");
                        try {
                            MakerMenu.INSTANCE.install();
                        } finally {
                            Trace.endSection();
                        }
                    }
                    return VoidResult.INSTANCE;
                }
            }
        } catch (Throwable th) {
            // rethrowUnchecked itself throws th with its original type. The throw keyword here
            // only marks that this path ends.
            throw rethrowUnchecked(th);
        }
    }

    public StartupTask(boolean makerMode, Context context, boolean alternateMode) {
        this.kind = 1;
        this.makerMode = makerMode;
        this.context = context;
        this.alternateMode = alternateMode;
    }

    /**
     * The cast to T is erased at runtime, so checked exceptions pass through unwrapped and
     * undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
