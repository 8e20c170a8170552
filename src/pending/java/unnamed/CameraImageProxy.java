/*
 * Adapts a media Image to FrameData. Each plane is wrapped in a BridgeAdapter once, at
 * construction. The image info is built once from ExtrasBundle.b, the image's timestamp and a new
 * identity Matrix. Size and format are read from the image on each call, and close closes the
 * image.
 */
package unnamed;

import android.graphics.Matrix;
import android.media.Image;

/**
 * Presents an {@link Image} with its planes and image info.
 */
public final class CameraImageProxy implements FrameData {
    public final Image image;
    public final BridgeAdapter[] planeProxies;
    public final ei imageInfo;

    public CameraImageProxy(Image image) {
        this.image = image;
        Image.Plane[] planes = this.image.getPlanes();
        // A null plane array yields an empty adapter array, so getPlanes never returns null.
        if (planes != null) {
            this.planeProxies = new BridgeAdapter[planes.length];
            for (int i = 0; i < planes.length; i++) {
                this.planeProxies[i] = new BridgeAdapter(planes[i], 2);
            }
        } else {
            this.planeProxies = new BridgeAdapter[0];
        }
        ExtrasBundle extras = ExtrasBundle.b;
        long ts = this.image.getTimestamp();
        Matrix matrix = new Matrix();

        imageInfo = new ei(extras, ts, 0, matrix);

    }

    @Override
    public final aj1 getImageInfo() {
        return imageInfo;
    }

    @Override
    public final Image getImage() {
        return image;
    }

    @Override
    public final void close() {
        // The Image rejects further use once closed, so the planes and accessors of this proxy
        // should not be used after close.
        image.close();
    }

    @Override
    public final int getWidth() {
        return image.getWidth();
    }

    @Override
    public final int getFormat() {
        return image.getFormat();
    }

    @Override
    public final int getHeight() {
        return image.getHeight();
    }

    @Override
    public final BridgeAdapter[] getPlanes() {
        return planeProxies;
    }
}
