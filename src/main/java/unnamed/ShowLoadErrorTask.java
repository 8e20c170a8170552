/*
 * Coroutine body that shows the load error screen for an SCEDradaBexActivity. It acts only if the
 * load generation it was created with still equals the activity's launch token. Errors from
 * superseded loads are logged and dropped.
 */
package unnamed;

import android.view.View;
import com.taptap.scegame.container.SCEDradaBexActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

public final class ShowLoadErrorTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SCEDradaBexActivity activity;
    public final long generation;

    public ShowLoadErrorTask(long generation, SCEDradaBexActivity activity, Continuation completion) {
        super(2, completion);
        this.generation = generation;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each launch gets a fresh instance carrying the same generation and activity.
        return new ShowLoadErrorTask(this.generation, this.activity, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        ShowLoadErrorTask task = (ShowLoadErrorTask) create((CoroutineScope) value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so calling invokeSuspend directly runs it to completion, and
        // Unit is returned.
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resumption result is rethrown before any view is touched.
        ResultKt.throwOnFailure(result);
        SCEDradaBexActivity activity = this.activity;
        long currentGeneration = activity.getLaunchToken();
        long generation = this.generation;
        Unit unit = Unit.INSTANCE;
        // A newer load has started since this error was raised.
        if (generation != currentGeneration) {
            SCEDradaBexActivity.Companion.log("drop stale load error", "generation: " + generation);
            return unit;
        }
        // The error view is shown and the loading view hidden.
        activity.getLayoutHolder().errorView.getView().setVisibility(View.VISIBLE);
        activity.getLayoutHolder().errorView.showError();
        activity.getLoadingHolder().getLoadingView().getView().setVisibility(View.GONE);
        return unit;
    }
}
