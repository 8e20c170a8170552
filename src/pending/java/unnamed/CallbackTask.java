package unnamed;

public final class CallbackTask implements Runnable {
    public final int action;
    public final com.tapsdk.tapad.internal.l target;

    public CallbackTask(com.tapsdk.tapad.internal.l target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // action 0 calls b on target; any other value calls a.
        switch (this.action) {
            case 0:
                this.target.b();
                return;
            default:
                this.target.a();
        }
    }
}
