/*
 * Measures how much of one ViewGroup is on screen and forwards the result to
 * NativeFeedAd.reportVisibility. It reports on the first run and afterwards only when visibility,
 * percentage, size or Wi-Fi state change. The ad starts it by setting running and posting it, and
 * stops it by clearing running and removing callbacks; it also stops once the ad is disposed.
 */
package com.tapsdk.tapad.internal;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

// Polls the container every 250 ms and reports visibility changes to the owning ad.
public final class VisibilityChecker implements Runnable {

    public boolean running;
    public final NativeFeedAd owner;
    public final ViewGroup container;
    public int lastPercent = -1;
    public int lastWidth = -1;
    public int lastHeight = -1;
    public boolean lastVisible;
    public boolean lastWifi;
    public boolean reported;

    public VisibilityChecker(NativeFeedAd owner, ViewGroup container) {
        this.owner = owner;
        this.container = container;
    }

    @Override
    public void run() {
        if (!running || owner.disposed.get()) {
            return;
        }
        Rect visibleRect = new Rect();
        int width = Math.max(0, container.getWidth());
        int height = Math.max(0, container.getHeight());
        // Visible only when attached, shown, in a visible window, with an on-screen rectangle and
        // a positive size; otherwise the percentage is 0.
        boolean visible = container.isAttachedToWindow()
                && container.isShown()
                && container.getWindowVisibility() == View.VISIBLE
                && container.getGlobalVisibleRect(visibleRect)
                && width > 0 && height > 0;
        long total = (long) width * height;
        long visibleArea = visible
                ? (long) Math.max(0, visibleRect.width()) * Math.max(0, visibleRect.height())
                : 0L;
        // Long arithmetic avoids overflow on large views. For a 1000×500 view with a 1000×250
        // visible rectangle, 250000×100/500000 gives 50 percent; the result is capped at 100.
        int percent = total <= 0 ? 0 : (int) Math.min(100, visibleArea * 100 / total);
        boolean wifi = AdManager.isWifiConnected(owner.adManager.appContext);
        if (visible != lastVisible
                || percent != lastPercent
                || width != lastWidth
                || height != lastHeight
                || !reported
                || wifi != lastWifi) {
            lastVisible = visible;
            lastPercent = percent;
            lastWidth = width;
            lastHeight = height;
            lastWifi = wifi;
            reported = true;
            owner.reportVisibility(visible, percent, width, height, wifi);
        }
        // Reposted whether or not anything changed; only the early return above ends the loop.
        container.postDelayed(this, 250);
    }
}
