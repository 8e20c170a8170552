/*
 * Runs one version write inside the RegistryTransaction it is given and returns whatever the
 * chosen BundleStateStore call returns. The bundle id and version code pass through unchanged, and
 * only kind selects the call.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.bundle.BundleOperation;
import com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore;
import com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction;

/** A bundle's version write by kind: 0 active, 1 current, 2 activation attempt, 3 staged if newer. */
public final class VersionOperation implements BundleOperation {
    public final String bundleId;
    public final long versionCode;
    public final int kind;

    public VersionOperation(String bundleId, long versionCode, int kind) {
        this.bundleId = bundleId;
        this.versionCode = versionCode;
        this.kind = kind;
    }

    @Override
    public Object execute(RegistryTransaction transaction) {
        switch (kind) {
            case 0:
                return BundleStateStore.writeActiveVersion(bundleId, versionCode, transaction);
            case 1:
                return BundleStateStore.writeCurrentVersion(bundleId, versionCode, transaction);
            case 2:
                return BundleStateStore.writeActivationAttempt(bundleId, versionCode, transaction);
            // Any kind other than 0, 1 or 2 lands here, so a kind of 3 or 7 both call
            // stageIfNewer.
            default:
                return BundleStateStore.stageIfNewer(bundleId, versionCode, transaction);
        }
    }
}
