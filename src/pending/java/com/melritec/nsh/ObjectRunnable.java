/*
 * Runs one of five one-argument static actions across Images, Mounter, TextBox and VideoMedia as a
 * Runnable, with the single target cast to whatever the chosen method takes.
 */
package com.melritec.nsh;

import android.content.Context;

public final class ObjectRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final Object target;

    public ObjectRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Images.disconnectQuietly((Images.Download) this.target);
                return;
            case 1:
                Mounter.reconcileImagesNow((Mounter) this.target);
                return;
            case 2:
                TextBox.selectWordUnderTouch((TextBox) this.target);
                return;
            case 3:
                VideoMedia.initCache((Context) this.target);
                return;
            // Kind 4 and any higher value both end up here, so target must be an NshView for them.
            default:
                VideoMedia.cancelHostPreload((NshView) this.target);
                return;
        }
    }
}
