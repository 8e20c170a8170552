/*
 * Runs once on an H5GameActivity and hides the loading fragment's view. In any mode other than 0,
 * it first shows the game layout's error view. The body never suspends and always returns Unit.
 */
package unnamed;

import com.taptap.h5game.container.H5GameActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

// Hides the loading view; mode 1 shows the error view first.
public final class HideLoadingCoroutine extends SuspendLambda
        implements Function2 {
    public final int mode;
    public final H5GameActivity activity;

    public HideLoadingCoroutine(H5GameActivity activity, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Any non-zero mode is copied as 1, so all non-zero modes behave the same.
        switch (mode) {
            case 0: return new HideLoadingCoroutine(activity, continuation, 0);
            default: return new HideLoadingCoroutine(activity, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj1) {
        // Each call builds a fresh instance bound to the given continuation and runs its body
        // directly.
        switch (mode) {
            case 0: return ((HideLoadingCoroutine) create((CoroutineScope) obj, (Continuation) obj1))
                    .invokeSuspend(Unit.INSTANCE);
            default: return ((HideLoadingCoroutine) create((CoroutineScope) obj, (Continuation) obj1))
                    .invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (mode) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // If the coroutine was resumed with a failure, this rethrows it before any view is
                // touched.
                ResultKt.throwOnFailure(result);
                H5GameActivity activity = this.activity;
                wo1[] properties = H5GameActivity.PROPERTIES;
                BaseFullScreenDialogFragment fragment = activity.getLoadingController().getFragment();
                // 8 is View.GONE, so the loading view is removed from layout rather than only
                // hidden.
                fragment.getView().setVisibility(8);
                break;
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                H5GameActivity activity = this.activity;
                wo1[] properties = H5GameActivity.PROPERTIES;
                // The error view is shown before the loading view is hidden.
                activity.getGameLayout().getErrorView().showError();
                BaseFullScreenDialogFragment fragment = activity.getLoadingController().getFragment();
                fragment.getView().setVisibility(8);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
