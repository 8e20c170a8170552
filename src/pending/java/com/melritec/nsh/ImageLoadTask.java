/*
 * Carries one of two Images steps as a Runnable, picked by the constructor: the byte-array
 * constructor sets kind 0, which passes the raw bytes to serveDecode, and the Image constructor
 * sets kind 1, which passes the decoded image to finishDecoded. Both steps get the same Images
 * instance, key and inflight record.
 */
package com.melritec.nsh;

public final class ImageLoadTask implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final Images images;
    public final String key;
    /**
     * Holds a byte[] for kind 0 and an Images.Image for kind 1; run casts it to match, so the two
     * constructors must not be mixed up.
     */
    public final Object payload;
    public final Images.Inflight inflight;

    public ImageLoadTask(Images images, String str, byte[] bArr, Images.Inflight inflight) {
        this.kind = 0;
        this.images = images;
        this.key = str;
        this.payload = bArr;
        this.inflight = inflight;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String str = this.key;
                byte[] bArr = (byte[]) this.payload;
                Images images = this.images;
                Images.serveDecode(images, str, bArr, this.inflight);
                return;
            default:
                String str2 = this.key;
                Images.Image image = (Images.Image) this.payload;
                Images images2 = this.images;
                Images.finishDecoded(images2, this.inflight, image, str2);
                return;
        }
    }

    public ImageLoadTask(Images images, Images.Inflight inflight, Images.Image image, String str) {
        this.kind = 1;
        this.images = images;
        this.inflight = inflight;
        this.payload = image;
        this.key = str;
    }
}
