package unnamed;

import android.content.Context;

import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.ionia.ModuleConfig;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * IoniaManager's permission check for one security call: allowed only while the permission holds
 * and the manager's generation and config are still the ones observed.
 */
public final class OaidSourceTask implements WasmModule.SecurityExecPermission {
   public final Object owner;
   public final Object delegate;
   public final long startTime;
   public final Object extra;

   public OaidSourceTask(IoniaManager owner, WasmModule.SecurityExecPermission delegate, long startTime, ModuleConfig extra) {
      this.owner = owner;
      this.delegate = delegate;
      this.startTime = startTime;
      this.extra = extra;
   }

   @Override
   public boolean isAllowed() {
      // Passes the captured start time and status so the manager can judge whether this permission
      // is still current.
      return ((IoniaManager) this.owner).isPermissionCurrent((WasmModule.SecurityExecPermission) this.delegate, this.startTime, (ModuleConfig) this.extra);
   }
}
