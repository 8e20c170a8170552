/*
 * Lazy holder: the first getValue runs the initializer under a lock and caches the result. Later
 * calls read the volatile field without locking.
 */
package unnamed;

import java.io.Serializable;

public final class LazyValue3 implements Lazy, Serializable {

    public volatile Object value;

    public NoArgFunction initializer;

    public final Object lock;

    public LazyValue3(NoArgFunction initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        value = ContextKeys.UNINITIALIZED;
        // Locks on itself, so outside code that synchronizes on this object competes with
        // initialization.
        lock = this;
    }

    @Override
    public final boolean isInitialized() {
        return value != ContextKeys.UNINITIALIZED;
    }

    @Override
    public final Object getValue() {
        Object v = value;
        ContextKeys keys = ContextKeys.UNINITIALIZED;
        if (v != keys) {
            return v;
        }
        synchronized (lock) {
            v = value;
            // Checked again inside the lock so that when two threads pass the first check
            // together, only one runs the initializer.
            if (v == keys) {
                NoArgFunction init = initializer;
                Intrinsics.checkNotNull(init);
                v = init.invoke();
                value = v;
                // Dropping the initializer after use lets it, and anything it captured, be garbage
                // collected.
                initializer = null;
            }
        }
        return v;
    }

    public final String toString() {
        // toString does not trigger initialization; it only reports the value once one exists.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
