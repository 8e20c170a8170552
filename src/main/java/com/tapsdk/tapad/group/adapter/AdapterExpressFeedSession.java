package com.tapsdk.tapad.group.adapter;

import android.app.Activity;

public interface AdapterExpressFeedSession extends AdapterAdSession {
    void render(AdapterExpressFeedRenderOptions options);

    /** Renders for the activity that will show the ad; a network that needs none renders as above. */
    default void render(Activity activity, AdapterExpressFeedRenderOptions options) {
        render(options);
    }
}
