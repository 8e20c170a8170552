/*
 * Packs eight unrelated two-argument actions into one Runnable type so each can be posted without
 * its own class. The kind picks the static method, first and second carry its arguments, and each
 * case casts them to what that method takes. ModalDialogRunnable holds one of these as its dismiss
 * task.
 */
package com.melritec.nsh;

import android.app.Dialog;
import android.graphics.SurfaceTexture;

import java.util.List;

public final class MultiRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        // Casts happen only at run time, so a task built with the wrong objects for its kind fails
        // when it runs, not when it is posted; every kind above 6 reaches forwardResult.
        switch (this.kind) {
            case 0:
                ModalHost.dismissDialog((ModalHost) this.first, (Dialog) this.second);
                return;
            case 1:
                StackBox.Leaving.hideBoth((StackBox.ScreenBox) this.first, (StackBox.ScreenBox) this.second);
                return;
            case 2:
                StackBox.Leaving.finishLeaving((StackBox.Leaving) this.first, (List) this.second);
                return;
            case 3:
                VideoBox.relayProgressEvent((VideoBox) this.first, (Object[]) this.second);
                return;
            case 4:
                VideoBox.relaySourceEvent((VideoBox) this.first, (String) this.second);
                return;
            case 5:
                VideoBox.relaySurfaceDestroyed((VideoBox) this.first, (SurfaceTexture) this.second);
                return;
            case 6:
                WebBox.Bridge.deliverMessage((WebBox.Bridge) this.first, (String) this.second);
                return;
            default:
                WebBox.Evaluation.forwardResult((WebBox.Evaluation) this.first, (String) this.second);
                return;
        }
    }
}
