/*
 * Pairs an EventListener owner with a new PoolLock and a zero count, while every holder shares one
 * static InstantGameAdProvider built with 8.
 */
package unnamed;

public final class SharedPoolHolder {

	public static final InstantGameAdProvider pool;

	public int count;

	public final EventListener owner;

	public final PoolLock lock;

	static {
		pool = new InstantGameAdProvider(8);
	}

	public SharedPoolHolder(final EventListener owner) {
		this.count = 0;
		this.lock = new PoolLock();
		this.owner = owner;
	}

}
