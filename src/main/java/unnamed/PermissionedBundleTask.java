/*
 * Implements two unrelated callbacks over one set of untyped fields that are cast according to how
 * the instance was built. The DeviceInfoProvider constructor fixes mode to 2 and serves isAllowed.
 * The BundleStateStore constructor takes a caller-supplied mode and serves execute. Each method
 * casts owner and payload to its own expected types.
 */
package unnamed;

import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.platform.DeviceInfoProvider;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.bundle.BundleOperation;
import com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore;
import com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction;

/**
 * Bundle operation (modes 0 and 1) or execution permission check (mode 2).
 */
public final class PermissionedBundleTask implements BundleOperation, WasmModule.SecurityExecPermission {
    public final int mode;
    /**
     * Either a BundleStateStore or a DeviceInfoProvider, depending on the constructor used.
     * Calling the other interface's method would fail its cast.
     */
    public final Object owner;
    public final long firstArg;
    public final long secondArg;
    /**
     * A String key for bundle operations, or an IoniaManager for the permission check.
     */
    public final Object payload;

    /**
     * Mode is always 2 here, so execute would take its default branch, but that branch casts owner
     * to BundleStateStore.
     */
    public PermissionedBundleTask(DeviceInfoProvider provider, long firstArg, long secondArg, IoniaManager manager) {
        this.mode = 2;
        this.owner = provider;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.payload = manager;
    }

    @Override
    public Object execute(RegistryTransaction bundleCallback) {
        // Mode 0 commits the activation. Every other mode, including 1, marks the version failed and
        // restores the earlier one.
        switch (this.mode) {
            case 0:
                return ((BundleStateStore) this.owner).applyActivation((String) this.payload, this.firstArg, this.secondArg, bundleCallback);
            default:
                return ((BundleStateStore) this.owner).applyRollback((String) this.payload, this.firstArg, this.secondArg, bundleCallback);
        }
    }

    @Override
    public boolean isAllowed() {
        // Both longs and the manager are passed unchanged to the provider, which decides whether
        // the permission still holds.
        return ((DeviceInfoProvider) this.owner).isStillCurrent(this.firstArg, this.secondArg, (IoniaManager) this.payload);
    }

    /**
     * Mode comes from the caller. Any value other than 0 takes the rollback branch in execute.
     */
    public PermissionedBundleTask(BundleStateStore bundleStateStore, String key, long firstArg, long secondArg, int mode) {
        this.mode = mode;
        this.owner = bundleStateStore;
        this.payload = key;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }
}
