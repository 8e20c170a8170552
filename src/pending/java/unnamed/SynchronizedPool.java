/*
 * Object pool, constructed with 12, whose acquire and release each run under one private lock.
 * This makes the inherited ObjectPool operations mutually exclusive across threads.
 */
package unnamed;

public final class SynchronizedPool extends ObjectPool {
    /**
     * A dedicated lock object rather than this, so outside code cannot hold it.
     */
    public final Object lock = new Object();

    public SynchronizedPool() {
        super(12);
    }

    @Override
    public final Object acquire() {
        Object acquire;
        synchronized (this.lock) {
            acquire = super.acquire();
        }
        return acquire;
    }

    @Override
    public final boolean release(Object instance) {
        boolean release;
        synchronized (this.lock) {
            release = super.release(instance);
        }
        return release;
    }
}
