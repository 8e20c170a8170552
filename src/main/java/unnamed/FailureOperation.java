/*
 * Wraps one read or write of a bundle version's failure record as a BundleOperation, so the
 * caller's registry transaction decides when it runs; execute forwards bundleId and versionCode to
 * the store with that transaction.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.bundle.BundleOperation;
import com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore;
import com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction;

/** A bundle version's failure record: kind 0 asks whether it failed recently, 1 records a failure. */
public final class FailureOperation implements BundleOperation {
    public final BundleStateStore store;
    public final String bundleId;
    public final long versionCode;
    public final int kind;

    public FailureOperation(BundleStateStore store, String bundleId, long versionCode, int kind) {
        this.store = store;
        this.bundleId = bundleId;
        this.versionCode = versionCode;
        this.kind = kind;
    }

    @Override
    public Object execute(RegistryTransaction transaction) {
        // Any kind other than 0 records a failure, not just 1.
        if (kind == 0) {
            return store.readRecentFailure(bundleId, versionCode, transaction);
        }
        return store.writeFailure(bundleId, versionCode, transaction);
    }
}
