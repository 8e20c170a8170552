package com.tapsdk.tapad.group;

/** Starts a scheduler's run on an adapter thread, unless its handle was destroyed meanwhile. */
public final class SchedulerStartTask implements Runnable {
    public final long handle;
    public final SchedulerRun run;

    public SchedulerStartTask(long handle, SchedulerRun run) {
        this.handle = handle;
        this.run = run;
    }

    @Override
    public void run() {
        if (SchedulerNativeBridge.isLive(handle)) {
            run.start();
        }
    }
}
