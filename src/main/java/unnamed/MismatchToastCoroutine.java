/*
 * A two-argument suspend lambda that shows one fixed toast on the captured activity and completes
 * with Unit without suspending. create makes a fresh copy bound to a new continuation. invoke
 * builds that copy and runs its invokeSuspend straight away. invokeSuspend rethrows a failed
 * resume value before showing the toast.
 */
package unnamed;

import android.app.Activity;

import com.taptap.instantgame.capability.dependency.utils.TapToast;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class MismatchToastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    // 分支编号，0 与 1 的行为相同
    public final int type;

    public final Activity activity;

    public MismatchToastCoroutine(Activity activity, Continuation continuation, int type) {
        super(2, continuation);
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The first argument is ignored; type 0 is kept, and any other type becomes 1 in the copy.
        switch (this.type) {
            case 0:
                return (Continuation) (new MismatchToastCoroutine(this.activity, continuation, 0));
            default:
                return (Continuation) (new MismatchToastCoroutine(this.activity, continuation, 1));
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope is only cast and handed to create; the toast is shown during this call, and
        // Unit is returned rather than a suspension marker.
        Continuation cont = (Continuation) completion;
        switch (this.type) {
            case 0:
                CoroutineScope cp = (CoroutineScope) scope;
                MismatchToastCoroutine localCont = (MismatchToastCoroutine) create(cp, cont);
                Unit result = Unit.INSTANCE;
                localCont.invokeSuspend(result);

                return result;
            default:
                CoroutineScope cp2 = (CoroutineScope) scope;
                MismatchToastCoroutine localCont2 = (MismatchToastCoroutine) create(cp2, cont);
                Unit result2 = Unit.INSTANCE;
                localCont2.invokeSuspend(result2);

                return result2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.type) {
            case 0:
                Object suspendMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows when the value passed in is a failed Result, so the toast is shown only
                // on a normal resume.
                ResultKt.throwOnFailure(obj);
                TapToast.show(this.activity, "\u542f\u52a8\u7c7b\u578b\u4e0d\u5339\u914d");
                return Unit.INSTANCE;
            default:
                suspendMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                TapToast.show(this.activity, "\u542f\u52a8\u7c7b\u578b\u4e0d\u5339\u914d");
                return Unit.INSTANCE;
        }
    }
}
