package unnamed;

import com.tapsdk.tapad.internal.D;
import com.tapsdk.tapad.internal.M;
import com.tapsdk.tapad.internal.Q;
import com.tapsdk.tapad.internal.Y;

import java.util.HashSet;

// Runnable that forwards an error callback or updates a camera callback, chosen by mode
public final class CallbackRunnable3 implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    /**
     * mode decides how run() casts target. Passing 1 here would cast the plugin handle to tt0 and
     * fail.
     */
    public CallbackRunnable3(com.tapsdk.tapad.internal.runtime.plugin.a pluginHandle, Exception exception,
            boolean flag, int mode) {
        this.mode = mode;
        this.target = pluginHandle;
        this.payload = exception;
        this.flag = flag;
    }

    /**
     * Always mode 1, so run() takes the camera branch.
     */
    public CallbackRunnable3(tt0 cameraController, boolean flag, ar manualFuture) {
        this.mode = 1;
        this.target = cameraController;
        this.flag = flag;
        this.payload = manualFuture;
    }

    @Override
    public final void run() {
        // Modes 0 and 2 to 5 pick D, M, Q, Y or e0, and any other value picks k0. Each receives
        // the exception and flag.
        switch (mode) {
            case 0:
                ((D) target).b((Exception) payload, flag);
                return;
            case 1: {
                tt0 controller = (tt0) target;
                boolean keepExternalHandler = flag;
                ar result = (ar) payload;
                // remove the previous callback before a new one is installed
                tr sessionHost = controller.a;
                st0 previous = controller.i;
                ((HashSet) sessionHost.b.b)
                        .remove(previous);
                controller.h = keepExternalHandler;
                // If inactive, the future fails and no callback is installed. The old callback is
                // already removed and h is already updated.
                if (!controller.c) {
                    result.c(new gg("Camera is not active.", 0));
                    return;
                }
                long timeoutNs = controller.a.v();
                controller.i = new st0(controller,
                        timeoutNs, result);
                controller.a.l(controller.i);
                return;
            }
            case 2:
                ((M) target).a((Exception) payload, flag);
                return;
            case 3:
                ((Q) target).b((Exception) payload, flag);
                return;
            case 4:
                ((Y) target).a((Exception) payload, flag);
                return;
            case 5:
                ((com.tapsdk.tapad.internal.e0) target).a((Exception) payload, flag);
                return;
            default:
                ((com.tapsdk.tapad.internal.k0) target).b((Exception) payload, flag);
                return;
        }
    }
}
