/*
 * Coroutine continuation frame for owner.d: on resume it stores the result, sets the top bit of
 * tag, and calls owner.d again with two nulls and itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation2 extends ContinuationImpl {
    public String savedText;
    public Object result;
    public int tag;
    public final AdapterUtils owner;

    public ResultContinuation2(AdapterUtils owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.tag |= 0x80000000;
        return this.owner.d(null, null, this);
    }
}
