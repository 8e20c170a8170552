/*
 * Completion node that, when the tracked handle completes, looks up a handle through bo1.P and
 * offers it to owner.Z. If P finds none or Z returns false, it seals the waiter's list and tries
 * once more before passing owner.y's result to owner.j.
 */
package unnamed;

public final class ResumeTask extends CompletionNode {
    public final bo1 owner;
    public final CompletionState waiter;
    public final ChildHandle callback;
    public final Object token;

    public ResumeTask(bo1 owner, CompletionState waiter, ChildHandle callback, Object token) {
        this.owner = owner;
        this.waiter = waiter;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public final boolean handlesCancelling() {
        return false;
    }

    // Waits on the next child; when none is left, seals the list and finishes the owner.
    @Override
    public final void onComplete(Throwable cause) {
        ChildHandle callback = this.callback;
        ChildHandle cancellable = bo1.P(callback);
        bo1 owner = this.owner;
        CompletionState waiter = this.waiter;
        Object token = this.token;
        if (cancellable == null || !owner.Z(waiter, cancellable, token)) {
            waiter.list.seal(new IndexedKey(2), 2);
            // P is asked again after the seal, and a handle that Z accepts here still returns
            // without calling owner.j.
            ChildHandle retry = bo1.P(callback);
            if (retry != null && owner.Z(waiter, retry, token)) {
                return;
            }
            owner.j(owner.y(waiter, token));
        }
    }
}
