/*
 * Posts a VideoBox call that needs one int: kind 0 passes value to relaySeekTo, and any other kind
 * passes it to relayFocusChanged.
 */
package com.melritec.nsh;

public final class VideoPositionRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final VideoBox box;
    public final int value;

    /**
     * The int comes before the kind, so new VideoPositionRunnable(box, 5000, 0) seeks with 5000
     * rather than making kind 5000.
     */
    public VideoPositionRunnable(VideoBox videoBox, int i, int i2) {
        this.kind = i2;
        this.box = videoBox;
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                VideoBox.relaySeekTo(this.box, this.value);
                return;
            default:
                VideoBox.relayFocusChanged(this.box, this.value);
                return;
        }
    }
}
