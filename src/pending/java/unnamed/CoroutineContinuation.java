/*
 * Continuation state for a suspending AuthoritativeRegistry.resume call: invokeSuspend stores the
 * resumed value, sets the sign bit of label, and calls resume again with this continuation and
 * null for the other four arguments.
 */
package unnamed;

public final class CoroutineContinuation extends SuspendContinuation10 {
    public final AuthoritativeRegistry registry;
    public Object result;
    public int label;

    public CoroutineContinuation(AuthoritativeRegistry authoritativeRegistry, SuspendContinuation10 suspendContinuation10) {
        super(suspendContinuation10);
        this.registry = authoritativeRegistry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.registry.resume(null, null, null, null, this);
    }
}
