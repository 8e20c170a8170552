/*
 * Holds an immutable copy of the four WebSettings values that MRAIDWebView captures in
 * setupWebView before changing them. onDestroy writes them back. The file-access flags are not
 * part of this copy.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

public final class RestoreWebSettings {
    public final boolean enableJavaScript;
    public final boolean enableDomStorage;
    public final boolean mediaPlaybackRequiresUserGesture;
    public final int mixContentMode;

    public RestoreWebSettings(WebSettingsSnapshot snapshot) {
        this.enableJavaScript = snapshot.enableJavaScript;
        this.enableDomStorage = snapshot.enableDomStorage;
        this.mediaPlaybackRequiresUserGesture = snapshot.mediaPlaybackRequiresUserGesture;
        this.mixContentMode = snapshot.mixContentMode;
    }

    @Override
    public final String toString() {
        return "RestoreWebSettings{" +
                "enableJavaScript=" + enableJavaScript +
                ", enableDomStorage=" + enableDomStorage +
                ", mediaPlaybackRequiresUserGesture=" + mediaPlaybackRequiresUserGesture +
                ", mixContentMode=" + mixContentMode +
                '}';
    }
}
