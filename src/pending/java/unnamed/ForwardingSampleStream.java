/*
 * Implements SequenceableLoader by passing each overridden method straight to the wrapped loader
 * and returning its answer unchanged. It also keeps the given list in items, built through
 * ImmutableList2.copyOf at construction.
 */
package unnamed;

import java.util.List;

public final class ForwardingSampleStream implements SequenceableLoader {

	public final SequenceableLoader delegate;
	public final ImmutableList2 items;

	public ForwardingSampleStream(SequenceableLoader sequenceableLoader, List list) {
		this.delegate = sequenceableLoader;
		this.items = ImmutableList2.copyOf(list);
	}

	@Override // unnamed.SequenceableLoader
	public final long getBufferedPosition() {
		return this.delegate.getBufferedPosition();
	}

	@Override // unnamed.SequenceableLoader
	public final boolean isLoading() {
		return this.delegate.isLoading();
	}

	@Override // unnamed.SequenceableLoader
	public final boolean continueLoading(TimingSnapshot timingSnapshot) {
		// The result is the wrapped loader's answer for the same snapshot.
		return this.delegate.continueLoading(timingSnapshot);
	}

	@Override // unnamed.SequenceableLoader
	public final long getNextLoadPosition() {
		return this.delegate.getNextLoadPosition();
	}

	@Override // unnamed.SequenceableLoader
	public final void reevaluateBuffer(long j) {
		this.delegate.reevaluateBuffer(j);
	}
}
