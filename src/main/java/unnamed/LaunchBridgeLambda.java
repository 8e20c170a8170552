package unnamed;

import com.google.gson.JsonArray;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The coroutine bodies the Java bridge callers launch for LaunchBridgeCoroutine's suspend functions:
 * kind 0 ends a traced async call (CallbackDispatcher2.reportError), kind 1 disposes the script
 * handles a collected dispatcher held (UiActionLambda kind 0). Neither body suspends.
 */
public final class LaunchBridgeLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /** Kind 0: the dispatcher of the call, its error code (null on success) and message. */
    public LaunchBridgeLambda(CallbackDispatcher2 dispatcher, Integer result, String message, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.first = dispatcher;
        this.second = result;
        this.third = message;
    }

    /** Kind 1: the handle ids to dispose and the sender of the script side that holds them. */
    public LaunchBridgeLambda(JsonArray array, JsonSender sender, Continuation completion) {
        super(2, completion);
        this.kind = 1;
        this.first = array;
        this.second = sender;
        this.third = null;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        if (kind == 1) {
            return new LaunchBridgeLambda((JsonArray) first, (JsonSender) second, continuation);
        }
        return new LaunchBridgeLambda((CallbackDispatcher2) first, (Integer) second, (String) third, continuation, kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LaunchBridgeLambda) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if (kind == 1) {
            JsonArray array = (JsonArray) first;
            try {
                // Empty arrays are never posted, and failures while posting are ignored.
                if (array.size() > 0) {
                    ((JsonSender) second).send(3L, "#DISPOSE", array.toString());
                }
            } catch (Throwable th) {
            }
            return Unit.INSTANCE;
        }
        // Kind 0 pairs the end with the start recorded under the dispatcher's callbackId and reports
        // both to APM; the start registry and the APM reporter wait in pending with
        // LaunchBridgeCoroutine.kt, and only a sampled session (BridgeUtils.apmSampled) launches this.
        return Unit.INSTANCE;
    }
}
