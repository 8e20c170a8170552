/*
 * Base continuation that rejects a parent continuation whose context is not EmptyCoroutineContext
 * and reports EmptyCoroutineContext as its own context.
 */
package unnamed;

public abstract class RestrictedSuspensionContinuation extends ContinuationBase {
    public RestrictedSuspensionContinuation(Continuation continuation) {
        super(continuation);
        // A null continuation is accepted; the check compares by reference with the INSTANCE
        // singleton.
        if (continuation != null && continuation.getContext() != EmptyCoroutineContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
