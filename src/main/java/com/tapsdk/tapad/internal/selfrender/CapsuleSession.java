package com.tapsdk.tapad.internal.selfrender;

/** The process and activity a reward capsule is drawn in, as its owner link reports it. */
public final class CapsuleSession {
    public final int pid;
    public final String processName;
    public final String activityName;

    public CapsuleSession(int pid, String processName, String activityName) {
        this.pid = pid;
        this.processName = processName;
        this.activityName = activityName;
    }
}
