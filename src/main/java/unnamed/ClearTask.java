package unnamed;

public final class ClearTask implements Runnable {
    public final AppStateDispatcher target;
    public final int mode;

    public ClearTask(AppStateDispatcher target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        AppStateDispatcher owner = target;
        switch (mode){
            // Mode 0 stops, drops queued work and then posts a fresh snapshot.
            case 0:
                owner.running  = false;
                owner.queue.clear();
                owner.post(BuildInfo.snapshot());
                break;
            default:
                owner.getClass();
                // Any other mode submits the launch-end task. The getClass call throws first if
                // owner is null.
                owner.submit(new AppStateLaunchTask(owner, 1));
                break;
        }
    }
}
