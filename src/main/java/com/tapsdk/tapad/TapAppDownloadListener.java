package com.tapsdk.tapad;

/**
 * The download state of an app-install ad's package, as the ad reports it.
 */
public interface TapAppDownloadListener {
    void onIdle();

    void onDownloadStart();

    /** progress in percent, 0 to 100. */
    void onUpdateDownloadProgress(int progress);

    void onDownloadPause();

    void onDownloadComplete();

    void onInstalled();

    void onDownloadError();
}
