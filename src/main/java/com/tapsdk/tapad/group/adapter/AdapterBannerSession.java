package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;

public interface AdapterBannerSession extends AdapterAdSession {
    View getView();

    /** Shows the banner itself in the activity; false when the network only hands out its view. */
    default boolean show(Activity activity, int position, int margin) {
        return false;
    }
}
