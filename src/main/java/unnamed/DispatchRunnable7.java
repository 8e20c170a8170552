/*
 * Defers one of three calls until the runnable is run, chosen by mode. Mode 0 hands two ints and a
 * string to a DirichletRuntime. Mode 2 tells a lite-game container it is being destroyed and then
 * kills that container's process. Any other mode reattaches a VideoPlayerManager to a
 * MediaSurface. The two typed constructors fix mode at 0 or 2, while the general constructor
 * relies on its caller to pair mode with matching objects. All fields are final and set at
 * construction.
 */
package unnamed;

import android.util.Log;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.MediaSurface;
import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

public final class DispatchRunnable7 implements Runnable {
    public final int mode;
    public final Object target;
    public final int pid;
    public final int currentPid;
    public final Object payload;

    /**
     * Mode 2 keeps processName in payload only so that run can put it in its log line.
     */
    public DispatchRunnable7(GameHostStub stub, int pid, int currentPid, String processName, ILiteGameContainer container) {
        mode = 2;
        this.pid = pid;
        this.currentPid = currentPid;
        this.payload = processName;
        this.target = container;
    }

    public DispatchRunnable7(DirichletRuntime dirichletRuntime, int pid, int currentPid, String payload) {
        mode = 0;
        this.target = dirichletRuntime;
        this.pid = pid;
        this.currentPid = currentPid;
        this.payload = payload;
    }

    /**
     * mode must match the argument types. 0 needs DirichletRuntime and String, and other values
     * need VideoPlayerManager and MediaSurface. Otherwise run throws ClassCastException.
     */
    public DispatchRunnable7(Object target, Object payload, int pid, int currentPid, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.pid = pid;
        this.currentPid = currentPid;
    }

    @Override
    public final void run() {
        // Mode 1, and any value other than 0 or 2, falls to the default VideoPlayerManager branch.
        switch (mode) {
            case 0:
                ((DirichletRuntime) this.target).dispatchIntEvent(this.pid, this.currentPid, (String) this.payload);
                return;
            case 2:
                int pid = this.pid;
                int currentPid = this.currentPid;
                String processName = (String) this.payload;
                ILiteGameContainer container = (ILiteGameContainer) this.target;
                // A failed destroy notice is swallowed so the process kill below still runs.
                try {
                    container.notifyEvent(null, true, false);
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                // Kill the container's process unless it is this process
                if (pid > 0 && pid != currentPid) {
                    try {
                        GameHostBridge bridge = GameHostBridge.INSTANCE;
                        GameHostBridge.pidKiller.invoke(pid);
                    } catch (Throwable e) {
                        kotlin.ResultKt.createFailure(e);
                    }
                    // The log line runs after the kill attempt even when that attempt threw, since
                    // the failure is swallowed above. Example: pid 1234 with currentPid 5678 kills
                    // and logs, while pid 0, or a pid equal to currentPid, skips both.
                    Log.i("NshGame", "container_killed_late_register_privacy_withdrawn:process=" + processName + ",pid=" + pid);
                }
                return;
            // pid and currentPid become the second and third arguments of tryReattach, and payload
            // is cast to MediaSurface.
            default:
                ((VideoPlayerManager) this.target).tryReattach((MediaSurface) this.payload, this.pid, this.currentPid);
                return;
        }
    }
}
