package unnamed;

import java.lang.ref.WeakReference;

/** The launcher session that owns the game container now; release lets go only of its own hold. */
public final class OwnerRegistry {
    private static WeakReference<Object> owner;

    private OwnerRegistry() {
    }

    public static synchronized void release(Object session) {
        if (owner != null && owner.get() == session) {
            owner = null;
        }
    }
}
