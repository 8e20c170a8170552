package com.tapsdk.tapad.internal;

/** What a self-rendered fallback ad (the splash dialog) reports to the ad that started it. */
public interface InteractionListener {
    void onShow();

    void onValidShow();

    void onClose();

    /** Back pressed while the fallback shows; an owner that lets back through ignores it. */
    default void onBack() {
    }
}
