/*
 * Cleans up after a client process dies: it unlinks itself from that client's binder, then
 * releases what the owning service and its process manager hold for the process name. One class
 * serves both services. The constructor that is used sets kind, and binderDied switches on kind to
 * choose the casts and the cleanup calls, so kind must match the runtime types of service and
 * callback.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Service;
import android.os.IBinder;
import android.os.IInterface;

import com.taptap.instantgame.container.task.InstantGameMainService;
import com.taptap.scegame.container.task.SCEDradaBexMainService;
import kotlin.jvm.internal.Intrinsics;

/**
 * Cleans up after a client process dies. kind 0 serves InstantGameMainService and kind 1 serves
 * SCEDradaBexMainService. The callback is checked for null and must match the service's type.
 */
public final class ClientDeathRecipient implements IBinder.DeathRecipient {
    public final Service service;
    public final String processName;
    public final IInterface callback;
    /**
     * Only the constructors set this, to 0 or 1; the switch in binderDied has no default branch,
     * so any other value would make it do nothing.
     */
    public final int kind;

    @Override
    public final void binderDied() {
        switch (kind) {
            case 0:
                InstantGameMainService mainService = (InstantGameMainService) service;
                CommonUtils.logInfo("client binder death, process: ", processName, ContainerLog.instance, "IGMainService");
                ((IStatusListener) callback).asBinder().unlinkToDeath(this, 0);
                ((InstantGameMainService) mainService).pendingRequests.remove(processName);
                // Runs only after this service has dropped its pending request for the process, so
                // the process manager hears of the destroy last.
                InstantGameProcessManager.INSTANCE.onProcessDestroyed(processName);
                break;
            case 1:
                SCEDradaBexMainService sceService = (SCEDradaBexMainService) service;
                ILaunchStateListener sceCallback = (ILaunchStateListener) callback;
                ContainerLog.instance.info("SCEMainService", "client binder death, process: " + processName);
                // A failure to unlink is logged and swallowed, so the slot removal and the process
                // release below still run.
                try {
                    sceCallback.asBinder().unlinkToDeath(this, 0);
                } catch (Throwable t) {
                    ContainerLog.instance.w("SCEMainService", "unlinkToDeath failed", t);
                }
                int slotIndex = SCEDradaBexMainService.DEFAULT_FLAGS;
                ((SCEDradaBexMainService) sceService).removeSlot(processName, sceCallback, null, true);
                SceDradaBexManager manager = SceDradaBexManager.INSTANCE;
                SceDradaBexManager.releaseProcess(processName);
                break;
        }
    }

    public ClientDeathRecipient(InstantGameMainService service, String processName, IStatusListener callback) {
        this.kind = 0;
        // Throws before any field is set, because binderDied casts and dereferences callback
        // without a check; service and processName are not checked.
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.service = service;
        this.processName = processName;
        this.callback = callback;
    }

    public ClientDeathRecipient(SCEDradaBexMainService service, String processName, ILaunchStateListener callback) {
        this.kind = 1;
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.service = service;
        this.processName = processName;
        this.callback = callback;
    }
}
