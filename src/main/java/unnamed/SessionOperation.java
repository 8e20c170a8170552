/*
 * Carries one enabled flag into a registry transaction: execute hands it, the fixed bundle name
 * "core" and the caller's transaction to the store's advanceSession, and returns that call's
 * result unchanged.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.bundle.BundleOperation;
import com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore;
import com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction;

/** A host session start, counted against the core bundle's activation tracking. */
public final class SessionOperation implements BundleOperation {
    public final BundleStateStore store;
    public final boolean enabled;

    public SessionOperation(BundleStateStore store, boolean enabled) {
        this.store = store;
        this.enabled = enabled;
    }

    @Override
    public Object execute(RegistryTransaction transaction) {
        // The transaction comes from the caller running this operation, so the store's update is
        // made within it.
        return store.advanceSession(enabled, "core", transaction);
    }
}
