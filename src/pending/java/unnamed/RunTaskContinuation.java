package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that sends "#RUN" with the id and tag through the host's sender; it never
 * suspends.
 */
public final class RunTaskContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final CallbackDispatcher2 host;

    public final long id;

    public final String tag;

    public RunTaskContinuation(CallbackDispatcher2 host, long id, String tag, Continuation completion) {
        super(2, completion);
        this.host = host;
        this.id = id;
        this.tag = tag;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        long id = this.id;
        String tag = this.tag;
        // Each start gets a fresh copy with the same host, id and tag, so one instance is not
        // reused.
        return new RunTaskContinuation(host, id, tag, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        RunTaskContinuation continuation = (RunTaskContinuation) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons singletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the incoming result is a failure, before anything is sent.
        ResultKt.throwOnFailure(result);
        JsonSender sender = host.host;
        String tag = this.tag;
        sender.send(id, "#RUN", tag);
        return Unit.INSTANCE;
    }
}
