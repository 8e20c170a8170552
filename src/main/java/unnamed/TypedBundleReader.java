/*
 * Wraps a key and a variant number as a BundleOperation, so one class can run any of eleven
 * BundleStateStore calls against a RegistryTransaction. execute switches on the variant, passes
 * the stored key and the transaction through, and returns whatever the chosen call returns.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.bundle.BundleOperation;
import com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore;
import com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction;

/**
 * One reader per key: the variant only affects which bundle accessor is used.
 */
public final class TypedBundleReader implements BundleOperation {
    /**
     * Both fields are final, so every execute on one instance reaches the same BundleStateStore
     * method; e.g. variant 7 always calls readStagedVersion.
     */
    public final int variant;
    public final String key;

    /**
     * The parameters come as key then variant, the reverse of the field order.
     */
    public TypedBundleReader(String key, int variant) {
        this.variant = variant;
        this.key = key;
    }

    @Override
    public Object execute(RegistryTransaction bundle) {
        // Variants 1 to 10 each select their own accessor; any other value, including 0, falls
        // back to clearBundle.
        switch (this.variant) {
            case 1:
                return BundleStateStore.removeStagedVersion(this.key, bundle);
            case 2:
                return BundleStateStore.readCurrentVersion(this.key, bundle);
            case 3:
                return BundleStateStore.readPromotionVersion(this.key, bundle);
            case 4:
                return BundleStateStore.readActiveVersion(this.key, bundle);
            case 5:
                return BundleStateStore.readPreviousVersion(this.key, bundle);
            case 6:
                return BundleStateStore.readActivationAttempt(this.key, bundle);
            case 7:
                return BundleStateStore.readStagedVersion(this.key, bundle);
            case 8:
                return BundleStateStore.readPromotionOldCurrent(this.key, bundle);
            case 9:
                return BundleStateStore.clearActivation(this.key, bundle);
            case 10:
                return BundleStateStore.readFloorVersion(this.key, bundle);
            default:
                return BundleStateStore.clearBundle(this.key, bundle);
        }
    }
}
