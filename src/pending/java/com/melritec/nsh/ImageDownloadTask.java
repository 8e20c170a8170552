/*
 * Runs one of two Images steps as a Runnable, with the step fixed by the constructor used. The
 * Inflight constructor sets kind 0, which finishes that inflight with the image and key; the
 * Images constructor sets kind 1, which hands the key and download to loadInBackground.
 */
package com.melritec.nsh;

public final class ImageDownloadTask implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final Object owner;
    public final Object item;
    public final String key;

    public ImageDownloadTask(Images.Inflight inflight, Images.Image image, String str) {
        this.kind = 0;
        this.owner = inflight;
        this.item = image;
        this.key = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Images.finishInflight((Images.Inflight) this.owner, (Images.Image) this.item, this.key);
                return;
            default:
                Images images = (Images) this.owner;
                String str = this.key;
                Images.Download download = (Images.Download) this.item;
                Images.loadInBackground(images, str, download);
                return;
        }
    }

    public ImageDownloadTask(Images images, String str, Images.Download download) {
        this.kind = 1;
        this.owner = images;
        this.key = str;
        this.item = download;
    }
}
