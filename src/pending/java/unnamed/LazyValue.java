/*
 * Computes a value on the first getValue call and caches it in b, which holds the UNINITIALIZED
 * sentinel until a compare-and-set stores the result.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LazyValue implements Lazy, Serializable {

	public volatile NoArgFunction initializer;
	// name is referenced by VALUE_UPDATER
	public volatile Object b;

	public LazyValue(NoArgFunction initializer) {
		this.initializer = initializer;
		this.b = ContextKeys.UNINITIALIZED;
	}

	@Override
	public final boolean isInitialized() {
		return this.b != ContextKeys.UNINITIALIZED;
	}

	@Override
	public final Object getValue() {
		Object object = this.b;
		ContextKeys key = ContextKeys.UNINITIALIZED;

		if (object != key) {
			return object;
		}

		NoArgFunction generator = this.initializer;

		if (generator != null) {
			// Several threads may run the initializer at once; only the first compare-and-set
			// wins, and the others return the winning value from b.
			Object object2 = generator.invoke();

			// publish the computed value unless another thread already did
			while (true) {
				if (VALUE_UPDATER.compareAndSet(this, key, object2)) {
					// Dropping the initializer releases what it references once the value is set;
					// a thread that then sees it null reads b directly.
					this.initializer = null;
					return object2;
				}
				if (VALUE_UPDATER.get(this) != key) {
					break;
				}
			}
		}

		return this.b;
	}

	@Override
	public final String toString() {
		// Checks isInitialized first so that printing never starts the computation.
		return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
	}

	public static final AtomicReferenceFieldUpdater VALUE_UPDATER =
		AtomicReferenceFieldUpdater.newUpdater(
			LazyValue.class,
			Object.class,
			"b");
}
