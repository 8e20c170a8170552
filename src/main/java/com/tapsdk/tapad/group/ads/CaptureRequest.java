package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

/** One screenshot of a shown ad in progress: what it is for and when it started. */
public final class CaptureRequest {
    public final ScreenshotCapture capture;
    public final AdData data;
    public final View view;
    public final Activity activity;
    public final long delay;

    public CaptureRequest(ScreenshotCapture capture, AdData data, View view, Activity activity, long delay) {
        this.capture = capture;
        this.data = data;
        this.view = view;
        this.activity = activity;
        this.delay = delay;
    }

    /** Reports the failure with the time since the capture started. */
    public void fail(int code, String detail) {
        capture.reportResult(data, view, activity, code, detail, Math.max(0L, System.currentTimeMillis() - delay));
    }
}
