package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.InterstitialAdImpl;
import com.tapsdk.tapad.group.ads.SelfRenderData;

import java.lang.ref.WeakReference;

/**
 * Draws a core-hosted interstitial from its native material, as for rewarded ads
 * (SelfRenderSession): the core presents it full-screen (CorePresentation) and the ad hears the
 * network's show and clicks and the page's close. Where the core cannot present it, show ends as
 * a failed render and a refused show with the SDK's missing-export code (-9663), once.
 */
public final class SelfRenderHost {
    private static final int MISSING_EXPORT = -9663;

    public final WeakReference<Activity> activityRef;
    public final SelfRenderData data;
    public final InterstitialAdImpl ad;
    private boolean shown;

    public SelfRenderHost(Activity activity, SelfRenderData data, InterstitialAdImpl ad) {
        this.activityRef = new WeakReference<>(activity);
        this.data = data;
        this.ad = ad;
    }

    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        Activity activity = activityRef.get();
        if (activity != null && new CorePresentation("interstitial", data.session, ad).present(activity)) {
            return;
        }
        String message = "self-render exports are unavailable";
        ad.onRenderFailure(null, MISSING_EXPORT, message);
        ad.notifyRejected(MISSING_EXPORT, message);
    }
}
