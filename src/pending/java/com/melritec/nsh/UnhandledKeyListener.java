/*
 * Passes key events that no view handled to NshView.BackKeys.handleUnhandledKey with the stored
 * NshView and returns its result, where true tells the platform the event was consumed.
 */
package com.melritec.nsh;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
    public final NshView view;

    public UnhandledKeyListener(NshView nshView) {
        this.view = nshView;
    }

    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
        return NshView.BackKeys.handleUnhandledKey(this.view, view, keyEvent);
    }
}
