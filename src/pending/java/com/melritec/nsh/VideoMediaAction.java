/*
 * Carries no target: variant 0 calls the static VideoMedia.refreshPreload, and any other variant
 * calls VideoMedia.stopPreload.
 */
package com.melritec.nsh;

/** Posted VideoMedia preload work, picked by variant. */
public final class VideoMediaAction implements Runnable {
    public final int variant;

    public VideoMediaAction(final int variant){
        this.variant = variant;
    }

    @Override
    public final void run() {
        switch(variant) {
            case 0:
                VideoMedia.refreshPreload();
                break;
            default:
                VideoMedia.stopPreload();
                break;
        }
    }
}
