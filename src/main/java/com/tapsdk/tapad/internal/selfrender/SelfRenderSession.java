package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.AdEventSink;
import com.tapsdk.tapad.group.ads.RewardAdWrapper;

import java.lang.ref.WeakReference;

/**
 * Draws a core-hosted rewarded ad: the core renders the material it holds on surfaces it asks the
 * host for. The core's render call for a rewarded ad is not in the first commit, so no render is
 * started: start ends the show as a failed render with the SDK's missing-export code (-9663),
 * through the wrapper's sink and its show-error listener, and release has nothing to undo.
 */
public final class SelfRenderSession {
    private static final int MISSING_EXPORT = -9663;

    public final WeakReference<Activity> activityRef;
    public final AdEventSink sink;
    public final RewardAdWrapper owner;
    public final ExitGuardConfig config;
    private boolean started;
    private boolean released;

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
        String message = "self-render exports are unavailable";
        sink.onRenderFailure(null, MISSING_EXPORT, message);
        owner.notifyShowError(MISSING_EXPORT, message);
    }

    public void release() {
        released = true;
    }
}
