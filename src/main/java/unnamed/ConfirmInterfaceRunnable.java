package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The block MainProcessStub launches on the IO dispatcher for a new launch task. The first commit
 * has no code that picks the task's LaunchMode (nothing creates one), so LaunchTaskBinder.handleLoading
 * cannot be called from here; the block finishes without loading.
 */
public final class ConfirmInterfaceRunnable implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final LaunchTaskBinder task;

    public ConfirmInterfaceRunnable(LaunchTaskBinder task, Continuation<?> completion) {
        this.task = task;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
