/*
 * Acts as a single-element coroutine context under one shared key, carrying a parent and a
 * reference counter that starts at zero. The plus and minus operations are delegated to
 * CommonUtils3.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final
class CoroutineElement implements ContextElement
{
	public static final PerformanceHelper key = new PerformanceHelper(6);
	public final CoroutineParent parent;
	public final AtomicInteger refCount;

	public CoroutineElement(CoroutineParent coroutineParent) {
            this.parent = coroutineParent;
            this.refCount = new AtomicInteger(0);
        }

	@Override
	public final Object fold(Object initial, Function2 operation)
	{
		// With only one element, folding applies the operation once, to the initial value and this
		// element.
		return operation.invoke(initial, this);
	}

	@Override
	public final CoroutineContext minusKey(ContextKey key)
	{
		return CommonUtils3.minusKey(this, key);
	}

	@Override
	public final CoroutineContext plus(CoroutineContext coroutineContext)
	{
		return CommonUtils3.plus(this, coroutineContext);
	}

	@Override
	public final ContextElement minusKeyElement(ContextKey key)
	{
		return CommonUtils3.minusKeyElement(this, key);
	}

	@Override
	public final ContextKey getKey()
	{
		return key;
	}
}
