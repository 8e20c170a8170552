/*
 * Implements K by passing the two stored integers and the given target to a static HostAPIImpl
 * method chosen by mode: A for 0, z for any other value.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.K;
import com.tapsdk.tapad.internal.runtime.T0;

public final class HostApiCallback implements K {
    public final int mode;
    public final int arg1;
    public final int arg2;

    /**
     * The parameter order differs from the fields: mode comes last.
     */
    public HostApiCallback(int arg1, int arg2, int mode) {
        this.mode = mode;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void a(T0 target) {
        switch(this.mode) {
            case 0:
                HostAPIImpl.A(this.arg1, this.arg2, target);
                return;
            default:
                HostAPIImpl.z(this.arg1, this.arg2, target);
                return;
        }
    }
}
