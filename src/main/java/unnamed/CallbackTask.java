package unnamed;

public final class CallbackTask implements Runnable {
    public final int action;
    public final com.tapsdk.tapad.internal.SplashAdDialog target;

    public CallbackTask(com.tapsdk.tapad.internal.SplashAdDialog target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // The splash dialog's timers: action 0 (800 ms after show) reports the valid show while it
        // still shows; any other value (3000 ms) closes it.
        switch (this.action) {
            case 0:
                if (!this.target.finished.get() && this.target.listener != null) {
                    this.target.listener.onValidShow();
                }
                return;
            default:
                this.target.close();
        }
    }
}
