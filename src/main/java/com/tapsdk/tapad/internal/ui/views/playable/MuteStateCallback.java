package com.tapsdk.tapad.internal.ui.views.playable;

/** The answer of the page's window.isGameMuted(). */
public interface MuteStateCallback {
    void onResult(boolean muted);
}
