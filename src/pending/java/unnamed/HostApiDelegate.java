/*
 * Adapter implementing seven callback interfaces that forwards each callback to a static method on
 * HostAPIImpl. The kind field picks the target for the one-int and the int-int-String callbacks.
 * The other two overloads go to fixed targets.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.I0;
import com.tapsdk.tapad.internal.runtime.J0;
import com.tapsdk.tapad.internal.runtime.K0;
import com.tapsdk.tapad.internal.runtime.M0;
import com.tapsdk.tapad.internal.runtime.N0;
import com.tapsdk.tapad.internal.runtime.O0;
import com.tapsdk.tapad.internal.runtime.P0;

public final class HostApiDelegate implements N0, I0, J0, O0, M0, P0, K0 {
    public final int kind;
    public final HostAPIImpl hostApi;

    public HostApiDelegate(HostAPIImpl hostAPIImpl, int kind) {
        this.kind = kind;
        this.hostApi = hostAPIImpl;
    }

    @Override
    public void a(int videoId) {
        // Kind 1 forwards to E and kind 4 to j; every other kind goes to f0.
        switch (this.kind) {
            case 1:
                HostAPIImpl.E(this.hostApi, videoId);
                return;
            case 4:
                HostAPIImpl.j(this.hostApi, videoId);
                return;
            default:
                HostAPIImpl.f0(this.hostApi, videoId);
                return;
        }
    }

    @Override
    public void a(int videoId, float progress, float duration) {
        // This overload ignores kind and always calls M.
        HostAPIImpl.M(this.hostApi, videoId, progress, duration);
    }

    @Override
    public void a(int videoId, int width, int height) {
        // This overload ignores kind and always calls V.
        HostAPIImpl.V(this.hostApi, videoId, width, height);
    }

    @Override
    public void a(int videoId, int errorCode, String message) {
        // Only kind 2 reaches Q; all others go to k.
        switch (this.kind) {
            case 2:
                HostAPIImpl.Q(this.hostApi, videoId, errorCode, message);
                return;
            default:
                HostAPIImpl.k(this.hostApi, videoId, errorCode, message);
                return;
        }
    }
}
