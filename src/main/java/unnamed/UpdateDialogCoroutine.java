/*
 * One suspend lambda class whose kind field selects one of four bodies. Kind 0 registers
 * LoadListenerImpl with LoadResultDispatcher. Kind 1 reports whether more than ten seconds have
 * passed since ErrorFactory.lastUpdateTime. Kind 2 sets that time to the current clock. Any other
 * kind logs an error. Kinds 1 and 2 share lastUpdateTime, so running kind 2 restarts the window
 * that kind 1 checks. None of the bodies suspends.
 */
package unnamed;

import android.os.SystemClock;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

public final class UpdateDialogCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final int kind;

    /**
     * arity is passed through to SuspendLambda unchanged; create always passes 2.
     */
    public UpdateDialogCoroutine(int arity, Continuation cont, int kind) {
        super(arity, cont);
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation cont) {
        // Each kind gets a fresh instance with the same kind. Values above 2 become 3, which takes
        // the same default branch.
        switch (kind) {
            case 0:
                return new UpdateDialogCoroutine(2, cont, 0);
            case 1:
                return new UpdateDialogCoroutine(2, cont, 1);
            case 2:
                return new UpdateDialogCoroutine(2, cont, 2);
            default:
                return new UpdateDialogCoroutine(2, cont, 3);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object contArg) {
        int kind = this.kind;
        CoroutineScope scope = (CoroutineScope) scopeArg;
        Continuation cont = (Continuation) contArg;
        switch (kind) {
            case 0: {
                UpdateDialogCoroutine coroutine = (UpdateDialogCoroutine) create(scope, cont);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            case 1:
                // Only kind 1 returns its body's result, the Boolean from the time check. The
                // other kinds discard the result and return Unit.
                return ((UpdateDialogCoroutine) create(scope, cont)).invokeSuspend(Unit.INSTANCE);
            case 2: {
                UpdateDialogCoroutine coroutine = (UpdateDialogCoroutine) create(scope, cont);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                UpdateDialogCoroutine coroutine = (UpdateDialogCoroutine) create(scope, cont);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                CoroutineSingletons singletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                // Each kind-0 run adds LoadListenerImpl.INSTANCE to the static listeners
                // collection again.
                LoadResultDispatcher.listeners.add(LoadListenerImpl.INSTANCE);
                return unit;
            }
            case 1: {
                CoroutineSingletons singletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                // elapsedRealtime counts from boot, so changes to the wall clock do not affect
                // this check. Example: with the last update at 5000 ms, a time of 15001 ms gives
                // 10001 > 10000, which is true. At exactly 15000 ms the difference is 10000 and
                // the result is false.
                return Boolean.valueOf(SystemClock.elapsedRealtime() - ErrorFactory.lastUpdateTime > 10000L);
            }
            case 2: {
                CoroutineSingletons singletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                // Recording the current time starts a fresh ten-second window for kind 1.
                ErrorFactory.lastUpdateTime = SystemClock.elapsedRealtime();
                return unit;
            }
            default: {
                CoroutineSingletons singletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                ContainerLog.Logger2.e("UpdateAppUtil", "showUpdateDialog failed, func is null");
                return unit;
            }
        }
    }
}
