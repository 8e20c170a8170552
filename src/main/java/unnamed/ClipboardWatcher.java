/*
 * Forwards each change to Android's primary clip to the SDL activity's native clipboard callback.
 */
package unnamed;

import android.content.ClipboardManager;

import org.libsdl.urhox.SDLActivity;

public final class ClipboardWatcher implements ClipboardHandler, ClipboardManager.OnPrimaryClipChangedListener {
    public ClipboardManager clipboardManager;

    @Override
    public final void onPrimaryClipChanged() {
        SDLActivity.onNativeClipboardChanged();
    }
}
