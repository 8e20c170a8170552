package com.tapsdk.tapad.internal.runtime.download;

/**
 * What the download notice shows for a runtime download: its title and icon.
 */
public final class DownloadNotice {
    public final String title;
    public final String iconUrl;

    public DownloadNotice() {
        this("", "");
    }

    public DownloadNotice(String title, String iconUrl) {
        this.title = title;
        this.iconUrl = iconUrl;
    }
}
