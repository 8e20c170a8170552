package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.AdEventSink;
import com.tapsdk.tapad.group.ads.RewardAdWrapper;

import java.lang.ref.WeakReference;

/**
 * Draws a core-hosted rewarded ad: the core presents it full-screen and the network's native
 * material is rendered into its page (CorePresentation); the network's show and clicks and the
 * page's close reach the wrapper's sink. Where the core cannot present it, start ends the show as
 * a failed render with the SDK's missing-export code (-9663), through the wrapper's sink and its
 * show-error listener.
 */
public final class SelfRenderSession {
    private static final int MISSING_EXPORT = -9663;

    public final WeakReference<Activity> activityRef;
    public final AdEventSink sink;
    public final RewardAdWrapper owner;
    public final ExitGuardConfig config;
    private boolean started;
    private boolean released;
    private CorePresentation presentation;

    public SelfRenderSession(Activity activity, AdEventSink sink, RewardAdWrapper owner, ExitGuardConfig config) {
        this.activityRef = new WeakReference<>(activity);
        this.sink = sink;
        this.owner = owner;
        this.config = config;
    }

    public void start() {
        if (started || released) {
            return;
        }
        started = true;
        Activity activity = activityRef.get();
        CorePresentation shown = new CorePresentation("reward", owner.getNativeSession(), sink);
        if (activity != null && shown.present(activity)) {
            presentation = shown;
            return;
        }
        String message = "self-render exports are unavailable";
        sink.onRenderFailure(null, MISSING_EXPORT, message);
        owner.notifyShowError(MISSING_EXPORT, message);
    }

    public void release() {
        released = true;
        CorePresentation shown = presentation;
        presentation = null;
        if (shown != null) {
            shown.release();
        }
    }
}
