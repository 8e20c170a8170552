package com.tapsdk.tapad.internal.ui.views.playable;

/** Told when the playable's page has finished loading (the MRAID script is injected by then). */
public interface PageFinishedListener {
    void onPageFinished();
}
