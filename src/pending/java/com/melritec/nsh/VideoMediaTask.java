/*
 * Replays its stored id and text into VideoMedia when run: variant 0 calls abortStart and any
 * other variant abortFailed, each receiving both values unchanged.
 */
package com.melritec.nsh;

/**
 * Posted VideoMedia work for one id and message, picked by variant.
 */
public final class VideoMediaTask implements Runnable {
    public final int variant;
    public final long id;
    public final String text;

    public VideoMediaTask(final int variant, final long id, final String text){
        this.variant = variant;
        this.id = id;
        this.text = text;
    }

    @Override
    public final void run() {
        switch(variant) {
            case 0:
                VideoMedia.abortStart(id, text);
                break;
            default:
                VideoMedia.abortFailed(id, text);
                break;
        }
    }
}
