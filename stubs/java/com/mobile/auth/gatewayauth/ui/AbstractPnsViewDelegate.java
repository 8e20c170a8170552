package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Stand-in for the carrier one-click sign-in SDK's delegate of a custom page layout; the SDK calls
 * onViewCreated with the inflated layout.
 */
public abstract class AbstractPnsViewDelegate {

    public AbstractPnsViewDelegate() {
    }

    public abstract void onViewCreated(View view);
}
