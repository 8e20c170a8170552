/*
 * A failure result passed to invokeSuspend is rethrown. Any other value is returned unchanged as
 * the result.
 */
package unnamed;

public final class SuspendLambdaImpl extends SuspendContinuation10 {

    public SuspendLambdaImpl(Continuation completion, CoroutineContext value) {
        super(completion, value);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        return value;
    }
}
