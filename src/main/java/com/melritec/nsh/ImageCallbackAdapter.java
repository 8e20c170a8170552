/*
 * Routes an image load result, with the stored owner and argument, to one of two Mounter handlers
 * picked by kind.
 */
package com.melritec.nsh;

import java.io.Serializable;

public final class ImageCallbackAdapter implements Images.Callback {
    // Selects which call done() makes.
    public final int kind;
    public final Object owner;
    public final Serializable argument;

    public ImageCallbackAdapter(Object owner, Serializable argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    /**
     * The casts are checked only here, so an owner or argument of the wrong type for the kind
     * throws ClassCastException when the load finishes.
     */
    @Override
    public final void done(Images.Image image, String error) {
        switch (this.kind) {
            case 0:
                Mounter.placeholderDoneVia((Mounter) this.owner, (ImageBox[]) this.argument, image, error);
                return;
            default:
                Mounter.putCanvasImage((CanvasBox) this.owner, (String) this.argument, image, error);
                return;
        }
    }
}
