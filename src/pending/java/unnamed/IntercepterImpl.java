/*
 * Deferred-based CallbackContract. resolve suspends on the deferred value by passing the
 * continuation to awaitValue and returns that call's result unchanged, suspension marker included.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.Deferred;

public final class IntercepterImpl extends Deferred implements CallbackContract {
    public IntercepterImpl(boolean z) {
        super(z);
    }

    @Override // unnamed.CallbackContract
    public final Object resolve(ContinuationImpl continuationImpl) {
        Object l = awaitValue(continuationImpl);
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        return l;
    }
}
