/*
 * A cancellable job. It covers start, isActive and cancel, completion handlers that return a
 * DisposableHandle for removal, attaching children, and join, which suspends through the passed
 * continuation.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CoroutineJob extends CoroutineContextElement {
    Object join(SuspendContinuation10 owner);

    void cancel(CancellationException cause);

    DisposableHandle invokeOnCompletion(ValueFunction handler);

    boolean start();

    /**
     * This overload lets the caller choose whether the handler fires on cancellation and whether
     * it runs at once if the job has already finished.
     */
    DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, InternalCompletionHandler handler);

    boolean isActive();

    TreeNode getChildren();

    ThrowableFilter attachChild(Deferred child);

    CancellationException getCancellationException();
}
