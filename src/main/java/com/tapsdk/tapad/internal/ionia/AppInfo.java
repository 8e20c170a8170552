package com.tapsdk.tapad.internal.ionia;

/** One installed app in an app list: its package, and whether it is hidden from the list's users. */
public final class AppInfo {
    public final String packageName;
    public final boolean hidden;

    public AppInfo(String packageName, boolean hidden) {
        this.packageName = packageName;
        this.hidden = hidden;
    }
}
