/*
 * Re-enters owner.await with itself as the continuation, after setting label's sign bit and
 * keeping the resumed value in result.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final
class ResumeContinuation4 extends ContinuationImpl
{
	public BlockingCounter continuation;
	public Object result;
	public int label;

	public final SuspendOwner owner;

	public ResumeContinuation4(SuspendOwner suspendOwner, ContinuationImpl completion)
	{
		super(completion);
		this.owner = suspendOwner;
	}

	@Override
	public final Object invokeSuspend(Object obj)
	{
		this.result = obj;
		this.label = this.label | Integer.MIN_VALUE;
		return this.owner.await(this);
	}
}
