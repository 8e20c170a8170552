/*
 * Gives the image loader file and asset access through one NshView: open goes through
 * Mounter.openMediaStream and may throw IOException, and read asks the view directly.
 */
package com.melritec.nsh;

import java.io.InputStream;

public final class ViewAssetSource implements Images.Local, Images.AssetReader {
    public final NshView view;

    public ViewAssetSource(NshView nshView) {
        this.view = nshView;
    }

    @Override
    public InputStream open(String path) throws java.io.IOException {
        return Mounter.openMediaStream(this.view, path);
    }

    @Override
    public byte[] read(String logicalPath) {
        return this.view.readAsset(logicalPath);
    }
}
