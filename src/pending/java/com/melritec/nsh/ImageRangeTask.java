/*
 * Posts a download's loaded and total counts to Images as a Runnable: kind 0 calls notifyWaiters,
 * any other kind calls reportProgress, and both get the same four values.
 */
package com.melritec.nsh;

public final class ImageRangeTask implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final Images images;
    public final Images.Download download;
    /**
     * Both counts are fixed when the task is built, so running it later still reports the values
     * from that moment; a newer count needs a new task.
     */
    public final long loaded;
    public final long total;

    public ImageRangeTask(Images images, Images.Download download, long j, long j2, int i) {
        this.kind = i;
        this.images = images;
        this.download = download;
        this.loaded = j;
        this.total = j2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Images.Download download = this.download;
                long j = this.loaded;
                long j2 = this.total;
                Images images = this.images;
                Images.notifyWaiters(images, download, j, j2);
                return;
            default:
                Images.Download download2 = this.download;
                long j3 = this.loaded;
                long j4 = this.total;
                Images images2 = this.images;
                Images.reportProgress(images2, download2, j3, j4);
                return;
        }
    }
}
