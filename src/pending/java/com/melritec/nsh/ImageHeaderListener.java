/*
 * Passes each decoded image header, with the stored size limit and int array, to
 * Images.Animated.configureDecoder, which the platform calls before the image itself is decoded.
 */
package com.melritec.nsh;

import android.graphics.ImageDecoder;

public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int[] outInfo;
    public final int maxSize;

    public ImageHeaderListener(int i, int[] iArr) {
        this.outInfo = iArr;
        this.maxSize = i;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        Images.Animated.configureDecoder(this.outInfo, this.maxSize, imageDecoder, imageInfo, source);
    }
}
