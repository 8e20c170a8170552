/*
 * Adds the widget as a child once and, after each size change, sets its frame to start at 0,0 and
 * span the new size before Box.place applies it.
 */
package com.melritec.nsh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

/**
 * Box whose child widget fills the entire frame.
 */
@SuppressLint("ViewConstructor")
class WidgetBox extends Box {
    final View widget;

    public WidgetBox(final Context context, final Mounter mounter, final int id, final View widget) {
        super(context, mounter, id);
        this.widget = widget;
        addView(widget);
    }

    @Override
    public void onSizeChanged(final int width, final int height, final int oldWidth,
            final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Example: a resize to 300 by 200 gives 0, 0, 300, 200.
        final Box.Frame frame = Box.frame(widget);
        frame.left = 0;
        frame.top = 0;
        frame.right = width;
        frame.bottom = height;
        Box.place(widget);
    }
}
