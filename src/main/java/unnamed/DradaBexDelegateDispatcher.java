/*
 * Fans out every bridge callback from a single shared instance to all registered delegates, with
 * each delegate in its own try so one throwing listener does not stop the rest. The four lifecycle
 * callbacks also record a BridgeEvent in readyEvents before dispatching, so that set gathers which
 * lifecycle points have occurred; the other callbacks record nothing. Both sets are static
 * copy-on-write sets, so a loop walks a snapshot, and delegates may be added or removed during
 * dispatch without a ConcurrentModificationException.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

import xd.dradabex.game.DradaBexBridgeDelegate;

public final class DradaBexDelegateDispatcher implements DradaBexBridgeDelegate {
    public static final DradaBexDelegateDispatcher INSTANCE = new DradaBexDelegateDispatcher();
    /**
     * Holds the events seen so far; because it is a set, a repeated callback adds nothing new, so
     * it shows that an event occurred, not how often.
     */
    public static final CopyOnWriteArraySet readyEvents = new CopyOnWriteArraySet();
    /**
     * Holds the registered listeners; each loop casts elements to DradaBexBridgeDelegate when it
     * takes them, which happens outside the try block.
     */
    public static final CopyOnWriteArraySet delegates = new CopyOnWriteArraySet();

    @Override // xd.dradabex.game.DradaBexBridgeDelegate
    public final void onBootstrapError(String stack, String errorType, boolean recoverable, int recoveryStep) {
        // A failure is logged with its throwable and skipped, and the remaining delegates still
        // receive the call.
        for (DradaBexBridgeDelegate delegate : (CopyOnWriteArraySet<DradaBexBridgeDelegate>) delegates) {
            try {
                delegate.onBootstrapError(stack, errorType, recoverable, recoveryStep);
            } catch (Throwable th) {
                ContainerLog.Logger2.e("UrhoXSCEBridgeDelegateManager", "dispatch to delegate failed", th);
            }
        }
    }

    @Override // xd.dradabex.game.DradaBexBridgeDelegate
    public final void onExitResult(int resultCode, long streamId) {
        for (DradaBexBridgeDelegate delegate : (CopyOnWriteArraySet<DradaBexBridgeDelegate>) delegates) {
            try {
                delegate.onExitResult(resultCode, streamId);
            } catch (Throwable th) {
                ContainerLog.Logger2.e("UrhoXSCEBridgeDelegateManager", "dispatch to delegate failed", th);
            }
        }
    }

    @Override // xd.dradabex.game.DradaBexBridgeDelegate
    public final void onLoginResult(String id, boolean isLogin) {
        for (DradaBexBridgeDelegate delegate : (CopyOnWriteArraySet<DradaBexBridgeDelegate>) delegates) {
            try {
                delegate.onLoginResult(id, isLogin);
            } catch (Throwable th) {
                ContainerLog.Logger2.e("UrhoXSCEBridgeDelegateManager", "dispatch to delegate failed", th);
            }
        }
    }

    @Override // xd.dradabex.game.DradaBexBridgeDelegate
    public final void onProgress(float upgradeLevel, String upgradeSize, String upgradeMessage) {
        for (DradaBexBridgeDelegate delegate : (CopyOnWriteArraySet<DradaBexBridgeDelegate>) delegates) {
            try {
                delegate.onProgress(upgradeLevel, upgradeSize, upgradeMessage);
            } catch (Throwable th) {
                ContainerLog.Logger2.e("UrhoXSCEBridgeDelegateManager", "dispatch to delegate failed", th);
            }
        }
    }

    @Override // xd.dradabex.game.DradaBexBridgeDelegate
    public final void onStart() {
        // The event is recorded before dispatch, even when no delegate is registered, so it stays
        // in readyEvents for later readers.
        CopyOnWriteArraySet copyOnWriteArraySet = readyEvents;
        BridgeEvent bridgeEvent = BridgeEvent.READY;
        copyOnWriteArraySet.add(bridgeEvent);
        // Lifecycle callbacks print failures to the stack trace instead of writing to the
        // container log used by the other callbacks.
        if (!delegates.isEmpty()) {
            for (DradaBexBridgeDelegate delegate : (CopyOnWriteArraySet<DradaBexBridgeDelegate>) delegates) {
                try {
                    delegate.onStart();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    @Override // xd.dradabex.game.DradaBexBridgeDelegate
    public final void onStatusChange(int errorCode, int i, int connectionStatus, long j) {
        // Arguments are passed on unchanged, and the dispatcher does not interpret the status
        // values.
        for (DradaBexBridgeDelegate delegate : (CopyOnWriteArraySet<DradaBexBridgeDelegate>) delegates) {
            try {
                delegate.onStatusChange(errorCode, i, connectionStatus, j);
            } catch (Throwable th) {
                ContainerLog.Logger2.e("UrhoXSCEBridgeDelegateManager", "dispatch to delegate failed", th);
            }
        }
    }

    @Override // xd.dradabex.game.DradaBexBridgeDelegate
    public final void onResume() {
        CopyOnWriteArraySet copyOnWriteArraySet = readyEvents;
        // Each lifecycle callback maps to a fixed constant: onStart to READY, onResume to RELOAD,
        // onStop to LAUNCHED and onPause to DESTROYED.
        BridgeEvent bridgeEvent = BridgeEvent.RELOAD;
        copyOnWriteArraySet.add(bridgeEvent);
        if (!delegates.isEmpty()) {
            for (DradaBexBridgeDelegate delegate : (CopyOnWriteArraySet<DradaBexBridgeDelegate>) delegates) {
                try {
                    delegate.onResume();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    @Override // xd.dradabex.game.DradaBexBridgeDelegate
    public final void onStop() {
        CopyOnWriteArraySet copyOnWriteArraySet = readyEvents;
        BridgeEvent bridgeEvent = BridgeEvent.LAUNCHED;
        copyOnWriteArraySet.add(bridgeEvent);
        if (!delegates.isEmpty()) {
            for (DradaBexBridgeDelegate delegate : (CopyOnWriteArraySet<DradaBexBridgeDelegate>) delegates) {
                try {
                    delegate.onStop();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    @Override // xd.dradabex.game.DradaBexBridgeDelegate
    public final void onPause() {
        CopyOnWriteArraySet copyOnWriteArraySet = readyEvents;
        BridgeEvent bridgeEvent = BridgeEvent.DESTROYED;
        copyOnWriteArraySet.add(bridgeEvent);
        if (!delegates.isEmpty()) {
            for (DradaBexBridgeDelegate delegate : (CopyOnWriteArraySet<DradaBexBridgeDelegate>) delegates) {
                try {
                    delegate.onPause();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }
}
