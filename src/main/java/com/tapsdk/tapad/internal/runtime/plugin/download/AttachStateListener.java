package com.tapsdk.tapad.internal.runtime.plugin.download;

import android.view.View;

/** Asks for the container's insets once it is attached, then stops listening. */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    @Override
    public void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        view.requestApplyInsets();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
