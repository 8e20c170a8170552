package com.tapsdk.tapad.group;

/** An auto banner's next fill once the shown ad's time is up (a released controller fills no more). */
public final class RefreshTask implements Runnable {
    public final BannerAutoController controller;

    public RefreshTask(BannerAutoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.requestAd();
    }
}
