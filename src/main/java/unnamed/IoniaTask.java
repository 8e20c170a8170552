package unnamed;

import com.tapsdk.tapad.internal.ionia.IoniaManager;

/**
 * One of the Ionia manager's own steps, picked by kind: 0 a privacy change, 1 the playback run,
 * 2 the signal mask refresh, 3 a retried playback start, 4 a retried security refresh.
 */
public final class IoniaTask implements Runnable {
    public final IoniaManager manager;
    public final int kind;

    public IoniaTask(IoniaManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                manager.onPrivacyChanged();
                break;
            case 1:
                manager.issue();
                break;
            case 2:
                manager.refreshSignalMask();
                break;
            case 3:
                manager.tryStartPlayback();
                break;
            default:
                manager.refreshSecurity();
                break;
        }
    }
}
