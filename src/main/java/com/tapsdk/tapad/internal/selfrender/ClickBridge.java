package com.tapsdk.tapad.internal.selfrender;

/** Lets the page underneath take touches itself; false when it cannot, so a dialog carries them. */
public interface ClickBridge {
    boolean setInteractive(boolean interactive);
}
