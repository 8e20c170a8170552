package com.melritec.nsh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The CSS backdrop-filter blur of a box: what the window draws behind the box, blurred, painted
 * under the box's own background (Decor draws it clipped to the box's shape).
 */
final class Backdrop {
    private final View view;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float blur;
    private Bitmap bitmap;
    // Set while this backdrop draws the window behind its view, so that a drawing reached again
    // through the window does not recurse into itself.
    private boolean drawing;

    Backdrop(View view) {
        this.view = view;
    }

    void setBlur(float blur) {
        if (this.blur == blur) return;
        this.blur = blur;
        view.invalidate();
    }

    void draw(Canvas canvas) {
        int width = view.getWidth(), height = view.getHeight();
        if (drawing || width <= 0 || height <= 0) return;
        // Blurred at a quarter scale: cheaper, and a blur hides the lost detail.
        float scale = 0.25f;
        int w = Math.max(1, Math.round(width * scale)), h = Math.max(1, Math.round(height * scale));
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            if (bitmap != null) bitmap.recycle();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(0);
        Canvas behind = new Canvas(bitmap);
        behind.scale(scale, scale);
        drawing = true;
        try {
            Pictures.drawBehind(behind, view);
        } finally {
            drawing = false;
        }
        Bitmap blurred = Blur.blurred(bitmap, blur * view.getResources().getDisplayMetrics().density * scale);
        int count = canvas.save();
        canvas.scale(1 / scale, 1 / scale);
        canvas.drawBitmap(blurred, 0, 0, paint);
        canvas.restoreToCount(count);
        if (blurred != bitmap) blurred.recycle();
    }

    void release() {
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }

    /**
     * Draws what lies under path's last view: at each level, the parent's background and the
     * children drawn before the next view of the path. The canvas is in path.get(index)'s
     * coordinates.
     */
    static void behind(Canvas canvas, List<View> path, int index) {
        if (index >= path.size() - 1) return;
        View parent = path.get(index);
        View next = path.get(index + 1);
        if (parent.getBackground() != null) parent.getBackground().draw(canvas);
        if (!(parent instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int count = canvas.save();
            canvas.translate(child.getLeft() - group.getScrollX() + child.getTranslationX(),
                    child.getTop() - group.getScrollY() + child.getTranslationY());
            if (child == next) {
                behind(canvas, path, index + 1);
                canvas.restoreToCount(count);
                return;
            }
            if (child.getVisibility() == View.VISIBLE) child.draw(canvas);
            canvas.restoreToCount(count);
        }
    }
}
