/*
 * Lets three VideoBox relay steps be posted as a Runnable: kind 0 calls relayProgress, kind 1
 * relayOpenEvent, and any other kind relayAttached, each on the stored box.
 */
package com.melritec.nsh;

public final class VideoBoxRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final VideoBox box;

    public VideoBoxRunnable(VideoBox videoBox, int i) {
        this.kind = i;
        this.box = videoBox;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                VideoBox.relayProgress(this.box);
                return;
            case 1:
                VideoBox.relayOpenEvent(this.box);
                return;
            default:
                VideoBox.relayAttached(this.box);
                return;
        }
    }
}
