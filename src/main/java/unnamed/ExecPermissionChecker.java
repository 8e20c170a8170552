/*
 * Adapts an IoniaManager and a byte payload to the WasmModule exec-permission check. The answer is
 * asked of the manager each time isAllowed runs and is never stored.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.WasmModule;

public final class ExecPermissionChecker implements WasmModule.SecurityExecPermission {
   public final com.tapsdk.tapad.internal.ionia.IoniaManager target;
   /**
    * The array is kept as passed, not copied, so later changes by the caller affect later checks.
    */
   public final byte[] payload;
   public final int mode;

   public ExecPermissionChecker(
            com.tapsdk.tapad.internal.ionia.IoniaManager target,
            byte[] payload,
            int mode)
   {
      this.mode = mode;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final boolean isAllowed() {
      // Mode 0 asks matchesSignal about the payload; any other mode asks verifySignal.
      switch (this.mode) {
         case 0:
            return this.target.matchesSignal(this.payload);
         default:
            return this.target.verifySignal(this.payload);
      }
   }
}
