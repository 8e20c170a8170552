/*
 * Adapts the platform back-invoked callback to the modal host, so each back gesture it receives
 * becomes one backPressed call.
 */
package com.melritec.nsh;

import android.window.OnBackInvokedCallback;

public final class BackInvokedCallback implements OnBackInvokedCallback {
    public final ModalHost host;

    public BackInvokedCallback(ModalHost modalHost) {
        this.host = modalHost;
    }

    public final void onBackInvoked() {
        this.host.backPressed();
    }
}
