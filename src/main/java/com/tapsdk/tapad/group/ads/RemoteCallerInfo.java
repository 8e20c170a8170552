package com.tapsdk.tapad.group.ads;

/** The linked process a capsule event came from. */
public final class RemoteCallerInfo {
    public final int pid;
    public final String processName;
    public final String activityName;

    public RemoteCallerInfo(int pid, String processName, String activityName) {
        this.pid = pid;
        this.processName = processName;
        this.activityName = activityName;
    }
}
