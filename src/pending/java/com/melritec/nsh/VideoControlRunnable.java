/*
 * Lets five VideoBox actions be posted as a Runnable: kinds 0 and 1 call relayDetached and
 * relayEndedEvent, 2 and 3 call start and pause on the box directly, and any other kind calls
 * relayDestroy.
 */
package com.melritec.nsh;

public final class VideoControlRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final VideoBox box;

    public VideoControlRunnable(VideoBox videoBox, int i) {
        this.kind = i;
        this.box = videoBox;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                VideoBox.relayDetached(this.box);
                return;
            case 1:
                VideoBox.relayEndedEvent(this.box);
                return;
            case 2:
                this.box.start();
                return;
            case 3:
                this.box.pause();
                return;
            default:
                VideoBox.relayDestroy(this.box);
                return;
        }
    }
}
