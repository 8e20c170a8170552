/*
 * Runnable that performs one of two session-teardown steps, chosen by type. Type 0 unregisters the
 * closing session from its registry and tells it the session closed; it then reports onClosed
 * through the state callback if a capture session was configured. Any other type only reports
 * onSessionFinished. The getClass() calls throw NullPointerException early when the callback is
 * null.
 */
package unnamed;

import java.util.LinkedHashSet;

/**
 * Task that closes a capture session.
 */
public final class CaptureSessionCloseTask implements Runnable {
    public final ManagedCaptureSession closingSession;
    public final ManagedCaptureSession session;
    public final int type;

    public CaptureSessionCloseTask(ManagedCaptureSession closingSession,
                                   ManagedCaptureSession session,
                                   int type) {
        this.type = type;
        this.closingSession = closingSession;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                final ManagedCaptureSession closingSession = this.closingSession;
                final ManagedCaptureSession session = this.session;
                SessionRegistry sessionRegistry = closingSession.registry;
                // Both removals happen under the registry's lock, and the callbacks below run only
                // after that lock is released.
                synchronized (sessionRegistry.lock) {
                    LinkedHashSet linkedHashSet = (LinkedHashSet) sessionRegistry.pendingSessions;
                    linkedHashSet.remove(closingSession);
                    LinkedHashSet linkedHashSet2 = (LinkedHashSet) sessionRegistry.activeSessions;
                    linkedHashSet2.remove(closingSession);
                }
                closingSession.onSessionClosed(session);
                // Without a configured capture session, onClosed is skipped and only a warning is
                // logged.
                if (closingSession.captureSession != null) {
                    closingSession.stateCallback.getClass();
                    closingSession.stateCallback.onClosed(session);
                } else {
                    CameraLog.warn("SyncCaptureSessionBase", "[" + closingSession + "] Cannot call onClosed() when the CameraCaptureSession is not correctly configured.");
                }
                return;
            }
            // Every type other than 0 ends up here.
            default: {
                ManagedCaptureSession closeTask = this.closingSession;
                ManagedCaptureSession closingSession = this.session;
                closeTask.stateCallback.getClass();
                closeTask.stateCallback.onSessionFinished(closingSession);
            }
        }
    }
}
