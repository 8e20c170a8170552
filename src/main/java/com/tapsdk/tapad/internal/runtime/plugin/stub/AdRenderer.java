package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.plugin.AttributionState;

import org.json.JSONObject;

/**
 * An ad whose provider draws it into a full-screen ad surface (the surface payload): the surface
 * asks it for its container, hands it the media slot and attributed views to render into, and
 * closes it when the surface goes away without the core.
 */
public interface AdRenderer {
    /** The page's root container; null leaves a plain one. */
    FrameLayout createContainer(Activity activity);

    /** "interstitial", or another scene name. */
    String getScene();

    void renderInto(Activity activity, FrameLayout container, ViewGroup mediaContainer, View primaryView,
                    AttributionState attribution, JSONObject renderParams);

    /** Takes a changed attribution; false when the provider refuses it. */
    boolean tryAttach(AttributionState attribution);

    void reportFailure(String message);

    void close();
}
