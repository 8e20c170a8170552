/*
 * Coroutine body that adds a view to, or removes it from, a ContainerViewAdapter's container,
 * chosen by classId: 0 adds and any other value removes. invoke builds a fresh instance bound to
 * the given continuation through create and runs it at once with Unit.
 */
package unnamed;

import android.view.View;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class ViewAttachContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int classId;
    /**
     * Adapter whose containerView is changed.
     */
    public final ContainerViewAdapter this$0;
    public final View $view;

    @Override
    public final Object invoke(Object obj, Object continuation) {
        switch (classId) {
            case 0:
                return ((ViewAttachContinuation) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ViewAttachContinuation) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The copy keeps the operation: 0 stays 0 and every other value becomes 1, which
        // invokeSuspend handles the same as any non-zero value.
        switch (classId) {
            case 0:
                return new ViewAttachContinuation(this.this$0, this.$view, continuation, 0);
            default:
                return new ViewAttachContinuation(this.this$0, this.$view, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (classId) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if resumed with a failure. The body has no suspension point, so it
                // finishes in one call and never returns COROUTINE_SUSPENDED.
                ResultKt.throwOnFailure(obj);
                ContainerViewAdapter containerViewAdapter = this.this$0;
                containerViewAdapter.containerView.addView(this.$view);
                return Unit.INSTANCE;
            }
            default: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                ContainerViewAdapter containerViewAdapter = this.this$0;
                containerViewAdapter.containerView.removeView(this.$view);
                return Unit.INSTANCE;
            }
        }
    }

    public ViewAttachContinuation(ContainerViewAdapter containerViewAdapter, View view, Continuation continuation, int classId) {
        // Arity 2 matches the scope and continuation arguments that invoke takes.
        super(2, continuation);
        this.classId = classId;
        this.this$0 = containerViewAdapter;
        this.$view = view;
    }
}
