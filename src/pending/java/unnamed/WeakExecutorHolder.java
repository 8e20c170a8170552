/*
 * Pairs an owner notifier and an executor with a target that is held only through a WeakReference.
 * The holder therefore does not by itself keep the target from being garbage-collected.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public final class WeakExecutorHolder {
    public final StateNotifier owner;
    public final WeakReference targetRef;
    public final Executor executor;

    public WeakExecutorHolder(StateNotifier owner, CallbackTarget target, Executor executor) {
        this.owner = owner;
        this.targetRef = new WeakReference(target);
        this.executor = executor;
    }
}
