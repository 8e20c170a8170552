/*
 * Continuation state for a suspending KeyedSuspendOwner.execute call. Its fields keep the position
 * in the key array and the current item across suspension points, and resuming re-enters execute
 * with this object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {
    public SuspendExecutor currentItem;
    public String currentKey;
    public int index;
    public int count;
    public String[] keys;
    public final KeyedSuspendOwner owner;
    public Object result;
    public int resultState;

    public SuspendingContinuation(KeyedSuspendOwner suspendOwner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit of the state marks this call as a resumption, so the re-entered
        // execute continues from the saved fields.
        this.resultState |= Integer.MIN_VALUE;
        return KeyedSuspendOwner.execute(this.owner, null, 0, this);
    }
}
