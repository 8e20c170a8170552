/*
 * Packs four three-argument actions into one Runnable, with first, second and third cast per kind.
 * Kind 0 gives ModalHost a pre-draw listener array and a follow-up ModalHostTask, kind 1 hands
 * picks to Picker.Results with a ContentResolver, kind 2 relays shared video output for a
 * VideoBox, and any other kind passes two MediaState values to a VideoMedia listener.
 */
package com.melritec.nsh;

import android.content.ContentResolver;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import java.util.List;

import unnamed.MediaState;

public final class SwitchRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public SwitchRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ModalHost.removePreDrawAndRun((ModalHost) this.first, (ViewTreeObserver.OnPreDrawListener[]) this.second, (ModalHostTask) this.third);
                return;
            case 1:
                // The request travels in first but is passed last, after the resolver and the
                // list.
                Picker.Request request = (Picker.Request) this.first;
                Picker.Results.processPicks((ContentResolver) this.second, (List) this.third, request);
                return;
            case 2:
                VideoBox.relaySharedVideoOutput((VideoBox) this.first, (Runnable) this.second, (SurfaceView) this.third);
                return;
            default:
                VideoMedia.Listener.handlePrepared((VideoMedia.Listener) this.first, (MediaState) this.second, (MediaState) this.third);
                return;
        }
    }
}
