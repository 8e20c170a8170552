package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.app.Dialog;

/** The splash dialog's window: back goes to its owner, which tells the listener. */
public final class SplashWindow extends Dialog {
    public final SplashAdDialog owner;

    public SplashWindow(SplashAdDialog owner, Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.owner = owner;
    }

    @Override
    public void onBackPressed() {
        owner.notifyBack();
    }
}
