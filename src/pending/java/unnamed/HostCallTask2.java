package unnamed;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.u3d.webglhost.HostManager;

/**
 * Runs one call chosen by opcode, passing arg unchanged. Opcode 0 goes to BaseAdActivity, 1 to 22
 * go to HostManager, and 23 goes to e0. Every other value, negatives included, goes to h0.
 */
public final class HostCallTask2 implements Runnable {
    public final int opcode;
    public final int arg;

    /**
     * The first parameter is the argument and the second is the opcode, the reverse of the field
     * order.
     */
    public HostCallTask2(int requestId, int opcode) {
        this.opcode = opcode;
        this.arg = requestId;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                BaseAdActivity.b(this.arg);
                return;
            case 1:
                HostManager.O(this.arg);
                return;
            case 2:
                HostManager.S(this.arg);
                return;
            case 3:
                HostManager.N(this.arg);
                return;
            case 4:
                HostManager.P(this.arg);
                return;
            case 5:
                HostManager.C(this.arg);
                return;
            case 6:
                HostManager.A(this.arg);
                return;
            case 7:
                HostManager.G(this.arg);
                return;
            case 8:
                HostManager.M(this.arg);
                return;
            case 9:
                HostManager.B(this.arg);
                return;
            case 10:
                HostManager.I(this.arg);
                return;
            case 11:
                HostManager.x(this.arg);
                return;
            case 12:
                HostManager.Q(this.arg);
                return;
            case 13:
                HostManager.H(this.arg);
                return;
            case 14:
                HostManager.y(this.arg);
                return;
            case 15:
                HostManager.J(this.arg);
                return;
            case 16:
                HostManager.T(this.arg);
                return;
            case 17:
                HostManager.w(this.arg);
                return;
            case 18:
                HostManager.K(this.arg);
                return;
            case 19:
                HostManager.z(this.arg);
                return;
            case 20:
                HostManager.D(this.arg);
                return;
            case 21:
                HostManager.R(this.arg);
                return;
            case 22:
                HostManager.L(this.arg);
                return;
            case 23:
                com.tapsdk.tapad.internal.e0.a(this.arg);
                return;
            // Catches every opcode not listed above, so an out-of-range value still makes a call.
            default:
                com.tapsdk.tapad.internal.runtime.h0.a(this.arg);
                return;
        }
    }
}
