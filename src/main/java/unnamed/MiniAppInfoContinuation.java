/*
 * Coroutine continuation frame for BridgeUtils.updateDbInfo. It keeps the suspended call's label
 * and its saved KeyTracker and TapMiniAppDbInfo locals. When resumed, it re-enters that method,
 * passing itself as the continuation.
 */
package unnamed;

import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MiniAppInfoContinuation extends ContinuationImpl {
    public Object local;
    public KeyTracker store;
    public TapMiniAppDbInfo miniAppInfo;
    public int label;

    public MiniAppInfoContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object invoke) {
        // The resumed value is stored here before re-entry so the method can read it from this
        // frame.
        this.local = invoke;
        // Sets the high bit of label to mark this frame as resumed.
        this.label |= 0x80000000;
        return BridgeUtils.updateDbInfo(null, null, this);
    }
}
