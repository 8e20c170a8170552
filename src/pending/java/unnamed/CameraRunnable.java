/*
 * Runs one of two steps of a timed camera reopen for an AdSession2 whose callback owner is a
 * CameraSession. Mode 0 acts at most once per session, guarded by the AtomicBoolean in state, and
 * then posts a mode-1 runnable onto the camera's executor. Mode 1 reopens only while the camera is
 * in state 8: it logs, sets state 7 and schedules the reopen.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CameraRunnable implements Runnable {
    public final int mode;
    public final AdSession2 session;

    public CameraRunnable(AdSession2 adSession2, int i) {
        this.mode = i;
        this.session = adSession2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                AdSession2 adSession2 = this.session;
                AtomicBoolean atomicBoolean = (AtomicBoolean) adSession2.state;
                // getAndSet(true) returns false only on the first run, so later mode-0 runs post
                // nothing.
                if (!atomicBoolean.getAndSet(true)) {
                    CameraSession camera = (CameraSession) ((EditTextHelperInternal) adSession2.callback).owner;
                    camera.executor.execute(new CameraRunnable(adSession2, 1));
                    return;
                }
                return;
            default:
                AdSession2 current = this.session;
                CameraSession currentCamera = (CameraSession) ((EditTextHelperInternal) current.callback).owner;
                // Any state other than 8 skips the reopen and logs a description of the current
                // state.
                if (currentCamera.state != 8) {
                    CameraSession skippedCamera = (CameraSession) ((EditTextHelperInternal) current.callback).owner;
                    skippedCamera.debugLog("Camera skip reopen at state: ".concat(CommonUtils.describeCodecStateOrNull(skippedCamera.state)), null);
                    return;
                }
                ((CameraSession) ((EditTextHelperInternal) current.callback).owner).debugLog("Camera onError timeout, reopen it.", null);
                ((CameraSession) ((EditTextHelperInternal) current.callback).owner).setState(7);
                ((CameraSession) ((EditTextHelperInternal) current.callback).owner).reopener.scheduleReopen();
                return;
        }
    }
}
