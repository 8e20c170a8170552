package unnamed;

import android.util.Log;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.L0;
import com.tapsdk.tapad.internal.runtime.Q0;
import com.tapsdk.tapad.internal.selfrender.H;
import com.tapsdk.tapad.internal.selfrender.J_2;
import kotlin.ResultKt;

/**
 * One runnable type serves several deferred calls. mode decides how target and payload are cast
 * and which call run makes.
 */
public final class DispatchRunnable7 implements Runnable {
    public final int mode;
    public final Object target;
    public final int pid;
    public final int currentPid;
    public final Object payload;

    public DispatchRunnable7(GameHostStub stub, int pid, int currentPid, String processName, ILiteGameContainer container) {
        mode = 2;
        this.pid = pid;
        this.currentPid = currentPid;
        this.payload = processName;
        this.target = container;
    }

    public DispatchRunnable7(DirichletRuntime dirichletRuntime, int pid, int currentPid, String str) {
        mode = 0;
        this.target = dirichletRuntime;
        this.pid = pid;
        this.currentPid = currentPid;
        this.payload = str;
    }

    /**
     * mode must match the argument types. 0 needs DirichletRuntime and String, 1 needs J_2 and H,
     * and other values need Q0 and L0. Otherwise run throws ClassCastException.
     */
    public DispatchRunnable7(Object obj, Object obj2, int pid, int currentPid, int mode) {
        this.mode = mode;
        this.target = obj;
        this.payload = obj2;
        this.pid = pid;
        this.currentPid = currentPid;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((DirichletRuntime) this.target).dispatchIntEvent(this.pid, this.currentPid, (String) this.payload);
                return;
            case 1:
                ((J_2) this.target).a((H) this.payload, this.pid, this.currentPid);
                return;
            case 2:
                int pid = this.pid;
                int currentPid = this.currentPid;
                String processName = (String) this.payload;
                ILiteGameContainer container = (ILiteGameContainer) this.target;
                // A failed release is swallowed so the process kill below still runs.
                try {
                    container.release(null, true, false);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                // Kill the container's process unless it is this process
                if (pid > 0 && pid != currentPid) {
                    // A pid of zero or below skips both the kill and the log line.
                    try {
                        GameHostBridge bridge = GameHostBridge.INSTANCE;
                        // A failed kill is swallowed, and the log line is still written.
                        GameHostBridge.pidKiller.invoke(pid);
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                    Log.i("NshGame", "container_killed_late_register_privacy_withdrawn:process=" + processName + ",pid=" + pid);
                }
                return;
            default:
                ((Q0) this.target).a((L0) this.payload, this.pid, this.currentPid);
                return;
        }
    }
}
