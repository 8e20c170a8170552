package com.tapsdk.tapad.internal.selfrender;

/** A reward capsule's life as its owner sees it: drawn, shown, paused, resumed, and the close answer. */
public interface CapsuleSessionListener {
    void onCapsuleRendered(CapsuleSession session);

    void onCapsuleShown(CapsuleSession session);

    void onCapsulePaused(CapsuleSession session);

    void onCapsuleResumed(CapsuleSession session);

    void onCloseResult(CapsuleSession session, boolean success, String message);
}
