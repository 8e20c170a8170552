/*
 * When run, passes code to one of two static Host operations: Host.O for action 0, Host.K for any
 * other action.
 */
package unnamed;

import com.u3d.webglhost.Host;

public final class HostTaskRunnable implements Runnable {
    public final Host host;
    public final int code;
    public final int action;

    public HostTaskRunnable(Host host, int code, int action) {
        this.action = action;
        this.host = host;
        this.code = code;
    }

    @Override
    public final void run() {
        // Any nonzero action, negative ones included, takes the Host.K branch.
        switch (action) {
            case 0:
                Host.O(host, code);
                return;
            default:
                Host.K(host, code);
                return;
        }
    }
}
