package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * State shared by the SCE uninstall service binders: how many uninstalls hold the service now,
 * and the main-thread handler their IPC timeouts run on.
 */
public final class EngineState {
    /** Raised once per auto-create binder while it is bound, lowered (never below 0) on unbind. */
    public static final AtomicInteger activeCount = new AtomicInteger();

    /** Made on first use, so loading this class needs no looper. */
    public static final Lazy<Handler> mainHandlerHolder = LazyKt.lazy(() -> new Handler(Looper.getMainLooper()));

    private EngineState() {
    }

    public static Handler mainHandler() {
        return mainHandlerHolder.getValue();
    }
}
