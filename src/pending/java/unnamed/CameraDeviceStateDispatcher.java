/*
 * Receives camera2 device state changes and acts in one of two modes fixed by the constructor. In
 * the first mode it fans every event out to a list of other state callbacks. In the second it
 * tears down the sessions tracked by a SessionRegistry when the device closes, disconnects or
 * fails. Each teardown first snapshots the created and opened sessions and queues work for them on
 * the registry's executor, then clears the registry sets and closes each session directly. onError
 * also queues the error code for a snapshot, and onOpened does nothing in registry mode.
 */
package unnamed;

import android.hardware.camera2.CameraDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class CameraDeviceStateDispatcher extends CameraDevice.StateCallback {
    // 0: forwards every event to the wrapped callbacks, 1: notifies the session registry
    public final int mode;

    /**
     * Holds a SessionRegistry in mode 1 and an ArrayList of callbacks in mode 0; every cast in
     * this class relies on mode matching this content.
     */
    public final Object delegate;

    public CameraDeviceStateDispatcher(SessionRegistry sessionRegistry) {
        this.mode = 1;
        this.delegate = sessionRegistry;
    }

    public CameraDeviceStateDispatcher(ArrayList list) {
        this.mode = 0;
        this.delegate = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            CameraDevice.StateCallback stateCallback = (CameraDevice.StateCallback) it.next();
            // FinalizeSessionRunnable callbacks are left out of the fan-out, and the others are
            // copied into a new list, so later changes to the passed list are not seen.
            if (!(stateCallback instanceof FinalizeSessionRunnable)) {
                ((ArrayList) this.delegate).add(stateCallback);
            }
        }
    }

    private final void onDeviceIgnored(CameraDevice cameraDevice) {
    }

    public final void closeAllSessions() {
        final SessionRegistry sessionRegistry = (SessionRegistry) this.delegate;
        ArrayList arrayList;
        synchronized (sessionRegistry.lock) {
            // The session list is read under the registry lock before the three sets are cleared.
            arrayList = sessionRegistry.getSessions();
            ((LinkedHashSet) sessionRegistry.createdSessions).clear();
            ((LinkedHashSet) sessionRegistry.openedSessions).clear();
            ((LinkedHashSet) sessionRegistry.closingSessions).clear();
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            final CaptureSession captureSession = (CaptureSession) it.next();
            synchronized (captureSession.lock) {
                if (captureSession.outputSurfaces != null) {
                    Iterator it2 = captureSession.outputSurfaces.iterator();
                    while (it2.hasNext()) {
                        ((OutputSurface) it2.next()).release();
                    }
                    // Nulling the list after releasing means a second close of the same session
                    // skips the release.
                    captureSession.outputSurfaces = null;
                }
            }
            // The close handler is called only after the session lock has been released.
            captureSession.closeHandler.onSessionClosed();
        }
    }

    public final void closeSessionsInBackground() {
        final SessionRegistry sessionRegistry = (SessionRegistry) this.delegate;
        // Closing sessions are not copied, and the snapshot is a separate set, so the executor
        // task still has its sessions after closeAllSessions clears the registry.
        final LinkedHashSet linkedHashSet = new LinkedHashSet();
        synchronized (sessionRegistry.lock) {
            linkedHashSet.addAll((LinkedHashSet) sessionRegistry.createdSessions);
            linkedHashSet.addAll((LinkedHashSet) sessionRegistry.openedSessions);
        }
        ((Executor2) sessionRegistry.executor).execute(new SetFlushTask(linkedHashSet, 1));
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onClosed(final CameraDevice cameraDevice) {
        switch (this.mode) {
            case 0:
                Iterator it = ((ArrayList) this.delegate).iterator();
                while (it.hasNext()) {
                    ((CameraDevice.StateCallback) it.next()).onClosed(cameraDevice);
                }
                return;
            default:
                // Order matters: the background snapshot must be taken before closeAllSessions
                // empties the registry sets, or the task would receive no sessions.
                closeSessionsInBackground();
                closeAllSessions();
                return;
        }
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onDisconnected(final CameraDevice cameraDevice) {
        switch (this.mode) {
            case 0:
                Iterator it = ((ArrayList) this.delegate).iterator();
                while (it.hasNext()) {
                    ((CameraDevice.StateCallback) it.next()).onDisconnected(cameraDevice);
                }
                return;
            default:
                closeSessionsInBackground();
                closeAllSessions();
                return;
        }
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onError(final CameraDevice cameraDevice, final int i) {
        switch (this.mode) {
            case 0:
                Iterator it = ((ArrayList) this.delegate).iterator();
                while (it.hasNext()) {
                    ((CameraDevice.StateCallback) it.next()).onError(cameraDevice, i);
                }
                return;
            default:
                closeSessionsInBackground();
                // A second snapshot, also taken before the sets are cleared, carries the error
                // code i to those sessions on the executor.
                final LinkedHashSet linkedHashSet = new LinkedHashSet();
                synchronized (((SessionRegistry) this.delegate).lock) {
                    linkedHashSet.addAll((LinkedHashSet) ((SessionRegistry) this.delegate).createdSessions);
                    linkedHashSet.addAll((LinkedHashSet) ((SessionRegistry) this.delegate).openedSessions);
                }
                ((Executor2) ((SessionRegistry) this.delegate).executor).execute(new DispatchRunnable6(linkedHashSet, i, 4));
                closeAllSessions();
                return;
        }
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onOpened(final CameraDevice cameraDevice) {
        switch (this.mode) {
            case 0:
                Iterator it = ((ArrayList) this.delegate).iterator();
                while (it.hasNext()) {
                    ((CameraDevice.StateCallback) it.next()).onOpened(cameraDevice);
                }
                return;
            default:
                return;
        }
    }
}
