package unnamed;

import android.content.Context;

import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.ionia.SecurityExecStatus;
import com.tapsdk.tapad.internal.oaid.OaidInfo;
import com.tapsdk.tapad.internal.oaid.OaidListener;
import com.tapsdk.tapad.internal.oaid.OaidSession;
import com.tapsdk.tapad.internal.oaid.sources.DeviceOaidSource;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * One class serves two roles, chosen by constructor: a permission check for IoniaManager or an
 * OAID callback for DeviceOaidSource. Fields are cast back on use, so calling the other role's
 * method throws ClassCastException.
 */
public final class OaidSourceTask implements OaidListener, WasmModule.SecurityExecPermission {
   public final Object owner;
   public final Object delegate;
   public final long startTime;
   public final Object extra;

   public OaidSourceTask(IoniaManager owner, WasmModule.SecurityExecPermission delegate, long startTime, SecurityExecStatus extra) {
      this.owner = owner;
      this.delegate = delegate;
      this.startTime = startTime;
      this.extra = extra;
   }

   @Override
   public boolean isAllowed() {
      // Passes the captured start time and status so the manager can judge whether this permission
      // is still current.
      return ((IoniaManager) this.owner).isPermissionCurrent((WasmModule.SecurityExecPermission) this.delegate, this.startTime, (SecurityExecStatus) this.extra);
   }

   public OaidSourceTask(DeviceOaidSource owner, long startTime, OaidSession delegate, Context extra) {
      this.owner = owner;
      this.startTime = startTime;
      this.delegate = delegate;
      this.extra = extra;
   }

   @Override
   public void onResult(OaidInfo info) {
      DeviceOaidSource source = (DeviceOaidSource) this.owner;
      OaidSession session = (OaidSession) this.delegate;
      Context context = (Context) this.extra;
      source.handleResult(this.startTime, session, context, info);
   }
}
