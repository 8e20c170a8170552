package unnamed;

import java.lang.ref.WeakReference;

/** Whether a bridge is the one the page is attached to now (NativeBridge.currentInstance) and still live. */
public final class BridgeState {
    private BridgeState() {
    }

    public static boolean isAttached(NativeBridge bridge) {
        WeakReference<NativeBridge> current = NativeBridge.currentInstance;
        return bridge != null && current != null && current.get() == bridge && !bridge.isDisposed();
    }
}
