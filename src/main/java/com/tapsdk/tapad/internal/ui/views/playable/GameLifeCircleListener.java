package com.tapsdk.tapad.internal.ui.views.playable;

/** A playable's life as its page reports it: ready, shown, hidden, failed. */
public interface GameLifeCircleListener {
    void onReady();

    void onShow();

    void onHide();

    void onFail();
}
