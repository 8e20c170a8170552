package unnamed;

import com.tapsdk.tapad.internal.runtime.WasmModule;

public final class ExecPermissionChecker implements WasmModule.SecurityExecPermission {
   public final com.tapsdk.tapad.internal.ionia.l target;
   public final byte[] payload;
   public final int mode;

   public ExecPermissionChecker(
            com.tapsdk.tapad.internal.ionia.l target,
            byte[] payload,
            int mode)
   {
      this.mode = mode;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final boolean isAllowed() {
      // Mode 0 asks target.b about the payload; any other mode asks target.a.
      switch (this.mode) {
         case 0:
            return this.target.b(this.payload);
         default:
            return this.target.a(this.payload);
      }
   }
}
