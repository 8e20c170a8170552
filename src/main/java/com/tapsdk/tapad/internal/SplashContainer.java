package com.tapsdk.tapad.internal;

import android.content.Context;
import android.widget.FrameLayout;

/** The splash dialog's root; once it leaves its window the splash is torn down silently. */
public final class SplashContainer extends FrameLayout {
    public final SplashAdDialog owner;

    public SplashContainer(SplashAdDialog owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        owner.dismiss();
    }
}
