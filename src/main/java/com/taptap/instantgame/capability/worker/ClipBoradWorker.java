/*
 * Reads and writes the system clipboard as plain text through the single enum instance; the
 * Callable call() returns null and plays no part in that.
 */
package com.taptap.instantgame.capability.worker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.concurrent.Callable;

public enum ClipBoradWorker implements Callable<Boolean> {
    INSTANCE;

    private static final String CLIP_BOARD_TIPS = "tap_minigame_clip";

    @Override
    public Boolean call() throws Exception {
        return null;
    }

    public String getClipboardData(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.
                    CLIPBOARD_SERVICE);
            // Takes the first item of the primary clip, coerced to text; a null clip or a clip
            // with no items throws, which is caught and turns into an empty string.
            return clipboard.getPrimaryClip().getItemAt(0).coerceToText(context).toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    public boolean setClipboardData(Context context, String string) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.
                CLIPBOARD_SERVICE);
        // Replaces the primary clip with a plain-text clip labelled CLIP_BOARD_TIPS and reports
        // true once the call returns.
        clipboard.setPrimaryClip(ClipData.newPlainText(CLIP_BOARD_TIPS, string));
        return true;
    }


}
