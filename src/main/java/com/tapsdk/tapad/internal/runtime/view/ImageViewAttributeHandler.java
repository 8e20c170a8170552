/*
 * Applies string key/value attributes to an ImageView. Each call first offers the pair to the
 * shared ViewAttributeHandler helper, passing the screen density, and only unhandled keys reach
 * the scale-type and tint branches here.
 */
package com.tapsdk.tapad.internal.runtime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public final class ImageViewAttributeHandler extends ViewAttributeHandler {

    /**
     * Read once from the display metrics at construction and passed to the shared attribute helper
     * on every call.
     */
    public final float density;

    public ImageViewAttributeHandler(Context ctx) {
        density = ctx.getResources().getDisplayMetrics().density;
    }

    @Override
    public final String getName() {
        return "image";
    }

    @Override
    public final int getType() {
        return 2;
    }

    public final void applyAttribute(ImageView view, String key, String value) {
        // A true result means the common helper already applied the key, so the image-specific
        // branches must not run as well.
        if (ViewAttributeHandler.applyCommonAttribute(view, key, value, density)) {
            return;
        }
        if (key.equals("scaleType")) {
            switch (value) {
                case "centerInside":
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    return;
                // "fillWidthTopCrop" maps to MATRIX, so the view draws through its image matrix
                // instead of a built-in fit.
                case "fillWidthTopCrop":
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    return;
                case "fitXY":
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    return;
                case "fitCenter":
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    return;
                case "centerCrop":
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return;
                // Unknown names get FIT_CENTER, the same as "fitCenter".
                default:
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    return;
            }
        }
        // A null or empty value removes the tint. For example, "#FF0000" paints every opaque pixel
        // red under SRC_IN. A string that Color.parseColor rejects leaves the color TRANSPARENT,
        // and SRC_IN then makes the whole image transparent.
        if (key.equals("tintColor")) {
            if (value == null || value.isEmpty()) {
                view.clearColorFilter();
            } else {
                int color = Color.TRANSPARENT;
                if (!value.isEmpty()) {
                    try {
                        color = Color.parseColor(value);
                    } catch (Exception ignored) {
                    }
                }
                view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
