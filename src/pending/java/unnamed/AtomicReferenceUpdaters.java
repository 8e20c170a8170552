/*
 * Performs the atomic field operations that AbstractFuture uses, through five field updaters
 * supplied by the caller. These are compare-and-set on its state, result and node fields,
 * swap-to-sentinel reads, and ordered lazy writes of ThreadQueueNode links and threads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final
class AtomicReferenceUpdaters extends ResourceUtils2
{

	public final AtomicReferenceFieldUpdater threadUpdater;
	public final AtomicReferenceFieldUpdater nextLazyUpdater;
	public final AtomicReferenceFieldUpdater nextUpdater;
	public final AtomicReferenceFieldUpdater stateUpdater;
	public final AtomicReferenceFieldUpdater resultUpdater;

	public AtomicReferenceUpdaters(
			AtomicReferenceFieldUpdater threadUpdater,
			AtomicReferenceFieldUpdater nextLazyUpdater,
			AtomicReferenceFieldUpdater nextUpdater,
			AtomicReferenceFieldUpdater stateUpdater,
			AtomicReferenceFieldUpdater resultUpdater)
	{
		this.threadUpdater = threadUpdater;
		this.nextLazyUpdater = nextLazyUpdater;
		this.nextUpdater = nextUpdater;
		this.stateUpdater = stateUpdater;
		this.resultUpdater = resultUpdater;
	}

	@Override
	public final boolean matchesRecords(AbstractFuture instance, QueueState expectedState, QueueState updatedState)
	{
		AtomicReferenceFieldUpdater updater;
		// The loop retries only while the field still holds expectedState. So false means a
		// different value was seen, not a failed attempt while the value was still equal.
		do
		{
			updater = this.stateUpdater;

			if (updater.compareAndSet(instance, expectedState, updatedState))
			{
				return true;
			}
		} while (updater.get(instance) == expectedState);

		return false;
	}

	@Override
	public final boolean matchesValues(AbstractFuture instance, Object expectedValue, Object updatedValue)
	{
		AtomicReferenceFieldUpdater updater;
		do
		{
			// Same retry rule as matchesRecords, applied to the result field.
			updater = this.resultUpdater;
			if (updater.compareAndSet(instance, expectedValue, updatedValue))
			{
				return true;
			}
		}
		while (updater.get(instance) == expectedValue);

		return false;
	}

	@Override
	public final boolean matchesItems(AbstractFuture instance, ThreadQueueNode expectedItem, ThreadQueueNode updatedItem)
	{

		AtomicReferenceFieldUpdater updater;
		do
		{
			// Same retry rule, applied to the node field.
			updater = this.nextUpdater;

			if (updater.compareAndSet(instance, expectedItem, updatedItem))
			{
				return true;
			}
		}
		while (updater.get(instance) == expectedItem);

		return false;
	}

	@Override
	public final QueueState lookupRecord(AbstractFuture instance)
	{
		// Swaps in QueueState.SENTINEL and returns the previous state. A second call with no write
		// in between returns SENTINEL.
		return (QueueState) this.stateUpdater.getAndSet(instance, QueueState.SENTINEL);
	}

	@Override
	public final ThreadQueueNode lookupItem(AbstractFuture instance)
	{
		// Same swap on the node field, using ThreadQueueNode.SENTINEL.
		return (ThreadQueueNode) this.nextUpdater.getAndSet(instance, ThreadQueueNode.SENTINEL);
	}

	@Override
	public final void linkItems(ThreadQueueNode from, ThreadQueueNode to)
	{
		// lazySet gives an ordered write without a full fence, so other threads may see the new
		// link a little later.
		this.nextLazyUpdater.lazySet(from, to);
	}

	@Override
	public final void bindToThread(ThreadQueueNode node, Thread thread)
	{
		// Records the thread with the same lazy write.
		this.threadUpdater.lazySet(node, thread);
	}
}
