package com.tapsdk.tapad.internal.utils;

/** When the app was first installed, as the package manager reports it. */
public final class InstallRecord {
    public final long firstInstallTime;

    public InstallRecord(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }
}
