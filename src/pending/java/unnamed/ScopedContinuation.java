/*
 * Wraps continuation d with a per-thread holder of context state. setThreadState stores a qp2 pair
 * in a ThreadLocal; k passes that pair to r13.V, clears it, resumes d, then passes d's context and
 * state to r13.V; isContextIntact reports on and clears the holder.
 */
package unnamed;

public final class ScopedContinuation extends za3 {
    private volatile boolean threadLocalIsSet;
    // Thread context saved for restoring when this continuation is resumed.
    public final ThreadLocal contextHolder = new ThreadLocal();

    public ScopedContinuation(n50 continuation, f60 coroutineContext) {
        super(continuation, coroutineContext.a0(y04.a) == null ? coroutineContext.W(y04.a) : coroutineContext);
        if (!(continuation.getContext().a0(wn2.e) instanceof i60)) {
            Object state = r13.a0(coroutineContext, null);
            r13.V(coroutineContext, state);
            setThreadState(coroutineContext, state);
        }
    }

    public final boolean isContextIntact() {
        // False only when state was set but this thread's holder is empty; the holder is cleared
        // on every call.
        boolean cleared = this.threadLocalIsSet && this.contextHolder.get() == null;
        this.contextHolder.remove();
        return !cleared;
    }

    public final void setThreadState(f60 coroutineContext, Object obj) {
        this.threadLocalIsSet = true;
        this.contextHolder.set(new qp2(coroutineContext, obj));
    }

    @Override
    public final void k(Object result) {
        if (this.threadLocalIsSet) {
            qp2 saved = (qp2) this.contextHolder.get();
            if (saved != null) {
                r13.V((f60) saved.a, saved.b);
            }
            this.contextHolder.remove();
        }
        Object recovered = m72.j0(result);
        n50 continuation = this.d;
        f60 context = continuation.getContext();
        Object state = r13.a0(context, null);
        ScopedContinuation undispatchedCaller = state != r13.g ? vn.O(continuation, context, state) : null;
        try {
            this.d.resumeWith(recovered);
        } finally {
            // r13.V is skipped only when an undispatched caller was found and its holder was
            // empty.
            if (undispatchedCaller == null || undispatchedCaller.isContextIntact()) {
                r13.V(context, state);
            }
        }
    }
}
