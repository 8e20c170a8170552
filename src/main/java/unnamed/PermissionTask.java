/*
 * Carries a permission check to a worker thread. run passes the permission and callback to
 * IoniaManager.dispatchPermission, together with the generation value captured when the task was
 * made. A generation change in between is therefore visible to the check.
 */
package unnamed;

import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.ionia.PermissionCallback;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** Evaluates a permission on the runtime's worker against the generation seen at request time. */
public final class PermissionTask implements Runnable {
    public final IoniaManager manager;
    public final long observed;
    public final WasmModule.SecurityExecPermission permission;
    public final PermissionCallback callback;

    public PermissionTask(IoniaManager manager, long observed, WasmModule.SecurityExecPermission permission,
                          PermissionCallback callback) {
        this.manager = manager;
        this.observed = observed;
        this.permission = permission;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.dispatchPermission(observed, permission, callback);
    }
}
