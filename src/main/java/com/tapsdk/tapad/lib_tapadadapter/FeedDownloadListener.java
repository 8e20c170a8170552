package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapAppDownloadListener;

/**
 * A bound feed session's download listener: the ad's app download goes to the session's event
 * sink in bytes (the package's size and the share the ad reports done), named by the app the
 * ad's compliance record names; the ad names no file.
 */
public final class FeedDownloadListener implements TapAppDownloadListener {
    public final TapFeedSessionAdapter session;
    /** The last progress reported, in percent. */
    public int progress;

    public FeedDownloadListener(TapFeedSessionAdapter session) {
        this.session = session;
    }

    private long total() {
        return session.feedAd.getApkSizeBytes();
    }

    private long current() {
        return total() * progress / 100;
    }

    private String appName() {
        ComplianceInfo info = session.feedAd.getComplianceInfo();
        return info == null || info.getAppName() == null ? "" : info.getAppName();
    }

    @Override
    public void onIdle() {
        progress = 0;
    }

    @Override
    public void onDownloadStart() {
        session.eventSink.onDownloadStart(total(), "", appName());
    }

    @Override
    public void onUpdateDownloadProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void onDownloadPause() {
        session.eventSink.onDownloadPause(total(), total(), current(), "", appName());
    }

    @Override
    public void onDownloadComplete() {
        progress = 100;
        session.eventSink.onDownloadComplete(total(), total(), "", appName());
    }

    @Override
    public void onInstalled() {
        session.eventSink.onInstalled(total(), "", appName());
    }

    @Override
    public void onDownloadError() {
        session.eventSink.onDownloadFailure(total(), total(), current(), "", appName(), -1, "");
    }
}
