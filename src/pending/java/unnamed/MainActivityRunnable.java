/*
 * Runs one of five MainActivity callbacks, picked by classId. Values 0 to 2 handle identity, teen
 * mode and personalized changes, 3 verifies the bundled page, and any other value submits a
 * pending package.
 */
package unnamed;

import com.taptap.lite.MainActivity;

public final class MainActivityRunnable implements Runnable {
    public final int classId;
    /**
     * A strong reference, so a posted instance keeps the activity reachable until the runnable
     * itself is released.
     */
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity mainActivity, int classId) {
        this.classId = classId;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int i = this.classId;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                MainActivity.identityChanged2(mainActivity);
                return;
            case 1:
                MainActivity.teenModeChanged2(mainActivity);
                return;
            case 2:
                MainActivity.personalizedChanged2(mainActivity);
                return;
            case 3:
                MainActivity.verifyBundledPage(mainActivity);
                return;
            default:
                MainActivity.submitPendingPackageIfReady2(mainActivity);
                return;
        }
    }
}
