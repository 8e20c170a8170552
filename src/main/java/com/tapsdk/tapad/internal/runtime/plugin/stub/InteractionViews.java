package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.view.View;

/** Makes a view that a provider counts interactions on able to take them. */
public final class InteractionViews {
    private InteractionViews() {
    }

    public static void prepare(View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(true);
        if (!view.isClickable()) {
            view.setClickable(true);
        }
    }
}
