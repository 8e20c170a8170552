/*
 * Suspension frame for SuspendOwner.execute, whose fields keep that call's locals across
 * suspensions.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableCall extends ContinuationImpl {
    public SuspendExecutor iterator;
    public int label;
    public int state;
    public Object result;
    public final SuspendOwner outer;
    public int index;
    public int count;
    public String key;
    public String[] keys;
    public SuspendOwner owner;

    public ResumableCall(SuspendOwner suspendOwner, ContinuationImpl continuation) {
        super(continuation);
        this.outer = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks a resumed call, so execute continues from the saved state.
        this.label |= Integer.MIN_VALUE;
        return SuspendOwner.execute(this.outer, null, 0, this);
    }
}
