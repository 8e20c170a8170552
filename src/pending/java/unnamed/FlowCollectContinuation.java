/*
 * Holds collect's saved locals between suspensions for FlowCollectOwner; invokeSuspend stores the
 * resumed outcome in value, sets bit 31 of label and calls collect again with itself.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

public final class FlowCollectContinuation extends BaseContinuation {

    public Object savedValue;

    public Object savedItem;

    public FlowSource flow;

    public Ref.ObjectRef collector;

    public CoroutineContext job;

    public Ref.ObjectRef previous;

    public boolean started;

    public Object value;

    public int label;

    public final FlowCollectOwner owner;

    public FlowCollectContinuation(FlowCollectOwner owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        value = outcome;
        label |= 0x80000000;
        return owner.collect(false, null, this);
    }
}
