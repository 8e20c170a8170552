package com.tapsdk.tapad.group;

/** What an auto banner's close (kind 0) or show (kind 1) does once the pool took the event. */
public final class ReportCallback implements Runnable {
    public final BannerListenerAdapter adapter;
    public final AdInstance ad;
    public final int kind;

    public ReportCallback(BannerListenerAdapter adapter, AdInstance ad, int kind) {
        this.adapter = adapter;
        this.ad = ad;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            adapter.onClosed(ad);
        } else {
            adapter.onShown(ad);
        }
    }
}
