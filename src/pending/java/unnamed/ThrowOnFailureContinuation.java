/*
 * Continuation step that hands the resumed value to ResultUtils.throwOnFailure and then returns it
 * as its result.
 */
package unnamed;

public final class ThrowOnFailureContinuation extends RestrictedSuspensionContinuation {
    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwOnFailure(obj);
        return obj;
    }

    public ThrowOnFailureContinuation(SuspendContinuation continuation) {
        super(continuation);
    }
}
