package unnamed;

import android.os.Handler;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.internal.NativeFeedAd;
import com.tapsdk.tapad.internal.runtime.ResultCallback;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBResultCallback;
import com.taptap.instantgame.capability.statistics.TapDBDataAnalysisBridge;

import java.util.Map;

/**
 * One adapter for many callback interfaces. kind picks the branch in methods that switch on it;
 * other methods ignore kind. Each kind fixes the runtime types of target and arg, so a wrong
 * pairing fails with ClassCastException.
 */
public final class DispatchAdapter
        implements TapDBResultCallback,
        ResultCallback,
        com.tapsdk.tapad.internal.runtime.fallback.Cancellable,
        com.tapsdk.tapad.internal.runtime.bundle.BundleOperation,
        AdapterConsumer {

    /** Selects which behaviour the callbacks run. */
    public final int kind;

    /** Object the call is made on; its type depends on kind. */
    public final Object target;

    /** Captured argument passed along with the call. */
    public final Object arg;

    public DispatchAdapter(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void accept(Object value) {
        // Every kind goes to the notice reporter.
        switch (kind) {
            default:
                ((com.tapsdk.tapad.group.ads.NoticeReporter) target).reportParams((Map) arg, (String) value);
        }
    }

    @Override
    public void onResult(int code, String message) {
        // Ignores kind.
        TapDBDataAnalysisBridge.invokeCallback((CallbackDispatcher2) target, (String) arg, code, message);
    }

    @Override
    public void onResult(int visibility) {
        // Kind 4 adds false before the visibility.
        switch (kind) {
            case 4:
                ((NativeFeedAd) target).fallbackIfNoMedia((FrameLayout) arg, false, visibility);
                return;
        }
    }

    /** Kind 7: the bundle store's reason to refuse a candidate, read in the registry transaction. */
    @Override
    public Object execute(com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction transaction) {
        return ((com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore) this.target).rejectReason(
                (com.tapsdk.tapad.internal.runtime.bundle.BundleEntry) arg, transaction);
    }

    @Override
    public void cancel() {
        // Ignores kind.
        com.tapsdk.tapad.internal.runtime.fallback.FallbackDispatchers.cancelCallbacks((Handler) target, (Runnable) arg);
    }
}
