package com.tapsdk.tapad.internal.ui.views.playable;

/**
 * The web view's own settings as the playable creative found them, taken before it changes them so
 * they can be put back when it is destroyed.
 */
public final class WebSettingsSnapshot {
    public boolean enableJavaScript;
    public boolean enableDomStorage;
    public boolean mediaPlaybackRequiresUserGesture;
    public int mixContentMode;
}
